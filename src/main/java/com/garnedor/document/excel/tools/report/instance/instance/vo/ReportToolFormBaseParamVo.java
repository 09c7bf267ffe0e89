/*
 * Request body naming one report instance for a query; its only field is the report id, which is
 * null until set and returned unchanged.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * <p>
 * 报表实例查询请求类
 */
public class ReportToolFormBaseParamVo implements BaseEntity {

    /**
     * 报告ID
     */
    private String reportId;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
}
