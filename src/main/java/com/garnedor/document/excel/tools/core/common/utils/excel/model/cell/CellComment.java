/*
 * Note box attached to a cell: its position and size, the note text and a visibility flag.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.cell;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * 单元格批注：批注框的位置、大小、内容及是否显示。
 */
public class CellComment implements BaseEntity {

    /**
     * The four geometry fields are primitive ints, so a note read without them sits at 0, 0 with
     * zero width and height rather than being null.
     */
    private int left;
    private int top;
    private int width;
    private int height;
    private String value;
    /**
     * Boxed Boolean, so it has three states: true, false, or null when never set.
     */
    private Boolean isshow;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getIsshow() {
        return isshow;
    }

    public void setIsshow(Boolean isshow) {
        this.isshow = isshow;
    }
}
