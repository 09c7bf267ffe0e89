/*
 * Merge reference for a cell: the anchor cell of the merged block and the block's size in rows and
 * columns.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.cell;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * 合并单元格信息：r、c 为合并主单元格的行列，rs、cs 为合并的行数、列数。
 * The counts are ints, so a reference without spans reads 0.
 */
public class CellDataMc implements BaseEntity {

    private int r;
    private int c;
    /**
     * A block anchored at r 2, c 1 with rs 3 and cs 2 spans rows 2 to 4 and columns 1 to 2; the
     * last index is start plus count minus one.
     */
    private int rs;
    private int cs;

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public int getRs() {
        return rs;
    }

    public void setRs(int rs) {
        this.rs = rs;
    }

    public int getCs() {
        return cs;
    }

    public void setCs(int cs) {
        this.cs = cs;
    }
}
