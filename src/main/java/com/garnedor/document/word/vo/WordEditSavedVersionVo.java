/*
 * Holds everything stored for one saved version of a document, the full form of a saved-version
 * list entry. It carries the version and document ids as strings, the name, content and options,
 * and the data set, data-binding details and interface name as raw text. It also holds the
 * creator's display name and the creation time. Nothing is parsed or checked, so any of the text
 * fields may be null or hold text of any shape.
 */
package com.garnedor.document.word.vo;

import java.time.LocalDateTime;

/**
 * 保存版本详情
 */
public class WordEditSavedVersionVo {

    /**
     * 版本id
     */
    private String versionId;

    /**
     * 文档id
     */
    private String docId;

    /**
     * 版本名称
     */
    private String versionName;

    /**
     * 版本内容
     */
    private String versionContent;

    /**
     * 版本配置
     */
    private String versionOptions;

    /**
     * 数据集
     */
    private String wordDataSet;

    /**
     * 数据绑定详情
     */
    private String dataBindDetails;

    /**
     * 接口名称
     */
    private String interfaceName;

    /**
     * 创建人名称
     */
    private String creator;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    /**
     * The document id is a string here while the document info record uses a Long, so moving
     * between the two needs a conversion.
     */
    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionContent() {
        return versionContent;
    }

    public void setVersionContent(String versionContent) {
        this.versionContent = versionContent;
    }

    public String getVersionOptions() {
        return versionOptions;
    }

    public void setVersionOptions(String versionOptions) {
        this.versionOptions = versionOptions;
    }

    /**
     * The data set, binding details and interface name are stored and returned unchanged, and no
     * link between them and the version content is checked.
     */
    public String getWordDataSet() {
        return wordDataSet;
    }

    public void setWordDataSet(String wordDataSet) {
        this.wordDataSet = wordDataSet;
    }

    public String getDataBindDetails() {
        return dataBindDetails;
    }

    public void setDataBindDetails(String dataBindDetails) {
        this.dataBindDetails = dataBindDetails;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    /**
     * The creator is a display name here, unlike the Long creator ids on the document and template
     * records.
     */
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
