/*
 * Maps each kind of Word content handled in conversion to Excel, such as text, images, tables with
 * their rows and columns, paragraphs and links, plus the attribute names type, content and attrs,
 * to a string returned by getName.
 */
package com.garnedor.document.excel.tools.core.parser.enums;

/**
 * word转excel关联索引
 */
public enum WordToExcelEnum {
    /**
     * 文本
     */
    WORD_TEXT("text"),
    /**
     * 图片
     */
    WORD_IMAGE("image"),
    /**
     * 表格
     */
    WORD_TABLE("table"),
    /**
     * 表格-行
     */
    WORD_TABLE_ROW("row"),
    /**
     * 表格-列
     */
    WORD_TABLE_COLUMN("column"),
    /**
     * 段落
     */
    WORD_PARAGRAPH("paragraph"),
    /**
     * 内容
     */
    WORD_CONTENT("content"),
    /**
     * 类型
     */
    WORD_TYPE("type"),
    /**
     * 配置
     */
    WORD_ATTRS("attrs"),
    /**
     * 横竖屏
     */
    WORD_TABLE_ROW_INFO("rowInfo"),
    /**
     * 表格列个数信息
     */
    WORD_TABLE_COL_INFO("colInfo"),
    /**
     * 链接
     */
    WORD_LINK("link");

    private String Name;

    WordToExcelEnum(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return Name;
    }

    /**
     * Changes the shared constant's string everywhere it is used.
     */
    public void setName(String name) {
        Name = name;
    }
}
