/*
 * Wraps one fastjson array, kept by reference, so edits to the getter's result change this
 * object's data.
 */
package com.garnedor.document.excel.tools.vo;

import com.alibaba.fastjson.JSONArray;

/**
 * ELN测试数据：测试数据文件解析出的json数组
 */
public class ElnTestVo {

    private JSONArray eln_testData;

    public JSONArray getEln_testData() {
        return eln_testData;
    }

    public void setEln_testData(JSONArray eln_testData) {
        this.eln_testData = eln_testData;
    }
}
