/*
 * Describes one entry in a list of saved versions: the version id and name, the creator as display
 * text rather than an id, and the creation time. Fields start as null and are not checked.
 */
package com.garnedor.document.word.vo;

import java.time.LocalDateTime;

/**
 * 保存版本列表项
 */
public class WordEditSavedVersionListVo {

    /**
     * 版本id
     */
    private String versionId;

    /**
     * 版本名称
     */
    private String versionName;

    /**
     * 创建人名称
     */
    private String creator;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    /**
     * The version id is a string here, so it is passed through as given with no numeric parsing.
     */
    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }
}
