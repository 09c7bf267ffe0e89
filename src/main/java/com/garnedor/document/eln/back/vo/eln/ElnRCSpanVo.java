/*
 * Mutable holder for a span anchored at a row and column index. It carries the indexes, row and
 * column offsets, row and column spans, a border style and two flags. Accessors only read and
 * write fields, and the two boolean getters use the get prefix rather than is.
 */
package com.garnedor.document.eln.back.vo.eln;

import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;

public class ElnRCSpanVo {
    private boolean useAfterCellMc;
    private boolean extend;
    private BorderStyleDataVo border;
    private int rowOffset;
    /**
     * Bean introspection turns getRIdx and getCIdx into properties named RIdx and CIdx, because a
     * name whose first two letters are capitals keeps its case. Tools that map by property name
     * will therefore not match rIdx or cIdx.
     */
    private int rIdx;
    private int colOffset;
    private int cIdx;
    private int colSpan;
    private int rowSpan;

    public void setRIdx(int rIdx) {
        this.rIdx = rIdx;
    }

    public void setUseAfterCellMc(boolean useAfterCellMc) {
        this.useAfterCellMc = useAfterCellMc;
    }


    public int getColSpan() {
        return this.colSpan;
    }

    public int getCIdx() {
        return this.cIdx;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public void setExtend(boolean extend) {
        this.extend = extend;
    }

    public void setRowOffset(int rowOffset) {
        this.rowOffset = rowOffset;
    }

    public boolean getUseAfterCellMc() {
        return this.useAfterCellMc;
    }

    public BorderStyleDataVo getBorder() {
        return this.border;
    }

    public int getColOffset() {
        return this.colOffset;
    }

    public int getRowOffset() {
        return this.rowOffset;
    }

    public void setColOffset(int colOffset) {
        this.colOffset = colOffset;
    }

    public int getRIdx() {
        return this.rIdx;
    }

    public void setBorder(BorderStyleDataVo border) {
        this.border = border;
    }

    public void setCIdx(int cIdx) {
        this.cIdx = cIdx;
    }

    public boolean getExtend() {
        return this.extend;
    }

    public int getRowSpan() {
        return this.rowSpan;
    }
}
