/*
 * Holds the settings for one data set: query condition details, params, sort and group-by
 * conditions and input params, keyed by wordDataSetId. It is a plain holder with no logic. Every
 * list starts null, and the getters and setters pass the list reference through without copying,
 * so a caller that edits a returned list edits this object. Only resultNum has a default.
 */
package com.garnedor.document.data.invocation.model;

import java.util.List;

public class DataSetConfig {
    private List<QueryConditionsDetail> queryConditionsDetail;
    
    private List<ParamsModel> params;

    /**
     * A plain String, and nothing here checks it against the field with the same name in
     * DatasetUsageDetails.
     */
    private String wordDataSetId;

    private List<SortConditionModel> sortCondition;

    private List<GroupByCondition> groupByCondition;

    private List<DataSetInputParamsModel> dataSetInputParams;

    /**
     * Defaults to true and stays true unless setResultNum(false) is called.
     */
    private boolean resultNum = true;

    public boolean isResultNum() {
        return resultNum;
    }

    public void setResultNum(boolean resultNum) {
        this.resultNum = resultNum;
    }

    public List<QueryConditionsDetail> getQueryConditionsDetail() {
        return queryConditionsDetail;
    }

    public void setQueryConditionsDetail(List<QueryConditionsDetail> queryConditionsDetail) {
        this.queryConditionsDetail = queryConditionsDetail;
    }

    public List<ParamsModel> getParams() {
        return params;
    }

    public void setParams(List<ParamsModel> params) {
        this.params = params;
    }

    public String getWordDataSetId() {
        return wordDataSetId;
    }

    public void setWordDataSetId(String wordDataSetId) {
        this.wordDataSetId = wordDataSetId;
    }

    public List<SortConditionModel> getSortCondition() {
        return sortCondition;
    }

    public void setSortCondition(List<SortConditionModel> sortCondition) {
        this.sortCondition = sortCondition;
    }

    public List<GroupByCondition> getGroupByCondition() {
        return groupByCondition;
    }

    public void setGroupByCondition(List<GroupByCondition> groupByCondition) {
        this.groupByCondition = groupByCondition;
    }

    public List<DataSetInputParamsModel> getDataSetInputParams() {
        return dataSetInputParams;
    }

    public void setDataSetInputParams(List<DataSetInputParamsModel> dataSetInputParams) {
        this.dataSetInputParams = dataSetInputParams;
    }

}
