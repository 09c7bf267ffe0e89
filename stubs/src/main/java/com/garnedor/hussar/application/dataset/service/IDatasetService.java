/*
 * Stand-in for the host platform's data-set service of the Excel report application
 * (com.garnedor.hussar): called members only; platform.stub.LocalReportEngine runs the data sets
 * on the program's own database.
 */
package com.garnedor.hussar.application.dataset.service;

import com.garnedor.hussar.application.dataset.Dto.DataSetCommonParamDto;
import com.garnedor.hussar.application.excel.Vo.IWorkbookData;
import com.garnedor.hussar.application.excel.Vo.IWorksheetData;
import com.garnedor.hussar.application.report.Dto.SheetDataSetQueryDto;
import com.garnedor.hussar.application.report.Dto.SheetDataSetResult;

import java.util.List;
import java.util.Map;

public interface IDatasetService {

    /**
     * The run parameters of the data sets a sheet uses, starting from the given ones.
     */
    List<DataSetCommonParamDto> getDataSetCommonParamsByPage(IWorksheetData sheet, List<DataSetCommonParamDto> dataSetCommonParams);

    /**
     * Runs each sheet's data sets with their run parameters: the results by sheet id.
     */
    Map<String, SheetDataSetResult> getAllSheetDataSetParams(SheetDataSetQueryDto sheetDataSetQueryDto, IWorkbookData workbookData);
}
