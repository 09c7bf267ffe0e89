/*
 * Carries the result of parsing one sheet's ELN syntax, which is the resulting sheet, the parsing
 * process data and the sheet's loop areas, all fixed at construction.
 */
package com.garnedor.document.eln.back.vo.result;

import com.garnedor.document.eln.back.vo.eln.ElnSheetDataParsingVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.excel.tools.core.common.vo.LoopAreaVo;

import java.util.List;

/**
 * sheet 页 ELN 语法解析之后返回的结果
 */
public class ElnSheetResultVo {

    /**
     * 数据解析之后的 sheet 页
     */
    private IWorksheetDataVo newSheet;

    /**
     * 解析过程数据
     */
    private ElnSheetDataParsingVo parsingVo;

    /**
     * 循环区域
     */
    private List<LoopAreaVo> sheetLoopArea;

    public ElnSheetResultVo(IWorksheetDataVo newSheet, ElnSheetDataParsingVo parsingVo, List<LoopAreaVo> sheetLoopArea) {
        // A null sheet is replaced with a new empty IWorksheetDataVo, so getNewSheet never returns
        // null; the other two values are stored as given, nulls included.
        this.newSheet = newSheet == null ? new IWorksheetDataVo() : newSheet;
        this.parsingVo = parsingVo;
        this.sheetLoopArea = sheetLoopArea;
    }

    public IWorksheetDataVo getNewSheet() {
        return newSheet;
    }

    public List<LoopAreaVo> getSheetLoopArea() {
        return sheetLoopArea;
    }
}
