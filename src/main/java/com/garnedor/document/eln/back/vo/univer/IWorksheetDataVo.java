/*
 * Serializable worksheet record holding counts, default sizes, sheet identity and tab color,
 * freeze settings, merge ranges, per-row and per-column size maps, header maps, custom data and a
 * two-level cell map. It holds no logic, and each accessor reads or writes one field by reference.
 * Only freeze carries a NON_NULL rule, so under Jackson every other unset object field is written
 * as null while freeze is left out.
 */
package com.garnedor.document.eln.back.vo.univer;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class IWorksheetDataVo implements Serializable {
    private int rowCount;

    /**
     * The outer and inner maps here both use String keys, with Double values inside, unlike
     * cellData, which is keyed by Integer.
     */
    private Map<String, Map<String, Double>> rowData;

    private String id;

    private int columnCount;

    private int defaultColumnWidth;

    private List<IMergeDataVo> mergeData;

    private Map<String, Integer> rowHeader;

    private Map<String, Object> custom;

    private Map<String, Integer> columnHeader;

    private String tabColor;

    private String name;


    /**
     * The inclusion rule sits on the field, and Jackson applies it to the property built from
     * getFreeze and setFreeze. It drops freeze only when the map is null, not when it is empty.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Map<String, Integer> freeze;

    private Map<String, Map<String, Double>> columnData;

    /**
     * hidden is an int rather than a boolean, so any value passed to the setter is kept as given;
     * it starts at 0.
     */
    private int hidden;

    /**
     * zoomRatio starts at 0.0 when never set, since the field has no initializer.
     */
    private float zoomRatio;

    private int defaultRowHeight;

    /**
     * Cells sit in a map of maps keyed by Integer, so only cells that are set need entries.
     * Jackson writes the Integer keys as JSON strings.
     */
    private Map<Integer, Map<Integer, ICellDataVo>> cellData;

    public void setMergeData(List<IMergeDataVo> mergeData) {
        this.mergeData = mergeData;
    }


    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }


    public void setColumnHeader(Map<String, Integer> columnHeader) {
        this.columnHeader = columnHeader;
    }

    public Map<String, Map<String, Double>> getRowData() {
        return this.rowData;
    }

    public String getId() {
        return this.id;
    }

    public void setFreeze(Map<String, Integer> freeze) {
        this.freeze = freeze;
    }

    public int getDefaultColumnWidth() {
        return this.defaultColumnWidth;
    }

    public void setDefaultRowHeight(int defaultRowHeight) {
        this.defaultRowHeight = defaultRowHeight;
    }

    public Map<Integer, Map<Integer, ICellDataVo>> getCellData() {
        return this.cellData;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public Map<String, Integer> getRowHeader() {
        return this.rowHeader;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public void setCellData(Map<Integer, Map<Integer, ICellDataVo>> cellData) {
        this.cellData = cellData;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDefaultRowHeight() {
        return this.defaultRowHeight;
    }

    public int getHidden() {
        return this.hidden;
    }

    public String getName() {
        return this.name;
    }

    public void setRowData(Map<String, Map<String, Double>> rowData) {
        this.rowData = rowData;
    }

    public Map<String, Integer> getColumnHeader() {
        return this.columnHeader;
    }

    public void setColumnData(Map<String, Map<String, Double>> columnData) {
        this.columnData = columnData;
    }

    public Map<String, Map<String, Double>> getColumnData() {
        return this.columnData;
    }

    public Map<String, Integer> getFreeze() {
        return this.freeze;
    }

    public void setTabColor(String tabColor) {
        this.tabColor = tabColor;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public void setRowHeader(Map<String, Integer> rowHeader) {
        this.rowHeader = rowHeader;
    }

    public void setCustom(Map<String, Object> custom) {
        this.custom = custom;
    }

    public void setDefaultColumnWidth(int defaultColumnWidth) {
        this.defaultColumnWidth = defaultColumnWidth;
    }


    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public List<IMergeDataVo> getMergeData() {
        return this.mergeData;
    }

    public String getTabColor() {
        return this.tabColor;
    }

    public Map<String, Object> getCustom() {
        return this.custom;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public void setZoomRatio(float zoomRatio) {
        this.zoomRatio = zoomRatio;
    }
}
