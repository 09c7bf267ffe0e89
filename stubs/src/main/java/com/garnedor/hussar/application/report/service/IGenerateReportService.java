/*
 * Stand-in for the host platform's report generation engine (com.garnedor.hussar): called members
 * only; platform.stub.LocalReportEngine is its plain stand-in.
 */
package com.garnedor.hussar.application.report.service;

import com.garnedor.hussar.application.report.Vo.GenerateReportCtx;

import java.util.Map;

public interface IGenerateReportService {

    /**
     * The generated workbook.
     */
    Map<String, Object> generateReportData(GenerateReportCtx generateReportCtx);
}
