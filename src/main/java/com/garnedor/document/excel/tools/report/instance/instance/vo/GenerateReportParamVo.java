/*
 * Carries one report-generation request: the template to build from, an optional existing report
 * id, the business id, fill-in configuration as an unparsed string, form values keyed by name, and
 * a document group id. It holds no logic, and each field starts null and is returned exactly as
 * set.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;
import java.util.Map;

/**
 * <p>
 * 生成报表请求类
 */
public class GenerateReportParamVo implements BaseEntity {

    /**
     * 模板ID
     */
    private String templateId;

    /**
     * 报告ID（为空时新建实例）
     */
    private String reportId;

    /**
     * 业务ID
     */
    private String businessId;

    /**
     * 填报配置参数
     */
    private String configData;

    /**
     * 表单参数
     */
    private Map<String, Object> formParam;

    /**
     * 文档分组ID
     */
    private String groupId;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * Null and an empty string are both kept as given, so deciding whether to create a new
     * instance is left to the reader.
     */
    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getConfigData() {
        return configData;
    }

    public void setConfigData(String configData) {
        this.configData = configData;
    }

    public Map<String, Object> getFormParam() {
        return formParam;
    }

    /**
     * Keeps the caller's map by reference, so later changes to that map show through getFormParam.
     */
    public void setFormParam(Map<String, Object> formParam) {
        this.formParam = formParam;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
