/*
 * Serializable link between a data set reference and a cell position given as boxed row and column
 * numbers. Because row and column are Integer, either may be null when unset, and unboxing a null
 * one into an int throws.
 */
package com.garnedor.document.eln.back.vo.univer;

import java.io.Serializable;

public class UseDataSetListVo implements Serializable {
    private Integer row;
    private Integer column;
    private DataSetVo dataSet;

    public void setColumn(Integer column) {
        this.column = column;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public void setDataSet(DataSetVo dataSet) {
        this.dataSet = dataSet;
    }

    public DataSetVo getDataSet() {
        return this.dataSet;
    }

    public Integer getColumn() {
        return this.column;
    }

    public Integer getRow() {
        return this.row;
    }
}
