/*
 * Request for a template's form parameters, naming the template or a report that uses one. Both
 * ids are unchecked strings; which one applies when both are set is up to the reader.
 */
package com.garnedor.document.excel.tools.report.template.template.vo;

/**
 * <p>
 * 查询模板表单参数的请求类：模板ID为空时按报告ID取其模板
 */
public class QueryFormParameterListVo {

    /**
     * 模板ID
     */
    private String templateId;

    /**
     * 报告ID
     */
    private String reportId;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
}
