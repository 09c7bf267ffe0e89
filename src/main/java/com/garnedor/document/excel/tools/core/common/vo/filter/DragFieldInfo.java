/*
 * Small data holder pairing a data set id and a field string with a boolean flag, each read and
 * written through plain accessors with no checks.
 */
package com.garnedor.document.excel.tools.core.common.vo.filter;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

public class DragFieldInfo implements BaseEntity {

    private String dataSetId;
    private String field;
    /**
     * Primitive boolean, so it is false until set and can never be null, unlike the two strings.
     */
    private boolean isDragSource;

    public DragFieldInfo() {
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public String getDataSetId() {
        return this.dataSetId;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getField() {
        return this.field;
    }

    public void setIsDragSource(boolean isDragSource) {
        this.isDragSource = isDragSource;
    }

    public boolean getIsDragSource() {
        return this.isDragSource;
    }
}
