/*
 * Serializable per-axis position used by ImageDocTransformVo, once for horizontal and once for
 * vertical. relativeFrom is a bare int code; both fields default to 0 when unset.
 */
package com.garnedor.document.eln.back.vo.univer.image;

import java.io.Serializable;

/**
 * Horizontal or vertical position of an image in a cell document: what it is placed relative to,
 * and the offset from there.
 */
public class ImageDataPositionVo implements Serializable {

    private int relativeFrom;

    private double posOffset;

    public int getRelativeFrom() {
        return relativeFrom;
    }

    public void setRelativeFrom(int relativeFrom) {
        this.relativeFrom = relativeFrom;
    }

    public double getPosOffset() {
        return posOffset;
    }

    public void setPosOffset(double posOffset) {
        this.posOffset = posOffset;
    }
}
