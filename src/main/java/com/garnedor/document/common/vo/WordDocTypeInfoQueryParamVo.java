/*
 * Holds the only filter of a document list query, a group id, which stays null when none is given.
 */
package com.garnedor.document.common.vo;

/**
 * 文档列表查询条件
 */
public class WordDocTypeInfoQueryParamVo {

    /**
     * 文档分组id
     */
    private Long groupId;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
