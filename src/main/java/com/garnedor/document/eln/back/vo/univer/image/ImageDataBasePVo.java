/*
 * Serializable bean for an image embedded in a cell's document. Unlike ImageDataBaseVo it has no
 * drawing type, source type or anchor cells. Its in-document placement comes from docTransform
 * instead. Every field starts as null until set, including both nested transform objects.
 */
package com.garnedor.document.eln.back.vo.univer.image;

import java.io.Serializable;

/**
 * An image drawn inside a cell's paragraph (the drawings of a cell document): which workbook and
 * sheet it belongs to, its id and source, its transform and its place in the document.
 */
public class ImageDataBasePVo implements Serializable {

    private String unitId;

    private String subUnitId;

    private String drawingId;

    private String source;

    /**
     * Uses the same transform type as the floating sheet image in ImageDataBaseVo.
     */
    private ImageDataTransformVo transform;

    /**
     * Placement relative to the cell document: per-axis position, size and angle, rather than
     * sheet offsets or anchor cells.
     */
    private ImageDocTransformVo docTransform;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getSubUnitId() {
        return subUnitId;
    }

    public void setSubUnitId(String subUnitId) {
        this.subUnitId = subUnitId;
    }

    public String getDrawingId() {
        return drawingId;
    }

    public void setDrawingId(String drawingId) {
        this.drawingId = drawingId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public ImageDataTransformVo getTransform() {
        return transform;
    }

    public void setTransform(ImageDataTransformVo transform) {
        this.transform = transform;
    }

    public ImageDocTransformVo getDocTransform() {
        return docTransform;
    }

    public void setDocTransform(ImageDocTransformVo docTransform) {
        this.docTransform = docTransform;
    }
}
