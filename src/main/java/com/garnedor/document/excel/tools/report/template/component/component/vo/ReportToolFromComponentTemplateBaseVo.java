/*
 * Carries a single component template id; copyReportFormCompTemplate in the component service
 * returns it wrapped in an ApiResponse.
 */
package com.garnedor.document.excel.tools.report.template.component.component.vo;

public class ReportToolFromComponentTemplateBaseVo {
    /**
     * 模板组件id
     */
    private String templateComponentId;

    public String getTemplateComponentId() {
        return templateComponentId;
    }

    public void setTemplateComponentId(String templateComponentId) {
        this.templateComponentId = templateComponentId;
    }
}
