/*
 * Mutable bean describing a placed image: its source and type, original size, start and end
 * anchors given as row and column indexes with offsets, fixed-position coordinates and a flag,
 * plus nested border, crop and default settings. Every field is set independently; no method here
 * checks that the end anchor lies after the start.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.image;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * 图片
 *
 */
public class ImageInfo implements BaseEntity {
    private Border border;
    /**
     * Original width and height are kept as Strings, unlike the numeric anchor and position
     * fields.
     */
    private String originHeight;
    // 起始锚点
    private int fromRow;
    private int fromCol;
    private String src;
    private String originWidth;
    private int fixedTop;
    /**
     * Anchor indexes are ints while the matching offsets such as toRowOff are doubles, so each
     * anchor is a row or column index plus a double offset.
     */
    private int toRow;
    /**
     * The accessors are named isFixedPos and setFixedPos, so Jackson's bean naming exposes this
     * property as fixedPos rather than isFixedPos.
     */
    private boolean isFixedPos;
    private double toRowOff;
    private String type;
    private double fromColOff;
    private int fixedLeft;
    /**
     * The JSON key is default, a Java keyword that cannot name a field, so the field is called
     * imageDefault and mapped to that key by this annotation.
     */
    @JsonProperty("default")
    private ImageDefault imageDefault;
    private int toCol;
    private double toColOff;
    private double fromRowOff;
    /**
     * crop, border and imageDefault stay null until set, since the implicit constructor creates
     * none of them.
     */
    private Crop crop;

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public String getOriginHeight() {
        return originHeight;
    }

    public void setOriginHeight(String originHeight) {
        this.originHeight = originHeight;
    }

    public int getFromRow() {
        return fromRow;
    }

    public void setFromRow(int fromRow) {
        this.fromRow = fromRow;
    }

    public int getFromCol() {
        return fromCol;
    }

    public void setFromCol(int fromCol) {
        this.fromCol = fromCol;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getOriginWidth() {
        return originWidth;
    }

    public void setOriginWidth(String originWidth) {
        this.originWidth = originWidth;
    }

    public int getFixedTop() {
        return fixedTop;
    }

    public void setFixedTop(int fixedTop) {
        this.fixedTop = fixedTop;
    }

    public int getToRow() {
        return toRow;
    }

    public void setToRow(int toRow) {
        this.toRow = toRow;
    }

    public boolean isFixedPos() {
        return isFixedPos;
    }

    public void setFixedPos(boolean fixedPos) {
        isFixedPos = fixedPos;
    }

    public double getToRowOff() {
        return toRowOff;
    }

    public void setToRowOff(double toRowOff) {
        this.toRowOff = toRowOff;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getFromColOff() {
        return fromColOff;
    }

    public void setFromColOff(double fromColOff) {
        this.fromColOff = fromColOff;
    }

    public int getFixedLeft() {
        return fixedLeft;
    }

    public void setFixedLeft(int fixedLeft) {
        this.fixedLeft = fixedLeft;
    }

    public ImageDefault getImageDefault() {
        return imageDefault;
    }

    public void setImageDefault(ImageDefault imageDefault) {
        this.imageDefault = imageDefault;
    }

    public int getToCol() {
        return toCol;
    }

    public void setToCol(int toCol) {
        this.toCol = toCol;
    }

    public double getToColOff() {
        return toColOff;
    }

    public void setToColOff(double toColOff) {
        this.toColOff = toColOff;
    }

    public double getFromRowOff() {
        return fromRowOff;
    }

    public void setFromRowOff(double fromRowOff) {
        this.fromRowOff = fromRowOff;
    }

    public Crop getCrop() {
        return crop;
    }

    public void setCrop(Crop crop) {
        this.crop = crop;
    }
}
