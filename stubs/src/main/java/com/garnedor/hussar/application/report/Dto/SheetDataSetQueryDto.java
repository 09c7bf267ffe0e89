/*
 * Stand-in for the host platform's data-set query of a report's sheets (com.garnedor.hussar): the
 * run parameters of each sheet's data sets (by sheet id), the loop areas, sort and filter.
 */
package com.garnedor.hussar.application.report.Dto;

import com.garnedor.hussar.application.dataset.Dto.DataSetCommonParamDto;

import java.util.List;
import java.util.Map;

public class SheetDataSetQueryDto {
    private Map<String, List<DataSetCommonParamDto>> dataSetCommonParamConfig;
    private List<Map<String, String>> loopAreas;
    private List<Map<String, Object>> sort;
    private List<Map<String, Object>> filter;

    public Map<String, List<DataSetCommonParamDto>> getDataSetCommonParamConfig() {
        return dataSetCommonParamConfig;
    }

    public void setDataSetCommonParamConfig(Map<String, List<DataSetCommonParamDto>> dataSetCommonParamConfig) {
        this.dataSetCommonParamConfig = dataSetCommonParamConfig;
    }

    public void setLoopAreas(List<Map<String, String>> loopAreas) {
        this.loopAreas = loopAreas;
    }

    public void setSort(List<Map<String, Object>> sort) {
        this.sort = sort;
    }

    public void setFilter(List<Map<String, Object>> filter) {
        this.filter = filter;
    }
}
