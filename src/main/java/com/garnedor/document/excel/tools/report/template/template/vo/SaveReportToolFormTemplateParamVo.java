/*
 * Request payload for saveReportFormTemplate: ids, code and name as strings, the template json,
 * two string flags, the form parameters, cell rules and a group id. Every field is private with a
 * plain getter and setter and stays null until set.
 */
package com.garnedor.document.excel.tools.report.template.template.vo;

import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;

import java.util.List;
import java.util.Map;

public class SaveReportToolFormTemplateParamVo {

    /**
     * Both templateId and businessId are strings here, while the parameter service parses its
     * business id into a Long template id.
     */
    private String templateId;
    private String businessId;
    private String templateJson;
    private String code;
    private String name;
    private String openComponentInsert;
    /**
     * Form parameters come in as raw key-value maps rather than ReportToolFormTemplateParam
     * entities, so they must be converted before a parameter service that takes entities can store
     * them.
     */
    private List<Map<String, Object>> formParameterList;
    /**
     * Kept as a string, matching the multiSheetFlag parameter of reportFormLoadSheetUrlStr and the
     * field on the query result VO.
     */
    private String multiSheetFlag;
    private List<ReportCellRules> reportCellRules;
    private String groupId;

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

    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpenComponentInsert() {
        return openComponentInsert;
    }

    public void setOpenComponentInsert(String openComponentInsert) {
        this.openComponentInsert = openComponentInsert;
    }

    public List<Map<String, Object>> getFormParameterList() {
        return formParameterList;
    }

    public void setFormParameterList(List<Map<String, Object>> formParameterList) {
        this.formParameterList = formParameterList;
    }

    public String getMultiSheetFlag() {
        return multiSheetFlag;
    }

    public void setMultiSheetFlag(String multiSheetFlag) {
        this.multiSheetFlag = multiSheetFlag;
    }

    public List<ReportCellRules> getReportCellRules() {
        return reportCellRules;
    }

    public void setReportCellRules(List<ReportCellRules> reportCellRules) {
        this.reportCellRules = reportCellRules;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
