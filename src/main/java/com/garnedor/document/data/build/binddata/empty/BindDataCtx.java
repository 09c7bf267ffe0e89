/*
 * Mutable context handed to each node's serializationNode. It carries the inputs of a build (data
 * set details, data set results, custom and input parameters, and the document's data set JSON),
 * an increment flag, and cursor fields for the repeated area currently being processed. Every
 * field is set and read through plain accessors with no checks, so null means not supplied.
 */
package com.garnedor.document.data.build.binddata.empty;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 上下文信息
 *
 */
public class BindDataCtx {
    /**
     * 如果为true，那么只解析增量绑定节点。
     */
    private boolean increment;

    private JSONArray dataSetDetails;
    private Map<String, Object> datasetData;
    private Map<String, Object> customParams;
    private Map<String, Object> inputValue;
    private JSONObject documentDataSet;
    /**
     * Starts at -1, not 0, so an index that was never set stays distinct from the first entry of a
     * repeated area, index 0.
     */
    private int currentDuplicateAreaIndex = -1; // 重复区域索引
    private String currentDupBindWordDataSetId; // 重复区域根节点id
    /**
     * Key path of the current repeated area; like the other current fields, it is overwritten for
     * each area and holds only the last value set.
     */
    private List<String> currentDupPath;
    private Object currentDuplicateAreaData; // 重复区域数据

    public boolean isIncrement() {
        return increment;
    }

    public Object getCurrentDuplicateAreaData() {
        return currentDuplicateAreaData;
    }

    public String getCurrentDupBindWordDataSetId() {
        return currentDupBindWordDataSetId;
    }

    /**
     * Setters store the given map, array or JSON instance by reference, so later changes made to
     * it are visible to readers of this context.
     */
    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public JSONArray getDataSetDetails() {
        return dataSetDetails;
    }

    public void setIncrement(boolean increment) {
        this.increment = increment;
    }

    public void setDataSetDetails(JSONArray dataSetDetails) {
        this.dataSetDetails = dataSetDetails;
    }

    public List<String> getCurrentDupPath() {
        return currentDupPath;
    }

    public void setDatasetData(Map<String, Object> datasetData) {
        this.datasetData = datasetData;
    }

    public void setCurrentDupPath(List<String> currentDupPath) {
        this.currentDupPath = currentDupPath;
    }

    public JSONObject getDocumentDataSet() {
        return documentDataSet;
    }

    public void setCurrentDupBindWordDataSetId(String currentDupBindWordDataSetId) {
        this.currentDupBindWordDataSetId = currentDupBindWordDataSetId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public int getCurrentDuplicateAreaIndex() {
        return currentDuplicateAreaIndex;
    }

    public Map<String, Object> getInputValue() {
        return inputValue;
    }

    public Map<String, Object> getDatasetData() {
        return datasetData;
    }

    public void setCurrentDuplicateAreaIndex(int currentDuplicateAreaIndex) {
        this.currentDuplicateAreaIndex = currentDuplicateAreaIndex;
    }

    public void setInputValue(Map<String, Object> inputValue) {
        this.inputValue = inputValue;
    }

    public void setCurrentDuplicateAreaData(Object currentDuplicateAreaData) {
        this.currentDuplicateAreaData = currentDuplicateAreaData;
    }

    public void setDocumentDataSet(JSONObject documentDataSet) {
        this.documentDataSet = documentDataSet;
    }
}
