/*
 * Serializable, mutable holder for an image's width and height as doubles, both 0.0 until the
 * setters are called.
 */
package com.garnedor.document.eln.back.vo.univer.image;

import java.io.Serializable;

public class ImageDataSizeVo implements Serializable {

    private double width;

    private double height;

    public void setHeight(double height) {
        this.height = height;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
