/*
 * Serializable description of one table cell: its row and column counts, a width string, a type,
 * text, an attachment, a style map, an inline style map and an inline content list. Accessors only
 * read and write fields, and the maps and the list are kept by reference.
 */
package com.garnedor.document.eln.back.vo.eln;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ElnCellVo implements Serializable {
    /**
     * rows and cols are primitive ints, so a cell whose counts were never set reports 0 rather
     * than null.
     */
    private int rows;
    private Map<String, Object> inlineStyle;
    private String width;
    private int cols;
    private String type;
    private String text;
    private String attachment;
    /**
     * Elements are untyped Objects, and the class puts no constraint on what each entry holds.
     */
    private List<Object> inlineStr;
    /**
     * Unlike the other fields, this one has package-private access, so classes in the same package
     * can read or set it without the accessors.
     */
    Map<String, Object> style;

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public Map<String, Object> getStyle() {
        return this.style;
    }

    public String getWidth() {
        return this.width;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Object> getInlineStr() {
        return this.inlineStr;
    }

    public String getType() {
        return this.type;
    }

    public void setInlineStyle(Map<String, Object> inlineStyle) {
        this.inlineStyle = inlineStyle;
    }

    public void setStyle(Map<String, Object> style) {
        this.style = style;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setInlineStr(List<Object> inlineStr) {
        this.inlineStr = inlineStr;
    }

    public String getAttachment() {
        return this.attachment;
    }

    public String getText() {
        return this.text;
    }

    public int getCols() {
        return this.cols;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getRows() {
        return this.rows;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public Map<String, Object> getInlineStyle() {
        return this.inlineStyle;
    }
}
