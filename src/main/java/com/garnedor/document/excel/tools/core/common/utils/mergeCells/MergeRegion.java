/*
 * Immutable run of merged rows in a single column, with the row range half-open.
 */
package com.garnedor.document.excel.tools.core.common.utils.mergeCells;

/**
 * 一列中的合并区域：起始行（含）、结束行（不含）及列索引。
 */
public class MergeRegion {

    private final int startRow;

    private final int endRow;

    private final int column;

    /**
     * There is no ordering check; MergeRegion(3, 6, 2) covers rows 3, 4 and 5 of column 2, that is
     * endRow minus startRow rows.
     */
    public MergeRegion(int startRow, int endRow, int column) {
        this.startRow = startRow;
        this.endRow = endRow;
        this.column = column;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getColumn() {
        return column;
    }
}
