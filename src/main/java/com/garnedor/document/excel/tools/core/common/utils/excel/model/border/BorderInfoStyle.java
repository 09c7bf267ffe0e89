/*
 * Style of one side of a cell border: a colour string plus a numeric line style.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.border;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * 边框一条边的样式：颜色及线型编号。
 */
public class BorderInfoStyle implements BaseEntity {

    private String color;
    private Integer style;

    /**
     * Declaring the two-argument constructor removes Java's implicit one, so this empty
     * constructor keeps creation followed by setters possible.
     */
    public BorderInfoStyle() {
    }

    public BorderInfoStyle(String color, Integer style) {
        this.color = color;
        this.style = style;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getStyle() {
        return style;
    }

    public void setStyle(Integer style) {
        this.style = style;
    }
}
