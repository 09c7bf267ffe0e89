/*
 * Serializable holder for a picture placed in a cell: image name, source and description, display
 * width and height, original width and height, row and column counts, a description row position,
 * a type and a filledSymbols flag. Accessors only read and write fields, and isFilledSymbols
 * follows the JavaBeans naming for a boolean.
 */
package com.garnedor.document.eln.back.vo.eln;

import java.io.Serializable;

public class ElnPictureCellVo implements Serializable {
    /**
     * The original dimensions are kept as Strings while the display width and height are doubles,
     * so comparing or scaling one against the other needs a parse first.
     */
    private String originalHeight;
    /**
     * Stored as free text; the class neither checks nor parses it.
     */
    private String descRowPosition;
    private double width;
    private String type;
    /**
     * A primitive boolean, so an instance that was never set reports false.
     */
    private boolean filledSymbols;
    private String imageName;
    /**
     * cols and rows start at 0 when not set, and so do width and height.
     */
    private int cols;
    private int rows;
    private double height;
    private String imageDesc;
    private String originalWidth;
    private String imageSrc;

    public double getHeight() {
        return this.height;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageName() {
        return this.imageName;
    }

    public void setDescRowPosition(String descRowPosition) {
        this.descRowPosition = descRowPosition;
    }

    public void setOriginalWidth(String originalWidth) {
        this.originalWidth = originalWidth;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageSrc() {
        return this.imageSrc;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public String getImageDesc() {
        return this.imageDesc;
    }

    public int getRows() {
        return this.rows;
    }

    public int getCols() {
        return this.cols;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setFilledSymbols(boolean filledSymbols) {
        this.filledSymbols = filledSymbols;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public boolean isFilledSymbols() {
        return this.filledSymbols;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public String getDescRowPosition() {
        return this.descRowPosition;
    }

    public String getOriginalHeight() {
        return this.originalHeight;
    }

    public String getOriginalWidth() {
        return this.originalWidth;
    }

    public String getType() {
        return this.type;
    }

    public void setOriginalHeight(String originalHeight) {
        this.originalHeight = originalHeight;
    }

    public double getWidth() {
        return this.width;
    }
}
