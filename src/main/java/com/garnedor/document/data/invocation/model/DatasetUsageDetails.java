/*
 * Describes how one data set is used: its word data set id and type, the id it is bound to, the
 * data source id and name, a details string and a nested DataSetConfig. The class only stores
 * values and runs no checks, so every field is null until set.
 */
package com.garnedor.document.data.invocation.model;

public class DatasetUsageDetails {
    private String wordDataSetId;

    private String bindDataSetId;

    /**
     * The nested config carries its own wordDataSetId, and nothing here keeps the two ids equal,
     * so they can differ unless callers set both.
     */
    private DataSetConfig dataSetConfigs;

    private String dataSetDetails;

    private String dataSourceId;

    private String dataSourceName;

    private String wordDataSetType;


    public String getDataSetDetails() {
        return dataSetDetails;
    }

    public void setDataSetDetails(String dataSetDetails) {
        this.dataSetDetails = dataSetDetails;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getWordDataSetType() {
        return wordDataSetType;
    }

    public void setWordDataSetType(String wordDataSetType) {
        this.wordDataSetType = wordDataSetType;
    }

    public String getWordDataSetId() {
        return wordDataSetId;
    }

    public void setWordDataSetId(String wordDataSetId) {
        this.wordDataSetId = wordDataSetId;
    }

    public String getBindDataSetId() {
        return bindDataSetId;
    }

    public void setBindDataSetId(String bindDataSetId) {
        this.bindDataSetId = bindDataSetId;
    }

    public DataSetConfig getDataSetConfigs() {
        return dataSetConfigs;
    }

    public void setDataSetConfigs(DataSetConfig dataSetConfigs) {
        this.dataSetConfigs = dataSetConfigs;
    }

}
