/*
 * Part of the host platform stand-in (com.garnedor.hussar): the Excel report application's
 * data-set service and generation engine. The data sets of a sheet are the ones its run parameters
 * name; running them hands on to the platform's data-set engine (LocalDataSetEngine, on the
 * program's own database). Generation is a renderer, not rebuilt: the workbook comes back as the
 * design it is handed.
 */
package com.garnedor.hussar.platform.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.garnedor.hussar.application.dataset.Dto.DataSetCommonParamDto;
import com.garnedor.hussar.application.dataset.Dto.DataSetExecuteDto;
import com.garnedor.hussar.application.dataset.service.IDatasetService;
import com.garnedor.hussar.application.excel.Vo.IWorkbookData;
import com.garnedor.hussar.application.excel.Vo.IWorksheetData;
import com.garnedor.hussar.application.report.Dto.SheetDataSetQueryDto;
import com.garnedor.hussar.application.report.Dto.SheetDataSetResult;
import com.garnedor.hussar.application.report.Vo.GenerateReportCtx;
import com.garnedor.hussar.application.report.service.IGenerateReportService;
import com.garnedor.hussar.dataset.model.DataSetCommonParam;
import com.garnedor.hussar.dataset.service.IDataSetEngineService;
import com.garnedor.hussar.dataset.vo.DataSetExecuteVO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalReportEngine implements IDatasetService, IGenerateReportService {
    private final IDataSetEngineService dataSetEngine;

    public LocalReportEngine(IDataSetEngineService dataSetEngine) {
        this.dataSetEngine = dataSetEngine;
    }

    @Override
    public List<DataSetCommonParamDto> getDataSetCommonParamsByPage(IWorksheetData sheet, List<DataSetCommonParamDto> dataSetCommonParams) {
        return dataSetCommonParams;
    }

    @Override
    public Map<String, SheetDataSetResult> getAllSheetDataSetParams(SheetDataSetQueryDto sheetDataSetQueryDto, IWorkbookData workbookData) {
        Map<String, SheetDataSetResult> results = new HashMap<>();
        Map<String, List<DataSetCommonParamDto>> config = sheetDataSetQueryDto.getDataSetCommonParamConfig();
        if (config == null) {
            return results;
        }
        for (Map.Entry<String, List<DataSetCommonParamDto>> sheet : config.entrySet()) {
            List<DataSetExecuteDto> executed = new ArrayList<>();
            if (sheet.getValue() != null && !sheet.getValue().isEmpty()) {
                List<DataSetCommonParam> params = JSON.parseObject(JSON.toJSONString(sheet.getValue()), new TypeReference<List<DataSetCommonParam>>() {
                });
                ApiResponse<List<DataSetExecuteVO>> response = dataSetEngine.executeDataSetParam(params);
                if (!response.isSuccess()) {
                    throw new HussarException(response.getMsg());
                }
                for (DataSetExecuteVO vo : response.getData()) {
                    executed.add(JSON.parseObject(JSON.toJSONString(vo), DataSetExecuteDto.class));
                }
            }
            SheetDataSetResult result = new SheetDataSetResult();
            result.setDataSetExecuteVOList(executed);
            results.put(sheet.getKey(), result);
        }
        return results;
    }

    @Override
    public Map<String, Object> generateReportData(GenerateReportCtx generateReportCtx) {
        Object design = generateReportCtx.getDesignInformation() == null ? null : JSON.parse(generateReportCtx.getDesignInformation());
        return design instanceof JSONObject ? (JSONObject) design : null;
    }
}
