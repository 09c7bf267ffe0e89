/*
 * Carries a report generation request: the Long id of the source template or document, two open
 * parameter maps, and the name and String group id for the document to be created.
 */
package com.garnedor.document.api.dto.common;

import java.io.Serializable;
import java.util.Map;

/**
 * 生成报告参数
 */
public class GenerateReportParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 业务id（模板/文档id）
     */
    private Long businessId;

    /**
     * 入参
     */
    private Map<String, Object> inputParam;

    /**
     * 自定义参数
     */
    private Map<String, Object> customParams;

    /**
     * 生成文档名称
     */
    private String docName;

    /**
     * 生成文档分组id
     */
    private String docGroupId;

    /**
     * businessId is a Long while docGroupId is a String, so callers passing ids from other DTOs
     * may need to convert them.
     */
    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public Map<String, Object> getInputParam() {
        return inputParam;
    }

    public void setInputParam(Map<String, Object> inputParam) {
        this.inputParam = inputParam;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /**
     * inputParam and customParams are separate maps; this class does not merge them or check them
     * for overlapping keys.
     */
    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocGroupId() {
        return docGroupId;
    }

    public void setDocGroupId(String docGroupId) {
        this.docGroupId = docGroupId;
    }
}
