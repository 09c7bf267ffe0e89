/*
 * Input for creating a document group: a name and the id of the group it sits under. parentId is a
 * Long and may be null.
 */
package com.garnedor.document.word.dto;

/**
 * 文档分组新增参数
 */
public class WordDocGroupInfoDto {

    /**
     * 分组名称
     */
    private String groupName;

    /**
     * 父分组id
     */
    private Long parentId;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
