/*
 * Pairs of inclusive bounds that locate one border rectangle on the sheet.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.border;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;
import java.util.List;

/**
 * 边框范围：row、column 各为 [起始, 结束]（含）。
 */
public class BorderInfoRange implements BaseEntity {

    /**
     * Two entries, start then end; [2, 4] covers rows 2, 3 and 4, three rows in all.
     */
    private List<Integer> row;
    private List<Integer> column;

    public List<Integer> getRow() {
        return row;
    }

    public void setRow(List<Integer> row) {
        this.row = row;
    }

    public List<Integer> getColumn() {
        return column;
    }

    public void setColumn(List<Integer> column) {
        this.column = column;
    }
}
