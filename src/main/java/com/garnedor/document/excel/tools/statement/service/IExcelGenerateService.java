/*
 * Has the same six signatures as IExcelCoreService in this package. Generation calls return an
 * ApiResponse with an untyped Object payload.
 */
package com.garnedor.document.excel.tools.statement.service;

import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

/**
 * 报表生成相关接口，包含了从零生成自定义表格、从模板生成、预生成、增量生成等接口
 */
public interface IExcelGenerateService {

    ApiResponse<Object> generateExcelReport(GenerateReportParam generateReportParam);

    ApiResponse<Object> generateExcelReportFromTemplate(GenerateReportParam generateReportParam);

    /**
     * Unlike the ApiResponse methods, returns a bare Long id.
     */
    Long preCreateExcelReportFromTemplate(GenerateReportParam generateReportParam);

    ApiResponse<Object> fillPreCreatedExcelReport(GenerateReportParam generateReportParam);

    /**
     * Takes the id from preCreateExcelReportFromTemplate.
     */
    boolean rollbackPreCreatedExcelReport(Long excelStatementId);

    ApiResponse<Object> incrementGenerateExcelReport(GenerateReportParam generateReportParam);

}
