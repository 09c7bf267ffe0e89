/*
 * Stand-in for the host platform's data-set execution request (com.garnedor.hussar.dataset): the
 * caller's own id for the result (unifiedId) and the condition to run.
 */
package com.garnedor.hussar.dataset.model;

import java.io.Serializable;

public class DataSetCommonParam implements Serializable {
    private String unifiedId;
    private DataSetCondition dataSetCondition;

    public String getUnifiedId() {
        return unifiedId;
    }

    public void setUnifiedId(String unifiedId) {
        this.unifiedId = unifiedId;
    }

    public DataSetCondition getDataSetCondition() {
        return dataSetCondition;
    }

    public void setDataSetCondition(DataSetCondition dataSetCondition) {
        this.dataSetCondition = dataSetCondition;
    }
}
