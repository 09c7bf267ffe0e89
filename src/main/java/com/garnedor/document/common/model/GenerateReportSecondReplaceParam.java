/*
 * Identifies an already generated report by docId and carries the input parameter map for
 * replacing its content a second time; both fields stay null until set.
 */
package com.garnedor.document.common.model;

import java.util.Map;

/**
 * 生成报告二次替换参数
 */
public class GenerateReportSecondReplaceParam {

    /**
     * 报告文档id
     */
    private Long docId;

    /**
     * 生成报告的参数
     */
    private Map<String, Object> inputParams;

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public Map<String, Object> getInputParams() {
        return inputParams;
    }

    public void setInputParams(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
    }
}
