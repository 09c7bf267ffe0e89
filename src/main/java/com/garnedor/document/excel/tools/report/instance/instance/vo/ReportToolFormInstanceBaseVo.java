/*
 * Pairs a report instance's id with the business id it belongs to; a plain holder whose values are
 * returned exactly as set.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * <p>
 * 报表实例基础信息（报告id与业务id）
 */
public class ReportToolFormInstanceBaseVo implements BaseEntity {

    /**
     * 报告ID
     */
    private String reportId;

    /**
     * 业务ID
     */
    private String businessId;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    /**
     * No link between this value and reportId is checked here, and either may be null.
     */
    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }
}
