/*
 * One data set component placed in a cell: its type string and the list of cell modes it
 * contributes.
 */
package com.garnedor.document.excel.tools.core.parser.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 单元格中一个数据集组件：组件类型及其各单元格模式（行数、列数决定偏移）。
 */
public class CellDataSetVo implements Serializable {

    private String type;
    private List<CellModeVo> value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<CellModeVo> getValue() {
        return value;
    }

    public void setValue(List<CellModeVo> value) {
        this.value = value;
    }
}
