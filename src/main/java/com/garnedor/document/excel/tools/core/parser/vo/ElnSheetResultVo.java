/*
 * Result of parsing one sheet template, holding the filled sheet and the loop areas found in it.
 * The two-argument constructor guarantees a non-null sheet; the no-argument constructor and the
 * setters do not.
 */
package com.garnedor.document.excel.tools.core.parser.vo;

import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.excel.tools.core.common.vo.LoopAreaVo;

import java.util.List;

/**
 * sheet页模板解析之后返回的结果
 *
 */
public class ElnSheetResultVo {


    /**
     * 数据解析之后的sheet页
     */
    private IWorksheetDataVo newSheet;

    /**
     * 循环区域
     */
    private List<LoopAreaVo> sheetLoopArea;

    /**
     * Leaves both fields null, unlike the two-argument constructor.
     */
    public ElnSheetResultVo() {
    }

    /**
     * A null sheet is replaced with an empty IWorksheetDataVo, but the loop-area list is kept as
     * given and may be null.
     */
    public ElnSheetResultVo(IWorksheetDataVo newSheet, List<LoopAreaVo> sheetLoopArea) {
        this.newSheet = newSheet == null ? new IWorksheetDataVo() : newSheet;
        this.sheetLoopArea = sheetLoopArea;
    }

    public IWorksheetDataVo getNewSheet() {
        return newSheet;
    }

    /**
     * Stores the value as given, so a null here undoes the constructor's non-null guarantee.
     */
    public void setNewSheet(IWorksheetDataVo newSheet) {
        this.newSheet = newSheet;
    }

    public List<LoopAreaVo> getSheetLoopArea() {
        return sheetLoopArea;
    }

    public void setSheetLoopArea(List<LoopAreaVo> sheetLoopArea) {
        this.sheetLoopArea = sheetLoopArea;
    }
}
