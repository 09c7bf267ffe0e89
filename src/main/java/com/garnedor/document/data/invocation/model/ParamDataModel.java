/*
 * Describes where one param's value comes from: a type, config data, a data type, a source word
 * data set id and field id, field names and a mapping list. Each mapping entry is a
 * ParamDataChildModel that wraps another ParamDataModel, so the data forms a tree. These classes
 * set no depth limit and have no guard against cycles.
 */
package com.garnedor.document.data.invocation.model;

import java.util.List;

public class ParamDataModel {
    private String type;

    private String configData;

    private String dataType;

    private String sourceWordDataSetId;

    /**
     * A single String here, while QueryConditionsDetail keeps the field with the same name as a
     * List of Strings.
     */
    private String sourceWordDataSetFieldId;

    private String field;

    private String fromField;

    /**
     * Null until set, so code that walks the tree has to check it before iterating.
     */
    private List<ParamDataChildModel> mapping;

    public String getFromField() {
        return fromField;
    }

    public void setFromField(String fromField) {
        this.fromField = fromField;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getConfigData() {
        return configData;
    }

    public void setConfigData(String configData) {
        this.configData = configData;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getSourceWordDataSetId() {
        return sourceWordDataSetId;
    }

    public void setSourceWordDataSetId(String sourceWordDataSetId) {
        this.sourceWordDataSetId = sourceWordDataSetId;
    }

    public String getSourceWordDataSetFieldId() {
        return sourceWordDataSetFieldId;
    }

    public void setSourceWordDataSetFieldId(String sourceWordDataSetFieldId) {
        this.sourceWordDataSetFieldId = sourceWordDataSetFieldId;
    }

    public List<ParamDataChildModel> getMapping() {
        return mapping;
    }

    public void setMapping(List<ParamDataChildModel> mapping) {
        this.mapping = mapping;
    }
}
