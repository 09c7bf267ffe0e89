/*
 * Serializable cell anchor: integer row and column indices plus fractional offsets inside that
 * cell. All four fields are primitives, so an unset anchor reads as cell (0, 0) with zero offsets
 * rather than null.
 */
package com.garnedor.document.eln.back.vo.univer.image;

import java.io.Serializable;

/**
 * One anchor of a sheet image: the cell (row, column) and the offset inside that cell.
 */
public class ImageDataFromToVo implements Serializable {

    private int column;

    private double columnOffset;

    private int row;

    private double rowOffset;

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public double getColumnOffset() {
        return columnOffset;
    }

    public void setColumnOffset(double columnOffset) {
        this.columnOffset = columnOffset;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public double getRowOffset() {
        return rowOffset;
    }

    public void setRowOffset(double rowOffset) {
        this.rowOffset = rowOffset;
    }
}
