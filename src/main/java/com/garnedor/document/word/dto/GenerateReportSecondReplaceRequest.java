/*
 * Request that names an already generated document and the values to substitute into it again.
 */
package com.garnedor.document.word.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * 合并文档报告二次替换请求
 */
public class GenerateReportSecondReplaceRequest {

    /**
     * 已生成报告的文档id
     */
    private Long docId;

    /**
     * 输入参数
     */
    private Map<String, Object> inputParams = new HashMap<>();

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    /**
     * Starts as an empty HashMap, so it is never null unless the setter is given null. The setter
     * replaces the map rather than merging into it.
     */
    public Map<String, Object> getInputParams() {
        return inputParams;
    }

    public void setInputParams(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
    }
}
