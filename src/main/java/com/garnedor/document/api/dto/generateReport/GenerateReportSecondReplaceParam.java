/*
 * Requests a second replacement pass on an existing document, giving its Long id and a map of
 * input values.
 */
package com.garnedor.document.api.dto.generateReport;

import java.io.Serializable;
import java.util.Map;

/**
 * 二次替换参数
 */
public class GenerateReportSecondReplaceParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文档id
     */
    private Long docId;

    /**
     * 入参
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

    /**
     * Stores the map reference as given, and null or empty maps are accepted without checks.
     */
    public void setInputParams(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
    }
}
