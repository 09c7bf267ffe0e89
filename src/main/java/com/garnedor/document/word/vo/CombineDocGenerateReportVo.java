/*
 * Carries the result of combining documents and generating a report: the content and options as
 * strings and the input parameters as a map, each set and read through plain accessors with no
 * checks.
 */
package com.garnedor.document.word.vo;

import java.util.Map;

/**
 * 合并文档并生成报告的结果：内容、配置与输入参数
 */
public class CombineDocGenerateReportVo {

    /**
     * 文档内容
     */
    private String content;

    /**
     * 文档配置
     */
    private String options;

    /**
     * 输入参数
     */
    private Map<String, Object> inputParams;

    public String getContent() {
        return content;
    }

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
     * Stores the caller's map itself, so later changes to that map show through getInputParams.
     */
    public void setInputParams(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
    }
}
