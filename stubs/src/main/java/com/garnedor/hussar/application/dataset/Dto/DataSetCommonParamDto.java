/*
 * Stand-in for the host platform's run parameters of a report data set (com.garnedor.hussar): its
 * run condition.
 */
package com.garnedor.hussar.application.dataset.Dto;

public class DataSetCommonParamDto {
    private DataSetConditionDto dataSetCondition;

    public DataSetConditionDto getDataSetCondition() {
        return dataSetCondition;
    }

    public void setDataSetCondition(DataSetConditionDto dataSetCondition) {
        this.dataSetCondition = dataSetCondition;
    }
}
