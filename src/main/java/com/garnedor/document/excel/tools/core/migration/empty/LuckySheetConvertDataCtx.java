/*
 * Carries the state shared by every step of one LuckySheet sheet conversion: the target workbook
 * data being built and a map of border information keyed by string. Steps read and replace these
 * through the accessors. The getters return the stored references themselves, so a step that
 * modifies the returned workbook or map changes what later steps see.
 */
package com.garnedor.document.excel.tools.core.migration.empty;

import com.garnedor.document.eln.back.vo.univer.IWorkbookDataVo;
import com.garnedor.document.excel.tools.core.migration.model.MiddleCellBorder;

import java.io.Serializable;
import java.util.Map;

/**
 * luckysheet转换为数据上下文
 */
public class LuckySheetConvertDataCtx implements Serializable {

    /**
     * univer格式的工作簿数据
     */
    private IWorkbookDataVo workbookDataVo;

    /**
     * 边框范围
     */
    private Map<String, MiddleCellBorder> borderInfoRange;

    /**
     * 获取转换后格式的工作簿
     *
     * @return 转换后格式的工作簿
     */
    public IWorkbookDataVo getWorkbookDataVo() {
        return workbookDataVo;
    }

    /**
     * 设置转换后格式的工作簿
     *
     * @param workbookDataVo 转换后格式的工作簿
     */
    public void setWorkbookDataVo(IWorkbookDataVo workbookDataVo) {
        this.workbookDataVo = workbookDataVo;
    }

    /**
     * 获取边框范围
     *
     * @return 边框范围
     */
    public Map<String, MiddleCellBorder> getBorderInfoRange() {
        // Hands back the map instance itself, not a copy; entries a caller adds or removes stay in
        // the context.
        return borderInfoRange;
    }

    /**
     * 设置边框范围
     *
     * @param borderInfoRange 边框范围
     */
    public void setBorderInfoRange(Map<String, MiddleCellBorder> borderInfoRange) {
        this.borderInfoRange = borderInfoRange;
    }

}
