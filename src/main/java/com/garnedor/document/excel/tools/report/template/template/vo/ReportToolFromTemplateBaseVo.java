/*
 * Pairs a report template's id with its business id as plain strings. Nothing is checked, and the
 * template id is text here though the template table stores it as a Long.
 */
package com.garnedor.document.excel.tools.report.template.template.vo;

/**
 * <p>
 * 报表模板基础信息（模板id与业务id）
 */
public class ReportToolFromTemplateBaseVo {

    /**
     * 模板ID
     */
    private String templateId;

    /**
     * 业务ID
     */
    private String businessId;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }
}
