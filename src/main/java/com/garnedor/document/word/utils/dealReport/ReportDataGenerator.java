/*
 * Merges several named datasets of report data into one block named after them, joined by
 * underscores, either at the top level, in each item of a repeat-area array, or in each inner item
 * of a repeat area nested inside another. Each of the three wrapping builders deep-clones its
 * input with ReportJsonUtils.deepClone and hands the object holding the datasets to
 * generateAloneDataJons. It then removes the original dataset keys and puts the merged block in
 * their place. The merge suffixes every field with its dataset name, joins rows by index, and
 * gives each field of a merged row a span of 1 in its rowspanData. With
 * DealReport.incrementalReplace set, a missing dataset makes the merge yield an empty object, so
 * the originals are removed and nothing takes their place.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builders for the merged / expanded report data blocks
 * （{@code generateNewDataJSON}、{@code generateAloneDataJons}、{@code generateNewRepeat*} 等）。
 *
 * <p>纯数据加工：内部新建的 JSONObject 均为有序构造，保持插入顺序。
 */
final class ReportDataGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReportDataGenerator.class);

    private ReportDataGenerator() {
    }

    /**
     * 合并同名数据集的重复数据点 （具名全区外的复名数据点先进行字段合并为具名）
     */
    public static JSONObject generateNewDataJSON(JSONArray datasetList, JSONObject data) {
        // Works on a deep clone, so the removals and puts below never touch the caller's data.
        JSONObject dataClone = ReportJsonUtils.<JSONObject>deepClone(data);
        List<String> datasets = datasetList.toJavaList(String.class);
        JSONObject finalPointDataJSON = generateAloneDataJons(datasetList, dataClone);
        // Removal must come before putAll: with one dataset the merged block has the same name, so
        // removing afterwards would delete the result.
        for (String dataset : datasets) {
            dataClone.remove(dataset);
        }
        dataClone.putAll(finalPointDataJSON);
        return dataClone;
    }

    /**
     * 生成具名数据点数据数据
     */
    public static JSONObject generateAloneDataJons(JSONArray datasetList, JSONObject itemData) {
        List<String> datasets = datasetList.toJavaList(String.class);
        // Example: ["a","b"] gives "a_b", while ["a"] stays "a", so a single dataset is rebuilt
        // under its own name.
        String newDataSet = datasets.size() > 1 ? String.join("_", datasets) : String.join("", datasets);
        // Skeleton of the merged block: colData is never filled and stays empty, and rowData is
        // replaced by the merged rows at the end.
        JSONObject innerInit = new JSONObject(true);
        innerInit.put("colData", new JSONObject(true));
        // rowData
        innerInit.put("rowData", new JSONArray());
        JSONObject finalPointDataJSON = new JSONObject(true);
        finalPointDataJSON.put(newDataSet, innerInit);
        JSONObject pointDataJSON = new JSONObject(true);
        for (String dataset : datasets) {
            JSONObject newDataSetJSON = new JSONObject(true);
            JSONObject datasetJSON = itemData == null ? null : itemData.getJSONObject(dataset);
            // One missing dataset in incremental mode discards the whole merge; a null itemData
            // counts as every dataset missing.
            if (datasetJSON == null && DealReport.incrementalReplace) {
                return new JSONObject(true);
            }
            if (datasetJSON != null) {
                for (Map.Entry<String, Object> entry : datasetJSON.entrySet()) {
                    String key = entry.getKey();
                    if ("colData".equals(key)) {
                        // colData contents are dropped; only an empty placeholder is recorded for
                        // the dataset.
                        newDataSetJSON.put(key, new JSONObject(true));
                    }
                    if ("rowData".equals(key)) {
                        JSONArray rowDataList = new JSONArray();
                        Object rowDataRaw = entry.getValue();
                        // A non-array rowData leaves this dataset with an empty row list.
                        JSONArray newRowData = rowDataRaw instanceof JSONArray ? ReportJsonUtils.<JSONArray>deepClone((JSONArray) rowDataRaw) : null;
                        if (newRowData != null) {
                            for (int k = 0; k < newRowData.size(); k++) {
                                JSONObject newObj = new JSONObject(true);
                                newObj.put("rowspanData", new JSONObject(true));
                                JSONObject rowItem = newRowData.getJSONObject(k);
                                for (Map.Entry<String, Object> inner : rowItem.entrySet()) {
                                    String innerKey = inner.getKey();
                                    // 处理 rowspanData
                                    if ("rowspanData".equals(innerKey) && inner.getValue() instanceof JSONObject) {
                                        JSONObject rowspanData = (JSONObject) inner.getValue();
                                        for (Map.Entry<String, Object> rowEntry : rowspanData.entrySet()) {
                                            // Span entries take the same suffix as the fields they
                                            // describe: rowspanData {name:2} in dataset a becomes
                                            // {name_a:2}.
                                            newObj.getJSONObject("rowspanData").put(rowEntry.getKey() + "_" + dataset, rowEntry.getValue());
                                        }
                                    }
                                    // 非 rowspanData 键
                                    if (!"rowspanData".equals(innerKey)) {
                                        // Suffixing keeps same-named fields of different datasets
                                        // apart once their rows share one object, e.g. name
                                        // becomes name_a and name_b.
                                        newObj.put(innerKey + "_" + dataset, inner.getValue());
                                    }
                                }
                                rowDataList.add(newObj);
                            }
                        }
                        newDataSetJSON.put(key, rowDataList);
                    }
                    if (!"colData".equals(key) && !"rowData".equals(key)) {
                        // Other top-level keys are suffixed too and later copied flat into the
                        // merged block.
                        newDataSetJSON.put(key + "_" + dataset, entry.getValue());
                    }
                }
            }
            pointDataJSON.put(dataset, newDataSetJSON);
        }
        // 取最后一个数据集的 rowData 长度（为空时取 1）
        int length = 1;
        // Example: a with 3 rows followed by b with 2 gives length 2, and a's third row is cut off
        // by the bound in the row merge; with no datasets, length stays 1.
        for (Map.Entry<String, Object> entry : pointDataJSON.entrySet()) {
            JSONObject pointData = (JSONObject) entry.getValue();
            JSONArray rowData = pointData.getJSONArray("rowData");
            length = rowData == null || rowData.isEmpty() ? 1 : rowData.size();
        }
        List<JSONObject> rowDataList = new ArrayList<>();
        List<JSONObject> indexMap = new ArrayList<>();
        // Pre-sized so index i exists for every row position; if no dataset has rows, this gives
        // one empty row.
        for (int i = 0; i < length; i++) {
            rowDataList.add(new JSONObject(true));
            indexMap.add(new JSONObject(true));
        }

        for (Map.Entry<String, Object> entry : pointDataJSON.entrySet()) {
            JSONObject pointData = (JSONObject) entry.getValue();
            for (Map.Entry<String, Object> inner : pointData.entrySet()) {
                String innerKey = inner.getKey();
                if (!"colData".equals(innerKey) && !"rowData".equals(innerKey)) {
                    finalPointDataJSON.getJSONObject(newDataSet).put(innerKey, inner.getValue());
                }
            }
            JSONArray rowData = pointData.getJSONArray("rowData");
            if (rowData != null && !rowData.isEmpty()) {
                for (int i = 0; i < rowData.size() && i < length; i++) {
                    // Rows at the same index are merged with putAll; each source row brings its
                    // own rowspanData key, so the merged row keeps the one from the last dataset
                    // with a row at i. Example: {x_a:1, rowspanData:{x_a:2}} then {y_b:3,
                    // rowspanData:{}} gives {x_a:1, y_b:3, rowspanData:{}}.
                    indexMap.get(i).putAll(rowData.getJSONObject(i));
                }
            }
        }
        for (int i = 0; i < indexMap.size(); i++) {
            rowDataList.set(i, indexMap.get(i));
        }
        for (JSONObject item : rowDataList) {
            for (String key : new ArrayList<>(item.keySet())) {
                if (!"rowspanData".equals(key)) {
                    // Every field of a merged row gets span 1, overriding any copied span, so the
                    // example row ends with rowspanData {x_a:1, y_b:1}; a row with no data stays
                    // {} and is never touched.
                    item.getJSONObject("rowspanData").put(key, 1);
                }
            }
        }
        JSONArray rowDataArr = new JSONArray();
        rowDataArr.addAll(rowDataList);
        finalPointDataJSON.getJSONObject(newDataSet).put("rowData", rowDataArr);
        return finalPointDataJSON;
    }

    /**
     * 处理单指数据集重复区域的数据集（重复区域内的复名数据点先进行合并处理）
     */
    public static JSONObject generateNewRepeatAreaDataJSON(JSONArray datasetList, String repeatAreaDataSet, JSONObject data) {
        JSONObject dataClone = ReportJsonUtils.<JSONObject>deepClone(data);
        Object repeatAreaDataObj = dataClone.get(repeatAreaDataSet);
        // A missing or non-array area becomes an empty array in the result.
        JSONArray repeatAreaData = repeatAreaDataObj instanceof JSONArray ? ReportJsonUtils.<JSONArray>deepClone((JSONArray) repeatAreaDataObj) : new JSONArray();
        JSONArray newRepeatAreaData = new JSONArray();
        for (int i = 0; i < repeatAreaData.size(); i++) {
            Object itemData = repeatAreaData.get(i);
            // Non-object items become an empty ordered object, so each position still yields an
            // item.
            JSONObject repeatAreaItemData = itemData instanceof JSONObject ? ReportJsonUtils.<JSONObject>deepClone((JSONObject) itemData) : new JSONObject(true);
            JSONObject finalPointDataJSON = generateAloneDataJons(datasetList, repeatAreaItemData);
            for (int d = 0; d < datasetList.size(); d++) {
                // Source keys go before putAll for the same reason as in generateNewDataJSON.
                repeatAreaItemData.remove(datasetList.getString(d));
            }
            repeatAreaItemData.putAll(finalPointDataJSON);
            newRepeatAreaData.add(repeatAreaItemData);
        }
        dataClone.put(repeatAreaDataSet, newRepeatAreaData);
        return dataClone;
    }

    /**
     * 处理双重重复区域的数据集（重复区域内的复名数据点先进行合并处理）
     */
    public static JSONObject generateNewRepeatAreaInRepeatAreaDataJSON(
            JSONArray datasetList, String firstDataSet, String nextDataSet, JSONObject data) {
        JSONObject dataClone = ReportJsonUtils.<JSONObject>deepClone(data);
        Object firstRepeatAreaDataObj = dataClone.get(firstDataSet);
        JSONArray firstRepeatAreaData = firstRepeatAreaDataObj instanceof JSONArray ? ReportJsonUtils.<JSONArray>deepClone((JSONArray) firstRepeatAreaDataObj) : new JSONArray();
        JSONArray newFirstData = new JSONArray();
        for (int i = 0; i < firstRepeatAreaData.size(); i++) {
            JSONObject firstItemData = firstRepeatAreaData.getJSONObject(i);
            JSONObject firstItemDataClone = ReportJsonUtils.<JSONObject>deepClone(firstItemData);
            Object nextRepeatAreaDataObj = firstItemData == null ? null : firstItemData.get(nextDataSet);
            // Only outer items whose inner area is a non-empty array are rebuilt; the rest are
            // kept as unchanged clones.
            if (nextRepeatAreaDataObj instanceof JSONArray && !((JSONArray) nextRepeatAreaDataObj).isEmpty()) {
                JSONArray nextRepeatAreaData = ReportJsonUtils.<JSONArray>deepClone((JSONArray) nextRepeatAreaDataObj);
                JSONArray newNextData = new JSONArray();
                for (int j = 0; j < nextRepeatAreaData.size(); j++) {
                    JSONObject itemData = nextRepeatAreaData.getJSONObject(j);
                    JSONObject repeatAreaItemData = ReportJsonUtils.<JSONObject>deepClone(itemData);
                    // Each inner item is merged the same way as a single-level repeat item.
                    JSONObject finalPointDataJSON = generateAloneDataJons(datasetList, repeatAreaItemData);
                    for (int d = 0; d < datasetList.size(); d++) {
                        repeatAreaItemData.remove(datasetList.getString(d));
                    }
                    repeatAreaItemData.putAll(finalPointDataJSON);
                    newNextData.add(repeatAreaItemData);
                }
                firstItemDataClone.put(nextDataSet, newNextData);
            }
            newFirstData.add(firstItemDataClone);
        }
        dataClone.put(firstDataSet, newFirstData);
        return dataClone;
    }
}
