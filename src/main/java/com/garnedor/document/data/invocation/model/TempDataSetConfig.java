/*
 * Holds a data set setup that combines the bind id, type and details string found in
 * DatasetUsageDetails with the sort and group-by lists found in DataSetConfig. It carries
 * QueryCommonModel entries in place of query condition details and params. It is a plain holder:
 * every field starts null, and lists are passed through by reference.
 */
package com.garnedor.document.data.invocation.model;

import java.util.List;

public class TempDataSetConfig {
    private String bindDataSetId;
    private String wordDataSetType;
    private String dataSetDetails;
    private List<SortConditionModel> sortCondition;
    private List<GroupByCondition> groupByCondition;
    /**
     * Typed as QueryCommonModel, not QueryConditionsDetail, so a DataSetConfig's conditions cannot
     * be assigned here directly.
     */
    private List<QueryCommonModel> queryCommonModels;

    public String getBindDataSetId() {
        return bindDataSetId;
    }

    public void setBindDataSetId(String bindDataSetId) {
        this.bindDataSetId = bindDataSetId;
    }

    public String getWordDataSetType() {
        return wordDataSetType;
    }

    public void setWordDataSetType(String wordDataSetType) {
        this.wordDataSetType = wordDataSetType;
    }

    public String getDataSetDetails() {
        return dataSetDetails;
    }

    public void setDataSetDetails(String dataSetDetails) {
        this.dataSetDetails = dataSetDetails;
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

    public List<QueryCommonModel> getQueryCommonModels() {
        return queryCommonModels;
    }

    public void setQueryCommonModels(List<QueryCommonModel> queryCommonModels) {
        this.queryCommonModels = queryCommonModels;
    }
}
