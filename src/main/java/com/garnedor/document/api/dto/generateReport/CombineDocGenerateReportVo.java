/*
 * Returns a combined generation result: document content and options as Strings, plus a map of
 * input parameters.
 */
package com.garnedor.document.api.dto.generateReport;

import java.io.Serializable;
import java.util.Map;

/**
 * 合并生成结果
 */
public class CombineDocGenerateReportVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文档内容
     */
    private String content;

    /**
     * 文档配置
     */
    private String options;

    /**
     * 入参
     */
    private Map<String, Object> inputParams;

    public String getContent() {
        return content;
    }

    /**
     * content and options are held as plain Strings, and their format is not parsed or checked
     * here.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public Map<String, Object> getInputParams() {
        return inputParams;
    }

    /**
     * Keeps the map reference as given, not a copy.
     */
    public void setInputParams(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
    }
}
