/*
 * Query parameter for loading one sheet as a string: the template ID and sheet index, plus
 * parent-sheet information and an old and a new sheet name. Fields are plain strings with no
 * validation, and any that are not set stay null.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * <p>
 * MongoDB查询请求类
 */
public class MongoQueryParamVo implements BaseEntity {

    /**
     * 模板ID
     */
    private String gridKey;

    /**
     * 索引
     */
    private String index;

    /**
     * 父SHEET页信息
     */
    private String parentSheet;

    /**
     * 旧SHEET页名称
     */
    private String oldSheetName;

    /**
     * 新SHEET页名称
     */
    private String newSheetName;

    public String getGridKey() {
        return gridKey;
    }

    public void setGridKey(String gridKey) {
        this.gridKey = gridKey;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * Parent sheet information is held as a string, and its format is left to the caller.
     */
    public String getParentSheet() {
        return parentSheet;
    }

    public void setParentSheet(String parentSheet) {
        this.parentSheet = parentSheet;
    }

    public String getOldSheetName() {
        return oldSheetName;
    }

    public void setOldSheetName(String oldSheetName) {
        this.oldSheetName = oldSheetName;
    }

    /**
     * Nothing here ties newSheetName to oldSheetName, so either may be set alone.
     */
    public String getNewSheetName() {
        return newSheetName;
    }

    public void setNewSheetName(String newSheetName) {
        this.newSheetName = newSheetName;
    }
}
