/*
 * Serializable in-cell placement referenced by ImageDataBasePVo. Position is split into separate
 * horizontal and vertical ImageDataPositionVo objects, each with its own reference point, and size
 * comes from ImageDataSizeVo. angle is a primitive int, so it holds whole values only and reads as
 * 0 when unset, while the nested objects stay null until set.
 */
package com.garnedor.document.eln.back.vo.univer.image;

import java.io.Serializable;

/**
 * Places an image inside a cell document: horizontal and vertical position, size and angle.
 */
public class ImageDocTransformVo implements Serializable {

    private ImageDataPositionVo positionH;

    private ImageDataPositionVo positionV;

    private ImageDataSizeVo size;

    private int angle;

    public ImageDataPositionVo getPositionH() {
        return positionH;
    }

    public void setPositionH(ImageDataPositionVo positionH) {
        this.positionH = positionH;
    }

    public ImageDataPositionVo getPositionV() {
        return positionV;
    }

    public void setPositionV(ImageDataPositionVo positionV) {
        this.positionV = positionV;
    }

    public ImageDataSizeVo getSize() {
        return size;
    }

    public void setSize(ImageDataSizeVo size) {
        this.size = size;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }
}
