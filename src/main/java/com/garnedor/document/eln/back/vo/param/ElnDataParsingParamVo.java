/*
 * Plain mutable bean with no validation. Both JSON payloads stay raw strings, so parsing them and
 * handling null or malformed input is left entirely to the code that reads them.
 */
package com.garnedor.document.eln.back.vo.param;

/**
 * ELN 数据解析请求参数：数据集 json 与模版 json
 */
public class ElnDataParsingParamVo {

    /**
     * 各 sheet 页的数据集 json
     */
    private String dataSetJson;

    /**
     * univer 模版 json
     */
    private String templateJson;

    public String getDataSetJson() {
        return dataSetJson;
    }

    public void setDataSetJson(String dataSetJson) {
        this.dataSetJson = dataSetJson;
    }

    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }
}
