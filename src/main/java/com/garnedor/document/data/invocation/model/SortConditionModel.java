/*
 * Two plain strings with no checks. sortWay is not validated here, so comparing it with asc or
 * desc is left to the code that applies the sort.
 */
package com.garnedor.document.data.invocation.model;

/**
 * One sort setting of a word data set: the field and the way ("asc" or "desc", see DataConstants).
 */
public class SortConditionModel {
    private String field;

    private String sortWay;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getSortWay() {
        return sortWay;
    }

    public void setSortWay(String sortWay) {
        this.sortWay = sortWay;
    }
}
