/*
 * Frame drawn around an image: its line width, corner radius, line style and colour.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.image;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * 图片边框：宽度、圆角、线型及颜色。
 */
public class Border implements BaseEntity {

    /**
     * width and radius are primitive ints, so an image read without them gets 0 for both, while
     * style and color stay null; values are stored as given, and nothing here rejects negatives.
     */
    private int width;
    private int radius;
    private String style;
    private String color;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
