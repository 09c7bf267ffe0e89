/*
 * One eln table row: its cells, the column where the row starts, a type string and a row style
 * map.
 */
package com.garnedor.document.eln.back.vo.eln;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ElnTableRow implements Serializable {
    /**
     * cells has no setter, so it is always this list, and callers add cells through getCells().
     */
    private List<ElnCellVo> cells = new ArrayList<>(); // 当前行所有单元格
    private int colOffset; // 当前行起始列索引（0-based）
    private String type;
    /**
     * The field has no access modifier, so classes in this package can read or replace it without
     * the accessors.
     */
    Map<String, Object> style;//行样式

    public List<ElnCellVo> getCells() {
        return cells;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, Object> getStyle() {
        return style;
    }

    public void setStyle(Map<String, Object> style) {
        this.style = style;
    }

    public void setColOffset(int colOffset) {
        this.colOffset = colOffset;
    }

    public int getColOffset() {
        return colOffset;
    }
}
