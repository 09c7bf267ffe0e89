/*
 * Stand-in for the host platform's run condition of a report data set (com.garnedor.hussar): the
 * data set, its function type, paging, and the query conditions.
 */
package com.garnedor.hussar.application.dataset.Dto;

import java.util.List;

public class DataSetConditionDto {
    private String dataSetId;
    private String dataSetFunctionType;
    private boolean pagination;
    private List<SuperQueryConditionDto> superQueryConditionDto;

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public String getDataSetFunctionType() {
        return dataSetFunctionType;
    }

    public void setDataSetFunctionType(String dataSetFunctionType) {
        this.dataSetFunctionType = dataSetFunctionType;
    }

    public boolean isPagination() {
        return pagination;
    }

    public void setPagination(boolean pagination) {
        this.pagination = pagination;
    }

    public List<SuperQueryConditionDto> getSuperQueryConditionDto() {
        return superQueryConditionDto;
    }

    public void setSuperQueryConditionDto(List<SuperQueryConditionDto> superQueryConditionDto) {
        this.superQueryConditionDto = superQueryConditionDto;
    }
}
