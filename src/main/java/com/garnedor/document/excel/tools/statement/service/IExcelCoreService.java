/*
 * Declares Excel report entry points that take a GenerateReportParam.
 * preCreateExcelReportFromTemplate returns a Long id, which rollbackPreCreatedExcelReport accepts
 * to undo that pre-created report. Filling goes through fillPreCreatedExcelReport.
 */
package com.garnedor.document.excel.tools.statement.service;

import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

public interface IExcelCoreService {

    ApiResponse<Object> generateExcelReport(GenerateReportParam generateReportParam);

    ApiResponse<Object> generateExcelReportFromTemplate(GenerateReportParam generateReportParam);

    Long preCreateExcelReportFromTemplate(GenerateReportParam generateReportParam);

    ApiResponse<Object> fillPreCreatedExcelReport(GenerateReportParam generateReportParam);

    boolean rollbackPreCreatedExcelReport(Long excelStatementId);

    ApiResponse<Object> incrementGenerateExcelReport(GenerateReportParam generateReportParam);

}
