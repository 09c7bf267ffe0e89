/*
 * Holds only two string properties, options and a sort order, both null until set; sortOrder is
 * kept as text rather than a number.
 */
package com.garnedor.document.word.dto;

/**
 * <p>拆分文档项实体类,更新的时候用,不包含详情内容</p>
 */
public class WordDocSplitItemWithoutContentDto {
    private String options;
    private String sortOrder;

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
