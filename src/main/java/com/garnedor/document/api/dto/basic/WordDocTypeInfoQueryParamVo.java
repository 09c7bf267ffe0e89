/*
 * Holds a single query condition for the document list: the Long id of the group to filter by.
 */
package com.garnedor.document.api.dto.basic;

import java.io.Serializable;

/**
 * 文档列表查询条件
 */
public class WordDocTypeInfoQueryParamVo implements Serializable {

    private static final long serialVersionUID = 1L;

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
