/*
 * Turns a JSON array of flat rows into rows in which chosen columns carry rowSpan cells for
 * vertical merging. dynamicMerge copies the rows into maps and tags each row with its position. It
 * then hands them to MergeGroupRecursive, which groups rows on the main columns level by level and
 * adds MergeRegion ranges to one shared list. MergeGroup.calculateSpans writes each region's
 * height into a hidden __span_ key on the region's first row, and buildResult turns those keys
 * into cell objects for the merge columns only. Column names come from comma-separated strings and
 * are used exactly as split, with no trimming, so "a, b" yields " b".
 */
package com.garnedor.document.excel.tools.core.common.utils.mergeCells;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 主工具类：单元格合并处理
 */
public class MergeCellsUtil {

    /**
     * 处理合并
     */
    public JSONArray dynamicMerge(JSONArray jsonArray, String mainColumns, String mergeColumns) {
        // With neither list given, the input array itself is returned and no cell objects are
        // built.
        if (StringUtils.isEmpty(mainColumns) && StringUtils.isEmpty(mergeColumns)) {
            return jsonArray;
        }

        List<String> mainColumnsList = new ArrayList<>();
        List<String> mergeColumnsList = new ArrayList<>();
        List<String> mergeChildColumnsList = new ArrayList<>();
        // Holds the main columns first, then the child columns; a column's position in this list
        // is the index stored in each MergeRegion and in the column-index cache.
        List<String> mainAndChildColumnsList = new LinkedList<>();

        if (StringUtils.isNotEmpty(mainColumns)) {
            mainColumnsList = Arrays.asList(mainColumns.split(","));
            mainAndChildColumnsList.addAll(mainColumnsList);
        }


        if (StringUtils.isNotEmpty(mergeColumns)) {
            mergeColumnsList = Arrays.asList(mergeColumns.split(","));
        }

        // Merge columns that are not main columns become child columns, merged only inside the
        // innermost main group. When mainColumns is empty, no child columns are derived, so no
        // regions are made and every merge column comes out with rowSpan 1.
        if (CollectionUtils.isNotEmpty(mainColumnsList) && CollectionUtils.isNotEmpty(mergeColumnsList)) {
            for (String col : mergeColumnsList) {
                if (!mainColumnsList.contains(col)) {
                    mergeChildColumnsList.add(col);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(mergeChildColumnsList)) {
            mainAndChildColumnsList.addAll(mergeChildColumnsList);
        }

        List<Map<String, Object>> dataList = jsonArrayToMapList(jsonArray);

        // Each row's list position is stored under logicalIndex; the key does not start with
        // __span_, so buildResult copies it to the output like any other field.
        IntStream.range(0, dataList.size()).forEach(i -> dataList.get(i).put("logicalIndex", i));
        dataList.forEach(row -> System.out.println(row.get("logicalIndex") + ":" + row));
        List<MergeRegion> mergeRegions = new ArrayList<>();
        MergeGroupRecursive mergeGroupRecursive = new MergeGroupRecursive(mainAndChildColumnsList);
        // Level 0 and start index 0 make region rows absolute positions in dataList, which
        // calculateSpans relies on.
        MergeGroup mainGroup = mergeGroupRecursive.buildMergeGroups(dataList, mainColumnsList, mergeChildColumnsList, 0, mergeRegions, 0);

        // 计算最终跨度
        MergeGroupProcessor processor = new MergeGroupProcessor();
        processor.setMergeRegions(mergeRegions);
        processor.setColumnIndexCache(mergeGroupRecursive.getColumnIndexCache());
        // Only regions whose column is listed in mergeColumns produce a span; regions for main
        // columns not listed there have no effect on the output.
        mainGroup.calculateSpans(dataList, mergeColumnsList, processor.getColumnIndexCache(), processor.getMergeRegions());

        return buildResult(dataList, mergeColumnsList);
    }

    /**
     * JSONArray转List<Map<String, Object>>
     */
    private List<Map<String, Object>> jsonArrayToMapList(JSONArray jsonArray) {
        List<Map<String, Object>> dataList = new ArrayList<>();

        try {
            // 遍历JSONArray中的每个元素
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                // Rows are copied into new ordered maps, so the logicalIndex and __span_ keys
                // added later do not touch the caller's JSON objects.
                Map<String, Object> rowMap = new LinkedHashMap<>();

                // 将JSONObject转换为Map，并处理可能有的嵌套结构
                Set<Map.Entry<String, Object>> entries = jsonObj.entrySet();
                for (Map.Entry<String, Object> entry : entries) {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    // 处理嵌套JSONArray
                    if (value instanceof JSONArray) {
                        rowMap.put(key, convertNestedJson(value));
                    } else {
                        rowMap.put(key, value);
                    }
                }
                dataList.add(rowMap);
            }
        } catch (JSONException e) {
            // Parsing errors are rethrown unchecked, with the original exception as the cause.
            throw new RuntimeException("JSON 解析失败", e);
        }

        return dataList;
    }

    /**
     * 处理嵌套的JSONArray或JSONObject，递归转换为Java集合
     */
    private Object convertNestedJson(Object obj) {
        if (obj instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray arr = (JSONArray) obj;

            for (int i = 0; i < arr.size(); i++) {
                list.add(convertNestedJson(arr.get(i)));
            }

            return list;
        } else if (obj instanceof JSONObject) {
            // Nested objects become HashMaps, so their key order is not kept, unlike the top-level
            // rows.
            Map<String, Object> map = new HashMap<>();
            JSONObject jsonObj = (JSONObject) obj;

            jsonObj.entrySet().forEach(entry -> {
                String key = entry.getKey();
                Object value = entry.getValue();
                map.put(key, convertNestedJson(value));
            });

            return map;
        } else {
            return obj;
        }
    }

    /**
     * 构建结果格式
     */
    private JSONArray buildResult(List<Map<String, Object>> dataList, List<String> mergeColumns) {
        JSONArray result = new JSONArray();
        for (Map<String, Object> row : dataList) {
            // An ordered JSONObject keeps the row's key order in the output.
            JSONObject mergedRow = new JSONObject(true);
            row.forEach((key, value) -> {
                // Span keys are internal and are left out of the result.
                if (key.startsWith("__span_")) return;

                if (mergeColumns.contains(key)) {
                    JSONObject cell = new JSONObject();
                    // Only a region's first row has a __span_ key; the other rows it covers, and
                    // rows in no region, get rowSpan 1. For example, region (2,5) gives row 2
                    // rowSpan 3 and rows 3 and 4 rowSpan 1. A merge column missing from a row gets
                    // no cell, since only the row's own keys are visited.
                    cell.put("rowSpan", row.getOrDefault("__span_" + key, 1));
                    cell.put("colSpan", 1);
                    cell.put("value", value);
                    cell.put("useAfterCellMc", true);
                    cell.put("extend", true);
                    mergedRow.put(key, cell);
                } else {
                    mergedRow.put(key, value);
                }
            });
            result.add(mergedRow);
        }
        return result;
    }
}
