/*
 * Request for generating a report from a template document: businessId selects the template,
 * docName and docGroupId name and place the output, and two maps carry dataset inputs and custom
 * values.
 */
package com.garnedor.document.common.model;

import java.util.Map;

/**
 * 生成报告参数
 */
public class GenerateReportParam {

    /**
     * 文档(模板)id
     */
    private Long businessId;

    /**
     * 生成的报告名称
     */
    private String docName;

    /**
     * 生成的报告分组id
     */
    private String docGroupId;

    /**
     * 数据集入参
     */
    private Map<String, Object> inputParam;

    /**
     * 自定义参数
     */
    private Map<String, Object> customParams;

    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    /**
     * docGroupId is a String, unlike the Long group ids stored in WordDocTypeInfo.
     */
    public String getDocGroupId() {
        return docGroupId;
    }

    public void setDocGroupId(String docGroupId) {
        this.docGroupId = docGroupId;
    }

    /**
     * Neither map is defaulted here, so both are null unless set and readers must allow for that.
     */
    public Map<String, Object> getInputParam() {
        return inputParam;
    }

    public void setInputParam(Map<String, Object> inputParam) {
        this.inputParam = inputParam;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }
}
