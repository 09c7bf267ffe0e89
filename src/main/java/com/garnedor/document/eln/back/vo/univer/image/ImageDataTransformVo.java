/*
 * Serializable, mutable holder for an image's transform: a whole-number rotation angle, a width
 * and height, horizontal and vertical flip flags, integer skews, and top and left offsets. Each
 * field has a plain getter and setter, with no validation, derived values or links between fields.
 */
package com.garnedor.document.eln.back.vo.univer.image;

import java.io.Serializable;

public class ImageDataTransformVo implements Serializable {

    /**
     * Whole-number angle, so a fractional rotation cannot be stored here; it defaults to 0.
     */
    private int angle;

    private double width;

    private double height;

    /**
     * 水平截断值  水平旋转 默认false
     */
    private boolean flipX;

    /**
     * 垂直截断值  垂直旋转  默认false
     */
    private boolean flipY;

    /**
     * Skew is stored as an int, unlike the double size and offsets.
     */
    private int skewX;

    private int skewY;

    /**
     * Top and left are independent of width and height, and nothing here keeps them consistent or
     * non-negative.
     */
    private double top;

    private double left;


    public int getAngle() {
        return angle;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }


    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setSkewY(int skewY) {
        this.skewY = skewY;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setSkewX(int skewX) {
        this.skewX = skewX;
    }

    public double getTop() {
        return top;
    }

    public int getSkewX() {
        return skewX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public double getLeft() {
        return left;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public int getSkewY() {
        return skewY;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public void setWidth(double width) {
        this.width = width;
    }
}
