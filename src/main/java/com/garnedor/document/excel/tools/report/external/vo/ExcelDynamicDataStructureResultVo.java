/*
 * Result item for one sheet of a template: which template and sheet it is, where the sheet sits,
 * and the JSON structure of its dynamic data fields.
 */
package com.garnedor.document.excel.tools.report.external.vo;

import com.alibaba.fastjson.JSONObject;

/**
 * <p>
 * 模板中一个sheet的动态数据字段结构配置
 */
public class ExcelDynamicDataStructureResultVo {

    /**
     * 模板ID
     */
    private String templateId;

    /**
     * sheet索引
     */
    private String index;

    /**
     * sheet名称
     */
    private String name;

    /**
     * sheet顺序
     */
    private Integer order;

    /**
     * 动态数据字段结构
     */
    private JSONObject dynamicDataStructure;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Boxed, so a sheet without an order yields null, and callers that sort by it need a null-safe
     * comparator.
     */
    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * A fastjson JSONObject kept as read, without a typed model.
     */
    public JSONObject getDynamicDataStructure() {
        return dynamicDataStructure;
    }

    public void setDynamicDataStructure(JSONObject dynamicDataStructure) {
        this.dynamicDataStructure = dynamicDataStructure;
    }
}
