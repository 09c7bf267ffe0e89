/*
 * One entry of a sheet's cell list: its row, its column and a value object that also carries any
 * merge reference.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.cell;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * excelSheet-cellData：单元格的行 r、列 c 及其值 v。
 */
public class CellData implements BaseEntity {

    /**
     * 行号
     */
    private int r;

    /**
     * 列号
     */
    private int c;

    /**
     * 单元格的值及样式
     */
    private CellDataValue v;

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

    public CellDataValue getV() {
        return v;
    }

    public void setV(CellDataValue v) {
        this.v = v;
    }

    /**
     * 合并单元格的参照信息，即 v.mc；v 为空时为 null。Not written to JSON, where mc stays inside v.
     */
    @JsonIgnore
    public CellDataMc getMc() {
        // Saves callers a null check on v; when v exists, the result is whatever v holds for its
        // merge reference.
        return v == null ? null : v.getMc();
    }
}
