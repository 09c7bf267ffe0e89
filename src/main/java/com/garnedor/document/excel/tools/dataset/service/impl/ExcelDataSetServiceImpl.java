/*
 * Finds the report whose id equals the given document id, converts the report's dataset value into
 * a list of data set value objects, and collects each entry's id as a Long. A missing report or an
 * empty dataset still gives a success response, holding an empty list.
 */
package com.garnedor.document.excel.tools.dataset.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.excel.tools.dataset.service.IExcelDataSetService;
import com.garnedor.document.excel.tools.dataset.vo.ExcelDataSetVo;
import com.garnedor.hussar.application.report.model.SysReport;
import com.garnedor.hussar.application.report.service.ISysReportService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("com.garnedor.document.excel.tools.dataset.service.impl.ExcelDataSetServiceImpl")
@HussarTokenDs
public class ExcelDataSetServiceImpl implements IExcelDataSetService {

    @Autowired
    private ISysReportService sysReportService;

    @Override
    public ApiResponse<List<Long>> getDataSetIdsByDocId(Long docId) {
        List<Long> dataSetIds = new ArrayList<>();
        // A null result means no report has this id, and the method then returns the empty list.
        SysReport sysReport = sysReportService.getSysReportById(docId);
        if (sysReport != null) {
            Object dataset = sysReport.getDataset();
            // ObjectUtils.isEmpty treats null, an empty string, an empty array and an empty
            // collection alike, so none of these reaches the JSON conversion.
            if (ObjectUtils.isEmpty(dataset)) {
                return ApiResponse.success(dataSetIds);
            }
            // The anonymous TypeReference keeps the generic element type, so each raw entry
            // becomes an ExcelDataSetVo rather than a map.
            List<ExcelDataSetVo> excelDataSetVos = JsonUtil.convertValue(dataset, new TypeReference<List<ExcelDataSetVo>>() {});
            for (ExcelDataSetVo excelDataSetVo : excelDataSetVos) {
                // Every entry must carry a non-null id, because Long.valueOf cannot take null.
                dataSetIds.add(Long.valueOf(excelDataSetVo.getId()));
            }
        }
        return ApiResponse.success(dataSetIds);
    }
}
