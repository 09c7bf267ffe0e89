/*
 * Stand-in for the host platform's data-set results of one sheet (com.garnedor.hussar).
 */
package com.garnedor.hussar.application.report.Dto;

import com.garnedor.hussar.application.dataset.Dto.DataSetExecuteDto;

import java.util.List;

public class SheetDataSetResult {
    private List<DataSetExecuteDto> dataSetExecuteVOList;

    public List<DataSetExecuteDto> getDataSetExecuteVOList() {
        return dataSetExecuteVOList;
    }

    public void setDataSetExecuteVOList(List<DataSetExecuteDto> dataSetExecuteVOList) {
        this.dataSetExecuteVOList = dataSetExecuteVOList;
    }
}
