/*
 * Pixel width and height of an image, filled by DocumentToolUtils.getImageDimensionBySrc from the
 * decoded BufferedImage; the no-argument constructor leaves both at 0.
 */
package com.garnedor.document.common.model;

/**
 * 图片尺寸(像素)
 */
public class DocImageSize {

    /**
     * 宽度
     */
    private int width;

    /**
     * 高度
     */
    private int height;

    public DocImageSize() {
    }

    public DocImageSize(int width, int height) {
        this.width = width;
        this.height = height;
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
}
