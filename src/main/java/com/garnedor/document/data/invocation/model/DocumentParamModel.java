/*
 * A plain bean of three strings with no checks of its own. paramDataType is a free string, so any
 * conversion of a value by type happens outside this class. InputParamModel extends it to add a
 * value, and the data set parameter class extends InputParamModel in turn, so a change here
 * reaches all of them.
 */
package com.garnedor.document.data.invocation.model;

/**
 * One page parameter of a document (the root node's pageParams): its id, its name and its data
 * type. Its value is looked up by name in the input values of a generation.
 */
public class DocumentParamModel {
    private String paramId;

    private String paramName;

    private String paramDataType;

    public String getParamId() {
        return paramId;
    }

    public void setParamId(String paramId) {
        this.paramId = paramId;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamDataType() {
        return paramDataType;
    }

    public void setParamDataType(String paramDataType) {
        this.paramDataType = paramDataType;
    }
}
