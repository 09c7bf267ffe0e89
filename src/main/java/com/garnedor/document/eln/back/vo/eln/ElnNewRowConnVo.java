/*
 * Links a table row to its template row: newRow marks the row as added, and oldRowIndex names the
 * template row it was taken from.
 */
package com.garnedor.document.eln.back.vo.eln;

public class ElnNewRowConnVo {

    /**
     * 是否新行：true表示新增行，false表示原有行
     */
    private boolean     newRow;

    /**
     * 新行索引
     */
    private Integer     newRowIndex;

    /**
     * 源行索引：该源行对应的模板行号，用于合并单元格等操作
     */
    private Integer     oldRowIndex;


    public void setOldRowIndex(Integer oldRowIndex) {
        this.oldRowIndex = oldRowIndex;
    }
    public boolean isNewRow() {
        return newRow;
    }

    /**
     * The field is an Integer, so this returns null until setOldRowIndex is called.
     */
    public Integer getOldRowIndex() {
        return oldRowIndex;
    }

    public void setNewRow(boolean newRow) {
        this.newRow = newRow;
    }
}
