/*
 * Holds one filter condition: method and methodName strings, a display label, and a list of string
 * values. Each is exposed through a plain getter and setter with no logic.
 */
package com.garnedor.document.excel.tools.core.common.vo.filter;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.util.List;

public class FilterItem implements BaseEntity {

    private String method;
    private String methodName;
    private String valueLabel;
    /**
     * setValue stores the caller's list itself rather than a copy, so later changes to that list
     * show through getValue; a null list stays null.
     */
    private List<String> value;

    public FilterItem() {
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return this.method;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return this.methodName;
    }

    public void setValueLabel(String valueLabel) {
        this.valueLabel = valueLabel;
    }

    public String getValueLabel() {
        return this.valueLabel;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    public List<String> getValue() {
        return this.value;
    }
}
