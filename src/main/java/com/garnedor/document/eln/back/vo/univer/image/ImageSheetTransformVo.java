/*
 * Serializable, mutable holder for an image placed on a sheet. It has the same angle, flip and
 * skew fields as the data transform, but instead of top, left, width and height it records two
 * ImageDataFromToVo anchors. The setters store values as given, without checks.
 */
package com.garnedor.document.eln.back.vo.univer.image;

import java.io.Serializable;

public class ImageSheetTransformVo implements Serializable {

    /**
     * 旋转角度 整数
     */
    private int angle;

    /**
     * 水平截断值 true 水平翻转
     */
    private boolean flipX;

    /**
     * 垂直截断值 true 垂直翻转
     */
    private boolean flipY;

    /**
     * 倾斜
     */
    private int skewX;
    /**
     * 倾斜
     */
    private int skewY;

    /**
     * 在单元格上的第一个位置
     */
    private ImageDataFromToVo from;

    /**
     * 在单元格上的第二个位置
     */
    private ImageDataFromToVo to;

    public int getSkewX() {
        return skewX;
    }

    public int getAngle() {
        return angle;
    }

    public boolean isFlipX() {
        return flipX;
    }

    /**
     * Returns the stored reference itself, so changes made through it alter this object; it is
     * null until setTo is called.
     */
    public ImageDataFromToVo getTo() {
        return to;
    }

    public void setTo(ImageDataFromToVo to) {
        this.to = to;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public void setSkewY(int skewY) {
        this.skewY = skewY;
    }

    /**
     * Stores the given reference without copying it or checking for null, so the caller and this
     * object share one anchor instance.
     */
    public void setFrom(ImageDataFromToVo from) {
        this.from = from;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public ImageDataFromToVo getFrom() {
        return from;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setSkewX(int skewX) {
        this.skewX = skewX;
    }

    public int getSkewY() {
        return skewY;
    }

}
