/*
 * Holds an image address with its pixel width and height, all set once through the constructor and
 * exposed only through getters. The constructor checks nothing, so a null source or a zero or
 * negative size passes through unchanged.
 */
package com.garnedor.document.data.build.binddata.model;

import java.io.Serializable;

/**
 * 图片节点数据：图片地址及其像素宽高，生成报告时按宽高以实际尺寸放置图片
 *
 */
public class ImageDataStructure implements Serializable {

    private String src;

    private int width;

    private int height;

    public ImageDataStructure(String src, int width, int height) {
        this.src = src;
        this.width = width;
        this.height = height;
    }

    public String getSrc() {
        return src;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
