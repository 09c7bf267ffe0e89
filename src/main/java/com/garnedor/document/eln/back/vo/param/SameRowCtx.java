/*
 * Mutable context holding an old and a new worksheet plus the position data that links them. The
 * five-argument constructor fixes the shared inputs: both sheets, the merge list, and the old and
 * new row connection maps. Per-cell data is filled in afterwards. One setBaseInfo overload stores
 * the old column data map with its value row, and the other stores the old and new row and column;
 * the single setters can also be used. Until then the ints read 0 and the column data map reads
 * null.
 */
package com.garnedor.document.eln.back.vo.param;

import com.garnedor.document.eln.back.util.ScheduleProcessReader;
import com.garnedor.document.eln.back.vo.eln.ElnNewRowConnVo;
import com.garnedor.document.eln.back.vo.eln.ElnOldRowConnVo;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;

import java.util.List;
import java.util.Map;

public class SameRowCtx {
    // 常规参数（新/旧 sheet、偏移）
    private IWorksheetDataVo oldSheet;
    private IWorksheetDataVo newSheet;
    /**
     * Only its own setter assigns this field; neither constructor nor either setBaseInfo overload
     * touches it, so it stays 0 unless set explicitly.
     */
    private int newColOffset;

    public Map<Integer, ICellDataVo> getOldColData() {
        return oldColData;
    }

    public int getOldRow() {
        return oldRow;
    }

    public void setOldSheet(IWorksheetDataVo oldSheet) {
        this.oldSheet = oldSheet;
    }

    public void setOldCol(int oldCol) {
        this.oldCol = oldCol;
    }

    public void setNewSheet(IWorksheetDataVo newSheet) {
        this.newSheet = newSheet;
    }

    public int getNewRow() {
        return newRow;
    }

    public int getValueRow() {
        return valueRow;
    }

    public void setOldRow(int oldRow) {
        this.oldRow = oldRow;
    }

    // 映射：列索引 → 单元格数据（old.colData）
    private Map<Integer, ICellDataVo> oldColData;
    //数据取值行的位置，适用于获取旧单元格数据
    private int valueRow;

    // 行位置
    private int oldRow;


    public int getNewColOffset() {
        return newColOffset;
    }

    public void setNewColOffset(int newColOffset) {
        this.newColOffset = newColOffset;
    }

    /**
     * Sets the column data map and the value row together, leaving the row and column positions as
     * they were.
     */
    public void setBaseInfo(Map<Integer, ICellDataVo> oldColData, int valueRow) {
        this.oldColData = oldColData;
        this.valueRow = valueRow;
    }

    // 合并单元格信息
    private List<IMergeDataVo> sameRowMergeData;
    // 连续行索引（old → new）
    private Map<Integer, ElnOldRowConnVo> old;

    public Map<Integer, ElnOldRowConnVo> getOld() {
        return old;
    }

    public void setOld(Map<Integer, ElnOldRowConnVo> old) {
        this.old = old;
    }

    public IWorksheetDataVo getNewSheet() {
        return newSheet;
    }

    public void setOldColData(Map<Integer, ICellDataVo> oldColData) {
        this.oldColData = oldColData;
    }

    public void setNewIdx(Map<Integer, ElnNewRowConnVo> newIdx) {
        this.newIdx = newIdx;
    }

    public IWorksheetDataVo getOldSheet() {
        return oldSheet;
    }

    public void setSameRowMergeData(List<IMergeDataVo> sameRowMergeData) {
        this.sameRowMergeData = sameRowMergeData;
    }

    /**
     * Overwrites all four positions at once, leaving the column data map, value row and column
     * offset unchanged.
     */
    public void setBaseInfo(int oldRow, int newRow, int oldCol, int newCol) {
        ScheduleProcessReader.isValid(BorderStyleDataVo.break_(""));

        this.oldRow = oldRow;
        this.newRow = newRow;
        this.oldCol = oldCol;
        this.newCol = newCol;
    }

    // 旧列位置
    private int oldCol;
    // 新行、列位置
    private int newRow, newCol;
    // 连续行索引（new）
    private Map<Integer, ElnNewRowConnVo> newIdx;

    /**
     * The last argument becomes the new-row connection map returned by getNewIdx. All arguments
     * are stored as given, so null inputs stay null.
     */
    public SameRowCtx(IWorksheetDataVo newSheet, IWorksheetDataVo oldSheet, List<IMergeDataVo> sameRowMergeData,
                      Map<Integer, ElnOldRowConnVo> old, Map<Integer, ElnNewRowConnVo> map) {
        this.newSheet = newSheet;
        this.oldSheet = oldSheet;
        this.sameRowMergeData = sameRowMergeData;
        this.old = old;
        this.newIdx = map;
    }

    public Map<Integer, ElnNewRowConnVo> getNewIdx() {
        return newIdx;
    }

    public void setNewRow(int newRow) {
        this.newRow = newRow;
    }

    public int getOldCol() {
        return oldCol;
    }

    public List<IMergeDataVo> getSameRowMergeData() {
        return sameRowMergeData;
    }

    public int getNewCol() {
        return newCol;
    }



    public void setValueRow(int valueRow) {
        this.valueRow = valueRow;
    }

    public void setNewCol(int newCol) {
        this.newCol = newCol;
    }

    /**
     * Leaves every reference field null and every int 0, so each getter returns null or 0 until
     * its setter runs.
     */
    public SameRowCtx() {
    }
}
