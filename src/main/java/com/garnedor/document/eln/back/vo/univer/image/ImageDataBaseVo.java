/*
 * Serializable bean mirroring one sheet-level drawing entry. It carries two placement descriptions
 * side by side: transform, whose type it shares with the in-cell image bean, and sheetTransform,
 * which is based on anchor cells. Nothing in this class keeps the two in step, so code that
 * changes one placement must decide whether the other still holds. drawingType is a primitive, so
 * an absent value reads as 0, while the string and object fields stay null.
 */
package com.garnedor.document.eln.back.vo.univer.image;

import java.io.Serializable;

/**
 * An image floating over a sheet (an entry of the sheet drawing plugin's data): which workbook and
 * sheet it belongs to, its id, type and source, and where it sits, by offset and size (transform)
 * and by anchor cells (sheetTransform).
 */
public class ImageDataBaseVo implements Serializable {

    private String unitId;

    private String subUnitId;

    private String drawingId;

    /**
     * Primitive int: an entry deserialised without this field reads as 0, not null.
     */
    private int drawingType;

    private String imageSourceType;

    private String source;

    /**
     * Offset and size form of the image's place on the sheet.
     */
    private ImageDataTransformVo transform;

    /**
     * Anchor-cell form of the same place; it is set independently of transform.
     */
    private ImageSheetTransformVo sheetTransform;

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

    public int getDrawingType() {
        return drawingType;
    }

    public void setDrawingType(int drawingType) {
        this.drawingType = drawingType;
    }

    public String getImageSourceType() {
        return imageSourceType;
    }

    public void setImageSourceType(String imageSourceType) {
        this.imageSourceType = imageSourceType;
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

    public ImageSheetTransformVo getSheetTransform() {
        return sheetTransform;
    }

    public void setSheetTransform(ImageSheetTransformVo sheetTransform) {
        this.sheetTransform = sheetTransform;
    }

    public static String assert_(String s) {
        return s;
    }
}
