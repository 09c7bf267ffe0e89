/*
 * Stand-in for the host platform's data-set query condition (com.garnedor.hussar.dataset): which
 * data set to run and the conditions, ordering, grouping and paging that the data-set engine
 * stand-in (platform.stub.LocalDataSetEngine) applies to its rows.
 */
package com.garnedor.hussar.dataset.model;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.garnedor.hussar.support.mp.base.query.dto.SuperQueryConditionDto;

import java.io.Serializable;
import java.util.List;

public class DataSetCondition implements Serializable {
    private String dataSetId;
    private String dataSetFunctionType;
    private List<SuperQueryConditionDto> superQueryConditionDto;
    private List<OrderItem> orders;
    private List<String> groupRule;
    private boolean pagination;
    private long current = 1;
    private long size = 10;

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public String getDataSetFunctionType() {
        return dataSetFunctionType;
    }

    public void setDataSetFunctionType(String dataSetFunctionType) {
        this.dataSetFunctionType = dataSetFunctionType;
    }

    public List<SuperQueryConditionDto> getSuperQueryConditionDto() {
        return superQueryConditionDto;
    }

    public void setSuperQueryConditionDto(List<SuperQueryConditionDto> superQueryConditionDto) {
        this.superQueryConditionDto = superQueryConditionDto;
    }

    public List<OrderItem> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderItem> orders) {
        this.orders = orders;
    }

    public List<String> getGroupRule() {
        return groupRule;
    }

    public void setGroupRule(List<String> groupRule) {
        this.groupRule = groupRule;
    }

    public boolean isPagination() {
        return pagination;
    }

    public void setPagination(boolean pagination) {
        this.pagination = pagination;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
