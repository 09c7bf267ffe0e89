/*
 * Extends the base template VO with the template's json content, the openComponentInsert and
 * multiSheetFlag string flags, its form parameters and its cell rules; it is the payload type of
 * the VO-based getReportFormTemplateInfo in the custom service.
 */
package com.garnedor.document.excel.tools.report.template.template.vo;

import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam;

import java.util.List;

public class ReportToolFromTemplateQueryResultVo extends ReportToolFromTemplateBaseVo {

    private String json;
    private String openComponentInsert;
    private String multiSheetFlag;
    private List<ReportToolFormTemplateParam> formParameterList;
    /**
     * Package access, unlike the private fields above; it is null until setReportCellRules is
     * called.
     */
    List<ReportCellRules> reportCellRules;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }


    public String getOpenComponentInsert() {
        return openComponentInsert;
    }

    public void setOpenComponentInsert(String openComponentInsert) {
        this.openComponentInsert = openComponentInsert;
    }

    public String getMultiSheetFlag() {
        return multiSheetFlag;
    }

    public void setMultiSheetFlag(String multiSheetFlag) {
        this.multiSheetFlag = multiSheetFlag;
    }

    /**
     * Here the form parameters are typed entities, whereas the save VO takes them as raw maps.
     */
    public List<ReportToolFormTemplateParam> getFormParameterList() {
        return formParameterList;
    }

    public void setFormParameterList(List<ReportToolFormTemplateParam> formParameterList) {
        this.formParameterList = formParameterList;
    }

    public List<ReportCellRules> getReportCellRules() {
        return reportCellRules;
    }

    public void setReportCellRules(List<ReportCellRules> reportCellRules) {
        this.reportCellRules = reportCellRules;
    }
}
