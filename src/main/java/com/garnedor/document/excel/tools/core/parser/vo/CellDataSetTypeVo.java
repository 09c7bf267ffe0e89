/*
 * Serializable holder that pairs a type string with the list of CellDataSetVo entries grouped
 * under it; both fields stay null until their setters run.
 */
package com.garnedor.document.excel.tools.core.parser.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 数据集中如果是字典项时，放在类型下的数据集
 *
 */
public class CellDataSetTypeVo implements Serializable {


    private String type;

    private List<CellDataSetVo> dataSetVos;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself, possibly null, so callers must check before iterating.
     */
    public List<CellDataSetVo> getDataSetVos() {
        return dataSetVos;
    }

    public void setDataSetVos(List<CellDataSetVo> dataSetVos) {
        this.dataSetVos = dataSetVos;
    }
}
