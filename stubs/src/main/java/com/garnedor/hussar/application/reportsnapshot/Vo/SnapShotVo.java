/*
 * Stand-in for the host platform's report snapshot with its generation data (com.garnedor.hussar):
 * the snapshot, the run parameters of each sheet's data sets, the loop areas, the data-set results
 * and the sheets loaded.
 */
package com.garnedor.hussar.application.reportsnapshot.Vo;

import com.garnedor.hussar.application.dataset.Dto.DataSetCommonParamDto;
import com.garnedor.hussar.application.dataset.Dto.DataSetExecuteDto;
import com.garnedor.hussar.application.reportsnapshot.model.SysReportSnapshot;

import java.util.List;
import java.util.Map;

public class SnapShotVo extends SysReportSnapshot {
    private Map<String, List<DataSetCommonParamDto>> dataSetCommonParamConfig;
    private List<Map<String, String>> loopArea;
    private Map<String, List<DataSetExecuteDto>> dataSetExecuteVOMap;
    private List<String> loadedSheetIds;

    public Map<String, List<DataSetCommonParamDto>> getDataSetCommonParamConfig() {
        return dataSetCommonParamConfig;
    }

    public void setDataSetCommonParamConfig(Map<String, List<DataSetCommonParamDto>> dataSetCommonParamConfig) {
        this.dataSetCommonParamConfig = dataSetCommonParamConfig;
    }

    public List<Map<String, String>> getLoopArea() {
        return loopArea;
    }

    public void setLoopArea(List<Map<String, String>> loopArea) {
        this.loopArea = loopArea;
    }

    public void setDataSetExecuteVOMap(Map<String, List<DataSetExecuteDto>> dataSetExecuteVOMap) {
        this.dataSetExecuteVOMap = dataSetExecuteVOMap;
    }

    public List<String> getLoadedSheetIds() {
        return loadedSheetIds;
    }
}
