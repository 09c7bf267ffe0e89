/*
 * Serializable rectangle of cells given by a start and end row and a start and end column, with
 * plain accessors. The class does not check that a start is at or before its end, and an unset
 * instance has every bound at 0.
 */
package com.garnedor.document.eln.back.vo.univer;

import java.io.Serializable;

public class IMergeDataVo implements Serializable {
    private int startColumn;
    private int endColumn;
    private int startRow;
    private int endRow;

    public int getStartColumn() {
        return this.startColumn;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getEndColumn() {
        return this.endColumn;
    }

    public void setStartColumn(int startColumn) {
        this.startColumn = startColumn;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public int getEndRow() {
        return this.endRow;
    }

    public void setEndColumn(int endColumn) {
        this.endColumn = endColumn;
    }

    public int getStartRow() {
        return this.startRow;
    }
}
