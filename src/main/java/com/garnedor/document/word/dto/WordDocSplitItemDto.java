/*
 * One piece of a split document, holding its content, its options and its position.
 */
package com.garnedor.document.word.dto;

/**
 * 拆分文档项（含内容）
 */
public class WordDocSplitItemDto {

    /**
     * 子文档内容
     */
    private String content;

    /**
     * 子文档配置
     */
    private String options;

    /**
     * 排序号
     */
    private String sortOrder;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    /**
     * The order number is a String, so if pieces are compared as text, "10" sorts before "2".
     */
    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
