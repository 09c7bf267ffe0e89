/*
 * Collects the results of row copying for one table: a map for original rows, a map for new rows,
 * the added column indexes, merge spans for repeated rows, cell customizations and per-row copy
 * types. Every field is null until its setter runs. Each setter keeps the reference it is given,
 * so later changes to that collection show through the matching getter.
 */
package com.garnedor.document.eln.back.vo.eln;

import java.util.List;
import java.util.Map;

/**
 * 复制方式的行和列，行的映射及新增行号
 */
public class ElnOldNewRIdxVo {
    /**
     * 原始行映射表
     */
    private Map<Integer,ElnOldRowConnVo> old;

    /**
     * 新行映射表
     */
    private Map<Integer,ElnNewRowConnVo> newIdx;

    /**
     * 新增的列索引
     */
    private List<Integer> newCIdx;

    /**
     * 重复行合并数据
     */
    private List<ElnRCSpanVo> mergeData;

    /**
     * 单元格自定义
     */
    private List<ElnCellCustomVo> cellCustom;

    /**
     * 行复制类型
     */
    private List<ElnRowTypeVo> rowType ;

    public void setMergeData(List<ElnRCSpanVo> mergeData) {
        this.mergeData = mergeData;
    }

    public void setNewCIdx(List<Integer> newCIdx) {
        this.newCIdx = newCIdx;
    }

    public List<ElnRowTypeVo> getRowType() {
        return rowType;
    }

    public void setCellCustom(List<ElnCellCustomVo> cellCustom) {
        this.cellCustom = cellCustom;
    }

    public List<ElnRCSpanVo> getMergeData() {
        return mergeData;
    }

    public void setRowType(List<ElnRowTypeVo> rowType) {
        this.rowType = rowType;
    }

    public List<ElnCellCustomVo> getCellCustom() {
        return cellCustom;
    }

    public List<Integer> getNewCIdx() {
        return newCIdx;
    }

    public void setNewIdx(Map<Integer, ElnNewRowConnVo> newIdx) {
        this.newIdx = newIdx;
    }

    /**
     * Each value is an ElnOldRowConnVo whose newRowIndex gives that row's place in the new table.
     */
    public Map<Integer, ElnOldRowConnVo> getOld() {
        return old;
    }

    public void setOld(Map<Integer, ElnOldRowConnVo> old) {
        this.old = old;
    }

    public Map<Integer, ElnNewRowConnVo> getNewIdx() {
        return newIdx;
    }
}
