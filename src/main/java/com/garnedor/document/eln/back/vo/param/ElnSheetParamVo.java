/*
 * Bundles the inputs for processing one sheet: a data set map, the old and new worksheet data, old
 * styles keyed by string, and the sheet's loop areas. Only the constructor swaps null arguments
 * for empty defaults; the setters store whatever they receive.
 */
package com.garnedor.document.eln.back.vo.param;

import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.excel.tools.core.common.vo.LoopAreaVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElnSheetParamVo {

    private Map<String, Object> dataSetMap;

    private IWorksheetDataVo oldSheet;

    private IWorksheetDataVo newSheet;

    private Map<String, IStyleDataVo> oldStyles;

    private List<LoopAreaVo> sheetLoopArea;


    public void setOldStyles(Map<String, IStyleDataVo> oldStyles) {
        this.oldStyles = oldStyles;
    }

    public Map<String, Object> getDataSetMap() {
        return dataSetMap;
    }

    public void setNewSheet(IWorksheetDataVo newSheet) {
        this.newSheet = newSheet;
    }

    public List<LoopAreaVo> getSheetLoopArea() {
        return sheetLoopArea;
    }

    /**
     * Each null argument becomes an empty HashMap, ArrayList or new IWorksheetDataVo, so every
     * getter returns non-null right after construction. Non-null arguments are kept by reference,
     * not copied, so later changes made by the caller show through.
     */
    public ElnSheetParamVo(Map<String, Object> dataSetMap, IWorksheetDataVo oldSheet, IWorksheetDataVo newSheet,
                           Map<String, IStyleDataVo> oldStyles, List<LoopAreaVo> sheetLoopArea) {
        this.dataSetMap = dataSetMap == null ? new HashMap<>() : dataSetMap;
        this.oldSheet = oldSheet == null ? new IWorksheetDataVo() : oldSheet;
        this.newSheet = newSheet == null ? new IWorksheetDataVo() : newSheet;
        this.oldStyles = oldStyles == null ? new HashMap<>() : oldStyles;
        this.sheetLoopArea = sheetLoopArea == null ? new ArrayList<>() : sheetLoopArea;
    }

    /**
     * Unlike the constructor, passing null here leaves the field null.
     */
    public void setDataSetMap(Map<String, Object> dataSetMap) {
        this.dataSetMap = dataSetMap;
    }

    public void setSheetLoopArea(List<LoopAreaVo> sheetLoopArea) {
        this.sheetLoopArea = sheetLoopArea;
    }

    public IWorksheetDataVo getNewSheet() {
        return newSheet;
    }

    public void setOldSheet(IWorksheetDataVo oldSheet) {
        this.oldSheet = oldSheet;
    }

    public Map<String, IStyleDataVo> getOldStyles() {
        return oldStyles;
    }

    public IWorksheetDataVo getOldSheet() {
        return oldSheet;
    }
}
