/*
 * Parameter bundle for parsing one sheet: the sheet's data set, the template sheet and the sheet
 * being built, the template's styles, a list collecting loop areas, the generation-mode flag and,
 * optionally, the owning workbook. Both constructors replace null maps, sheets and list with empty
 * instances, so readers can use them without null checks as long as no setter has stored a null.
 * The loop-area list is returned as the stored object, so entries added through it stay in this
 * object.
 */
package com.garnedor.document.excel.tools.core.parser.vo;

import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorkbookDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.excel.tools.core.common.vo.LoopAreaVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * sheet页的数据解析的参数实体类
 *
 */
public class SheetParamVo {

    /**
     * sheet页的数据集
     */
    private Map<String, Object> dataSetMap;

    /**
     * 旧的sheet页
     */
    private IWorksheetDataVo oldSheet;

    /**
     * 新的sheet页
     */
    private IWorksheetDataVo newSheet;

    /**
     * 旧的样式类
     */
    private Map<String, IStyleDataVo> oldStyles;

    /**
     * 记录当前sheet页的循环区域
     */
    private List<LoopAreaVo> sheetLoopArea;

    /**
     * Each of the five reference arguments falls back to a new empty object when null;
     * workbookData is not touched and stays null.
     */
    public SheetParamVo(Map<String, Object> dataSetMap, IWorksheetDataVo oldSheet, IWorksheetDataVo newSheet, Map<String, IStyleDataVo> oldStyles, List<LoopAreaVo> sheetLoopArea, boolean incrementalGeneration) {
        this.dataSetMap = dataSetMap == null ? new HashMap<>() : dataSetMap;
        this.oldSheet = oldSheet == null ? new IWorksheetDataVo() : oldSheet;
        this.oldStyles = oldStyles == null ? new HashMap<>() : oldStyles;
        this.newSheet = newSheet == null ? new IWorksheetDataVo() : newSheet;
        this.sheetLoopArea = sheetLoopArea == null ? new ArrayList<>() : sheetLoopArea;
        this.incrementalGeneration = incrementalGeneration;
    }

    /**
     * Same as the six-argument constructor, and also keeps the workbook the sheet belongs to.
     */
    public SheetParamVo(Map<String, Object> dataSetMap, IWorksheetDataVo oldSheet, IWorksheetDataVo newSheet, Map<String, IStyleDataVo> oldStyles, List<LoopAreaVo> sheetLoopArea, boolean incrementalGeneration, IWorkbookDataVo workbookData) {
        // Delegating first lets the null defaults apply; the workbook is then stored as given,
        // with no default, so it may still be null.
        this(dataSetMap, oldSheet, newSheet, oldStyles, sheetLoopArea, incrementalGeneration);
        this.workbookData = workbookData;
    }

    /**
     * No setter exists, so only the seven-argument constructor can set this; after the
     * six-argument one it returns null.
     */
    public IWorkbookDataVo getWorkbookData() {
        return workbookData;
    }

    public Map<String, Object> getDataSetMap() {
        return dataSetMap;
    }

    /**
     * Setters store values as given, so unlike the constructors they can put a null back into a
     * field.
     */
    public void setDataSetMap(Map<String, Object> dataSetMap) {
        this.dataSetMap = dataSetMap;
    }

    public IWorksheetDataVo getOldSheet() {
        return oldSheet;
    }

    public void setOldSheet(IWorksheetDataVo oldSheet) {
        this.oldSheet = oldSheet;
    }

    public IWorksheetDataVo getNewSheet() {
        return newSheet;
    }

    public void setNewSheet(IWorksheetDataVo newSheet) {
        this.newSheet = newSheet;
    }

    public Map<String, IStyleDataVo> getOldStyles() {
        return oldStyles;
    }

    public void setOldStyles(Map<String, IStyleDataVo> oldStyles) {
        this.oldStyles = oldStyles;
    }

    /**
     * Returns the stored list, so loop areas added to it are kept in this object.
     */
    public List<LoopAreaVo> getSheetLoopArea() {
        return sheetLoopArea;
    }

    public void setSheetLoopArea(List<LoopAreaVo> sheetLoopArea) {
        this.sheetLoopArea = sheetLoopArea;
    }

    public boolean isIncrementalGeneration() {
        return incrementalGeneration;
    }

    public void setIncrementalGeneration(boolean incrementalGeneration) {
        this.incrementalGeneration = incrementalGeneration;
    }


    /**
     * 是否增量生成（true：有多少数据生成多少数据，false：根据数据集中最大值的量生成数据）
     */
    private boolean incrementalGeneration;

    /**
     * sheet页所属的工作簿
     */
    private IWorkbookDataVo workbookData;
}
