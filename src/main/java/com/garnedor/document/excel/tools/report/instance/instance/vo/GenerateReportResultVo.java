/*
 * Extends the base instance view with the template ID and multi-sheet flag returned by report
 * generation.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

/**
 * <p>
 * 生成报表结果模型
 */
public class GenerateReportResultVo extends ReportToolFormInstanceBaseVo {

    private String templateId;

    /**
     * The flag is held as a string, not a boolean, and its values come from callers.
     */
    private String multiSheetFlag;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getMultiSheetFlag() {
        return multiSheetFlag;
    }

    public void setMultiSheetFlag(String multiSheetFlag) {
        this.multiSheetFlag = multiSheetFlag;
    }
}
