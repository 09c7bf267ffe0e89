/*
 * Holds one group-by entry as two Strings, a type and a data value, with plain getters and setters
 * and no checks; both are null until set.
 */
package com.garnedor.document.data.invocation.model;

/**
 * 
 * Title: GroupByCondition
 * Description: group by 字段条件
 */
public class GroupByCondition {
        /**
     * unique 唯一key
     */
    private String groupByType;
    /**
     * 分组排序字段
     */
    private String groupByData;

    public String getGroupByType() {
        return groupByType;
    }

    public void setGroupByType(String groupByType) {
        this.groupByType = groupByType;
    }

    public String getGroupByData() {
        return groupByData;
    }

    public void setGroupByData(String groupByData) {
        this.groupByData = groupByData;
    }

}
