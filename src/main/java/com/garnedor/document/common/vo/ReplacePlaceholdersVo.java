/*
 * Carries a request to fill a document's placeholders: the document id, the data as an untyped
 * Object and a fullReplace switch. fullReplace is a primitive boolean, so it reads as false unless
 * it is set.
 */
package com.garnedor.document.common.vo;

/**
 * 数据替换文档占位符参数
 */
public class ReplacePlaceholdersVo {

    /**
     * 文档id
     */
    private Long id;

    /**
     * 数据
     */
    private Object data;

    /**
     * 是否全量替换
     */
    private boolean fullReplace;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isFullReplace() {
        return fullReplace;
    }

    public void setFullReplace(boolean fullReplace) {
        this.fullReplace = fullReplace;
    }
}
