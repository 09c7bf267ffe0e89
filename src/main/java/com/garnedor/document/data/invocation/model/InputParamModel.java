/*
 * Adds one string field to the inherited id, name and type. The value remains a string whatever
 * paramDataType says, and it is null until it is set.
 */
package com.garnedor.document.data.invocation.model;

/**
 * A document parameter together with the value given for it in one generation.
 */
public class InputParamModel extends DocumentParamModel {
    private String paramValue;

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }
}
