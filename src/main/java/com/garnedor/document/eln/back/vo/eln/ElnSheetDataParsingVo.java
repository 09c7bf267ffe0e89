/*
 * Carries the parsed results for one sheet: row insertion steps, collapsed-row spans, row marks
 * for eln types, the full old-to-new row mapping and merge data for collapsed rows. The class has
 * only the implicit no-argument constructor, so every field is null until its setter runs. A
 * caller that reads a part that was never filled gets null, not an empty list.
 */
package com.garnedor.document.eln.back.vo.eln;

import com.garnedor.document.eln.back.vo.param.ELnSameRow;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;

import java.util.List;

/**
 * 存放sheet数据的Vo
 */
public class ElnSheetDataParsingVo {

    /**
     * 新增行信息
     */
    private List<ElnNewRowVo> newRows;

    /**
     * 折叠行信息
     */
    private List<ElnRCSpanVo> rcSpan ;

    /**
     * 标记eln类型所有行的映射
     */
    private List<ELnSameRow> eLnSameRows;

    /**
     * 复制方式的行和列，行的映射及新增行号(所有的，包括折叠行，模板行，页脚行等)
     */
    private ElnOldNewRIdxVo oldOrNewRIdx;

    /**
     * eln/univer合并单元格数据(折叠行合并)
     */
    private List<IMergeDataVo> elnSameMergeData;

    public void setElnSameMergeData(List<IMergeDataVo> elnSameMergeData) {
        this.elnSameMergeData = elnSameMergeData;
    }

    /**
     * Returns the same object that was passed to setOldOrNewRIdx, so changes made through it
     * change this sheet's data.
     */
    public ElnOldNewRIdxVo getOldOrNewRIdx() {
        return oldOrNewRIdx;
    }

    public void setNewRows(List<ElnNewRowVo> newRows) {
        this.newRows = newRows;
    }

    public List<IMergeDataVo> getElnSameMergeData() {
        return elnSameMergeData;
    }

    public List<ElnNewRowVo> getNewRows() {
        return newRows;
    }

    public List<ELnSameRow> getELnSameRows() {
        return eLnSameRows;
    }

    public void setOldOrNewRIdx(ElnOldNewRIdxVo oldOrNewRIdx) {
        this.oldOrNewRIdx = oldOrNewRIdx;
    }

    public void setELnSameRows(List<ELnSameRow> eLnSameRows) {
        this.eLnSameRows = eLnSameRows;
    }

    public void setRcSpan(List<ElnRCSpanVo> rcSpan) {
        this.rcSpan = rcSpan;
    }

    public List<ElnRCSpanVo> getRcSpan() {
        return rcSpan;
    }
}
