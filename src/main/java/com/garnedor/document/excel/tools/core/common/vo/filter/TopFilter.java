/*
 * Data holder describing one filter: descriptive strings for a field, the id, name and type of its
 * data set, an int sort value, a rel string, and two nested objects, a FilterItem and a
 * CenterFilters. Every field has one getter and one setter that store and return values unchanged,
 * with no validation or defaults beyond Java's own.
 */
package com.garnedor.document.excel.tools.core.common.vo.filter;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

public class TopFilter implements BaseEntity {

    private String title;
    private String field;
    private String showTitle;
    private String type;
    private String dataType;
    private String dataSetId;
    private String dataSetName;
    private String dataSetType;
    /**
     * Primitive int, so an instance whose setter was never called reports a sort of 0 rather than
     * null.
     */
    private int sort;
    private String rel;
    /**
     * Stored by reference, so the FilterItem passed in is shared with the caller rather than
     * copied.
     */
    private FilterItem filterItem;
    /**
     * Exposed through getFilters and setFilters, not accessors named after this field, so a lookup
     * by the name centerFilters will not find them.
     */
    private CenterFilters centerFilters;


    public TopFilter() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getField() {
        return this.field;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public String getShowTitle() {
        return this.showTitle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataType() {
        return this.dataType;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public String getDataSetId() {
        return this.dataSetId;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    public String getDataSetName() {
        return this.dataSetName;
    }

    public void setDataSetType(String dataSetType) {
        this.dataSetType = dataSetType;
    }

    public String getDataSetType() {
        return this.dataSetType;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSort() {
        return this.sort;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getRel() {
        return this.rel;
    }

    public void setFilterItem(FilterItem filterItem) {
        this.filterItem = filterItem;
    }

    public FilterItem getFilterItem() {
        return this.filterItem;
    }

    /**
     * Stores the given object or null directly, with no copy or check.
     */
    public void setFilters(CenterFilters centerFilters) {
        this.centerFilters = centerFilters;
    }

    public CenterFilters getFilters() {
        return this.centerFilters;
    }

}
