/*
 * Plain mutable data holder for one filter entry, with thirteen private fields and one getter and
 * setter for each. Accessors do no validation or conversion, so each getter returns exactly what
 * its setter last stored, including null. All fields are strings except two: dragFieldInfo nests a
 * DragFieldInfo object, and filterMode is typed Object, so callers must check or cast its value
 * themselves.
 */
package com.garnedor.document.excel.tools.core.common.vo.filter;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

public class BottomFilter implements BaseEntity {

    private String title;
    private String value;
    /**
     * Typed Object rather than String, so any value can be stored here, and getFilterMode hands it
     * back uncast.
     */
    private Object filterMode;
    private String dataSourceId;
    private String name;
    private String method;
    private String methodName;
    /**
     * Holds the reference that was passed in, not a copy, so later changes to that DragFieldInfo
     * show through getDragFieldInfo.
     */
    private DragFieldInfo dragFieldInfo;
    private String rule;
    private String ruleName;
    private String type;
    private String valueMode;
    private String fieldKey;

    /**
     * Leaves every field null; an instance only carries data once the setters have been called.
     */
    public BottomFilter() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Accepts any object or null with no type check, so a wrong type only surfaces where a caller
     * casts the result.
     */
    public void setFilterMode(Object filterMode) {
        this.filterMode = filterMode;
    }

    public Object getFilterMode() {
        return this.filterMode;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getDataSourceId() {
        return this.dataSourceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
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

    public void setDragFieldInfo(DragFieldInfo dragFieldInfo) {
        this.dragFieldInfo = dragFieldInfo;
    }

    public DragFieldInfo getDragFieldInfo() {
        return this.dragFieldInfo;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getRule() {
        return this.rule;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getRuleName() {
        return this.ruleName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setValueMode(String valueMode) {
        this.valueMode = valueMode;
    }

    public String getValueMode() {
        return this.valueMode;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return this.fieldKey;
    }
}
