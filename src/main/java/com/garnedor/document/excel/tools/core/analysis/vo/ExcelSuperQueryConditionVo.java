/*
 * Serializable condition bean with loosely typed parts: match and rule are free strings, and val
 * is an Object. Nothing here checks any field, so whatever reads this bean decides which
 * combinations are valid.
 */
package com.garnedor.document.excel.tools.core.analysis.vo;

import java.io.Serializable;

/**
 * 报告模板中一个数据集的查询条件：数据集 id、字段、入参键、匹配方式、规则及值。
 */
public class ExcelSuperQueryConditionVo implements Serializable {

    private String dataSetId;
    private String field;
    private String fieldKey;
    private String match;
    private String rule;
    /**
     * Object keeps whatever type deserialisation produced, such as a number, text or collection,
     * so readers must check its type before use.
     */
    private Object val;

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public Object getVal() {
        return val;
    }

    public void setVal(Object val) {
        this.val = val;
    }
}
