/*
 * Links a target param id to a source ParamDataModel. ParamDataModel lists these children in its
 * mapping, so the two classes nest to any depth.
 */
package com.garnedor.document.data.invocation.model;

public class ParamDataChildModel {
    private String toParamId;

    private ParamDataModel formParamData;

    public String getToParamId() {
        return toParamId;
    }

    public void setToParamId(String toParamId) {
        this.toParamId = toParamId;
    }

    public ParamDataModel getFormParamData() {
        return formParamData;
    }

    public void setFormParamData(ParamDataModel formParamData) {
        this.formParamData = formParamData;
    }
}
