/*
 * Default placement of an image as a width, a height and offsets from the left and top edges.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.image;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * 图片默认位置：宽、高及距左、距上的像素。
 */
public class ImageDefault implements BaseEntity {

    /**
     * Doubles, so fractional positions survive, for example a left of 12.5 pixels; an unset field
     * reads 0.0, meaning no size or no offset.
     */
    private double width;
    private double height;
    private double left;
    private double top;

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }
}
