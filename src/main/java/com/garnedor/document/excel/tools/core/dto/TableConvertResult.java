/*
 * Immutable pair that reports the last row and column a converted table reached, set once through
 * the constructor.
 */
package com.garnedor.document.excel.tools.core.dto;

/**
 * 表格转换结果：表格占用的最后一行、最后一列。
 */
public class TableConvertResult {

    private final int maxRow;

    private final int maxCol;

    public TableConvertResult(int maxRow, int maxCol) {
        this.maxRow = maxRow;
        this.maxCol = maxCol;
    }

    public int getMaxRow() {
        return maxRow;
    }

    public int getMaxCol() {
        return maxCol;
    }
}
