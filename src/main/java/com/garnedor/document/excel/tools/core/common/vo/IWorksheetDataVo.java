/*
 * Mutable bean for one worksheet's data, read and written only through plain getters and setters
 * that do no checks. Getters hand back the stored collections themselves, so a caller that edits a
 * returned map or list changes this object. No equals is overridden, so two instances compare by
 * identity.
 */
package com.garnedor.document.excel.tools.core.common.vo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.util.List;
import java.util.Map;

/**
 * 工作表数据
 *
 */
public class IWorksheetDataVo implements BaseEntity {

    /**
     * 工作表名称
     */
    private String name;

    /**
     * 工作表唯一标识
     */
    private String id;

    /**
     * 该工作表是否隐藏
     */
    private int hidden;

    /**
     * 总行数
     */
    private int rowCount;

    /**
     * 总列数
     */
    private int columnCount;

    /**
     * 冻结行列信息
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Map<String, Integer> freeze;

    /**
     * 单元格数据
     */
    private Map<Integer, Map<Integer, ICellDataVo>> cellData;

    /**
     * 合并单元格信息
     */
    private List<IMergeDataVo> mergeData;


    /**
     * 行信息
     */
    private Map<String, Map<String, Double>> rowData;

    /**
     * 列信息
     */
    private Map<String, Map<String, Double>> columnData;

    /**
     * 自定义数据
     */
    private Map<String, Object> custom;

    /**
     * 行序号表头
     */
    private Map<String, Integer> rowHeader;

    /**
     * 列序号表头
     */
    private Map<String, Integer> columnHeader;


    /**
     * 缩放比率
     */
    private float zoomRatio;


    /**
     * 默认列宽
     */
    private int defaultColumnWidth;

    /**
     * 默认行高
     */
    private int defaultRowHeight;

    /**
     * 标签颜色
     */
    private String tabColor;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * hidden is an int rather than a boolean, and nothing here limits it to 0 or 1.
     */
    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getHidden() {
        return hidden;
    }

    /**
     * The row and column counts are stored as given and are not derived from cellData.
     */
    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Jackson leaves freeze out of serialized output when it is null.
     */
    public Map<String, Integer> getFreeze() {
        return freeze;
    }

    public void setFreeze(Map<String, Integer> freeze) {
        this.freeze = freeze;
    }

    /**
     * Cells sit in a two-level map with integer keys at both levels; an absent key means no cell
     * is stored at that position.
     */
    public Map<Integer, Map<Integer, ICellDataVo>> getCellData() {
        return cellData;
    }

    public void setCellData(Map<Integer, Map<Integer, ICellDataVo>> cellData) {
        this.cellData = cellData;
    }

    /**
     * Merge entries are kept as a plain list, so their order and any duplicates are left to the
     * caller.
     */
    public List<IMergeDataVo> getMergeData() {
        return mergeData;
    }

    public void setMergeData(List<IMergeDataVo> mergeData) {
        this.mergeData = mergeData;
    }

    /**
     * Row and column settings map string keys to maps from string names to Double values.
     */
    public Map<String, Map<String, Double>> getRowData() {
        return rowData;
    }

    public void setRowData(Map<String, Map<String, Double>> rowData) {
        this.rowData = rowData;
    }

    public Map<String, Map<String, Double>> getColumnData() {
        return columnData;
    }

    public void setColumnData(Map<String, Map<String, Double>> columnData) {
        this.columnData = columnData;
    }

    /**
     * Free-form map for extra data, with untyped values.
     */
    public Map<String, Object> getCustom() {
        return custom;
    }

    public void setCustom(Map<String, Object> custom) {
        this.custom = custom;
    }

    /**
     * Header settings hold integer values under string keys.
     */
    public Map<String, Integer> getRowHeader() {
        return rowHeader;
    }

    public void setRowHeader(Map<String, Integer> rowHeader) {
        this.rowHeader = rowHeader;
    }

    public Map<String, Integer> getColumnHeader() {
        return columnHeader;
    }

    public void setColumnHeader(Map<String, Integer> columnHeader) {
        this.columnHeader = columnHeader;
    }

    /**
     * zoomRatio is 0 until set, like the other numeric fields.
     */
    public float getZoomRatio() {
        return zoomRatio;
    }

    public void setZoomRatio(float zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    /**
     * The default sizes are whole numbers, while the per-row and per-column values in rowData and
     * columnData are Double.
     */
    public int getDefaultColumnWidth() {
        return defaultColumnWidth;
    }

    public void setDefaultColumnWidth(int defaultColumnWidth) {
        this.defaultColumnWidth = defaultColumnWidth;
    }

    public int getDefaultRowHeight() {
        return defaultRowHeight;
    }

    public void setDefaultRowHeight(int defaultRowHeight) {
        this.defaultRowHeight = defaultRowHeight;
    }

    /**
     * The colour is kept as a plain string with no format check.
     */
    public String getTabColor() {
        return tabColor;
    }

    public void setTabColor(String tabColor) {
        this.tabColor = tabColor;
    }
}
