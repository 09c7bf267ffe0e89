/*
 * Declares report generation: build a document's data set from request parameters and produce a
 * report from it, each in full and incremental form, plus generation from a template.
 */
package com.garnedor.document.calculate.service;

import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

public interface DocumentGenerateService {

    /**
     * 生成报告
     */
    ApiResponse<Object> generateReport(GenerateReportParam generateReportParam);

    /**
     * Incremental counterpart of generateReport.
     */
    ApiResponse<Object> generateReportIncrement(GenerateReportParam generateReportParam);

    /**
     * 根据入参构造dataSet
     */
    ApiResponse<Object> constructDocumentDS(GenerateReportParam generateReportParam);

    /**
     * Incremental counterpart of constructDocumentDS.
     */
    ApiResponse<Object> constructDocumentDSIncrement(GenerateReportParam generateReportParam);
    /**
     * 根据模板生成报告
     */
    ApiResponse<Object> generateReportFromTemplate(GenerateReportParam generateReportParam);
}
