/*
 * Stand-in for the host platform's Excel export request (com.garnedor.hussar): the report
 * (template) to export and the charts to draw in it.
 */
package com.garnedor.hussar.application.excel.Dto;

import java.util.List;
import java.util.Map;

public class ExcelExporterDto {
    private Long reportId;
    private List<Map<String, Object>> charts;

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public void setCharts(List<Map<String, Object>> charts) {
        this.charts = charts;
    }
}
