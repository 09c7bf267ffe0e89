/*
 * Serializable bean for one parsed sheet model: a style map keyed by string, a data type string,
 * row and column counts, a nested cell map, merge ranges, and per-row and per-column numeric maps.
 * The fields are independent, so nothing keeps the counts in step with cellData or mergeData. Each
 * getter returns the stored reference, so changes made through a returned map or list are seen by
 * this object.
 */
package com.garnedor.document.excel.tools.core.parser.vo;

import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * excel的数据模型
 *
 */
public class CellModeVo implements Serializable {


    /**
     * 全局样式
     */
    private Map<String, IStyleDataVo> styles;
    /**
     * 数据类型
     */
    private String dataType;

    /**
     * 行数
     */
    private int rowCount;

    /**
     * 列数
     */
    private int columnCount;


    /**
     * 所有的cell
     */
    private Map<Integer, Map<Integer, ICellDataVo>> cellData;

    /**
     * 合并的单元格
     */
    private List<IMergeDataVo> mergeData;

    /**
     * 行数据
     */
    private Map<String, Map<String, Double>> rowData;

    /**
     * 列数据
     */
    private Map<String, Map<String, Double>> columnData;

    public Map<String, IStyleDataVo> getStyles() {
        return styles;
    }

    public void setStyles(Map<String, IStyleDataVo> styles) {
        this.styles = styles;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Plain int that defaults to 0; it is not computed from cellData, so whoever fills the model
     * must set it.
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
     * Outer key is the row index and inner key the column index, so the cell at row 2, column 5 is
     * getCellData().get(2).get(5), and a missing row gives null from the outer lookup.
     */
    public Map<Integer, Map<Integer, ICellDataVo>> getCellData() {
        return cellData;
    }

    public void setCellData(Map<Integer, Map<Integer, ICellDataVo>> cellData) {
        this.cellData = cellData;
    }

    public List<IMergeDataVo> getMergeData() {
        return mergeData;
    }

    public void setMergeData(List<IMergeDataVo> mergeData) {
        this.mergeData = mergeData;
    }

    /**
     * Nested string-keyed map of Double values, null until set; nothing here checks its keys
     * against rowCount.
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
}
