/*
 * One data set field that a filter condition is tied to, named by a data set id and a field name.
 */
package com.garnedor.document.excel.tools.core.common.vo.filter;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * 条件关联的一个数据集字段：数据集 id 及所选字段。
 */
public class BottomField implements BaseEntity {

    /**
     * Both are plain strings, and the same field name can appear under several ids, so the pair,
     * not the name alone, identifies the field.
     */
    private String dataSourceId;
    private String selectedField;

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getSelectedField() {
        return selectedField;
    }

    public void setSelectedField(String selectedField) {
        this.selectedField = selectedField;
    }
}
