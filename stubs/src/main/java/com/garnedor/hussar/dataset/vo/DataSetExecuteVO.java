/*
 * Stand-in for the host platform's data-set execution result (com.garnedor.hussar.dataset): the
 * request's unifiedId, the data set run, and its rows as a JSON array text (returnValue).
 */
package com.garnedor.hussar.dataset.vo;

import java.io.Serializable;

public class DataSetExecuteVO implements Serializable {
    private String unifiedId;
    private String dataSetId;
    private String returnValue;

    public String getUnifiedId() {
        return unifiedId;
    }

    public void setUnifiedId(String unifiedId) {
        this.unifiedId = unifiedId;
    }

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public String getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }
}
