/*
 * Groups a sheet's layout settings: merged-cell entries, per-row and per-column sizes, hidden rows
 * and columns, and border definitions, with every map keyed by string. A new instance starts with
 * all five maps and the border list empty, so readers can iterate without null checks until a
 * setter stores null.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.border.BorderInfo;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataMc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheetConfig {

    /**
     * merge and borderInfo get their empty collections here at declaration, while the other four
     * maps are created in the constructor; only that constructor makes those four non-null.
     */
    private Map<String, CellDataMc> merge = new HashMap<>();
    private Map<String, Integer> rowlen;
    private Map<String, Integer> columnlen;
    private Map<String, Integer> rowhidden;
    private Map<String, Integer> colhidden;

    private List<BorderInfo> borderInfo = new ArrayList<>();

    /**
     * Creates the size and hidden maps; any added constructor must do the same or those maps stay
     * null.
     */
    public SheetConfig() {
        rowlen = new HashMap<>();
        columnlen = new HashMap<>();
        colhidden = new HashMap<>();
        rowhidden = new HashMap<>();
    }

    public Map<String, CellDataMc> getMerge() {
        return merge;
    }

    public void setMerge(Map<String, CellDataMc> merge) {
        this.merge = merge;
    }

    public Map<String, Integer> getRowlen() {
        return rowlen;
    }

    public void setRowlen(Map<String, Integer> rowlen) {
        this.rowlen = rowlen;
    }

    public Map<String, Integer> getColumnlen() {
        return columnlen;
    }

    public void setColumnlen(Map<String, Integer> columnlen) {
        this.columnlen = columnlen;
    }

    public Map<String, Integer> getRowhidden() {
        return rowhidden;
    }

    public void setRowhidden(Map<String, Integer> rowhidden) {
        this.rowhidden = rowhidden;
    }

    public Map<String, Integer> getColhidden() {
        return colhidden;
    }

    public void setColhidden(Map<String, Integer> colhidden) {
        this.colhidden = colhidden;
    }

    public List<BorderInfo> getBorderInfo() {
        return borderInfo;
    }

    public void setBorderInfo(List<BorderInfo> borderInfo) {
        this.borderInfo = borderInfo;
    }
}
