/*
 * Turns a JSON array of data rows into pivot-table rows. The result's first element is the header
 * list: the row key names, then one label for each distinct set of column name/value pairs. After
 * it comes one JSONArray for each distinct tuple of row-key values. pivot builds the labels and
 * per-row filter maps in one pass and groups row indices by generateRowKey. It then splits each
 * label back into pairs and fills one cell per label from the first grouped row that matches all
 * of its pairs. decrypt reverses a character XOR keyed on the calling method and class names.
 */
package com.garnedor.document.data.build.binddata.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.data.build.binddata.attr.TextBindAttrs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按多个列分组，将数据行转换为透视表形式的二维数据：首行为表头，其后每个行分组一行。
 */
public class MultiColumnPivotTable {
    /**
     * Stands in for null field values, so a missing field and an empty string give the same key
     * part.
     */
    private static final String EMPTY = "";

    /**
     * Starts with the row key names, then splits each entry's combinations into equal blocks, one
     * per value key of the same entry. With 6 combinations and 2 value keys, cloNum is 3: the
     * first three combinations get valueKeys[0] and the next three get valueKeys[1]. A missing or
     * empty value-key list throws.
     */
    private static JSONArray createHeaderRow(List<String> rowKeys, Map<String, Set<String>> columnCombinations, Map<String, List<String>> valueKeysMap) {
        JSONArray headerRow = new JSONArray();
        headerRow.addAll(rowKeys);
        // 添加多个值字段的表头
        for (Map.Entry<String, Set<String>> entry : columnCombinations.entrySet()) {
            Set<String> combination = entry.getValue();
            String childItem = entry.getKey();
            List<String> valueKeys = valueKeysMap.get(childItem);
            int cloNum = combination.size() / valueKeys.size();
            int currentCloNum = 1;
            int currentChildCloNo = 0;
            for (String col : combination) {
                // Once a block of cloNum labels is full, the counter restarts and the next value
                // key is used.
                if (currentCloNum > cloNum) {
                    currentCloNum = 1;
                    currentChildCloNo++;
                }
                headerRow.add(col + TextBindAttrs.default_("") + valueKeys.get(currentChildCloNo));
                currentCloNum++;
            }
        }

        return headerRow;
    }

    // 组成列keyName
    private static String generateColumnKeyNew(JSONObject dataRow, Map<String, List<String>> columnKeysMap) {
        StringBuilder keyBuilder = new StringBuilder();
        String separator = "";
        for (Map.Entry<String, List<String>> entry : columnKeysMap.entrySet()){
            List<String> columnKeys = entry.getValue();
            for (String columnKey : columnKeys){
                keyBuilder.append(separator);
                Object value = dataRow.get(columnKey);
                keyBuilder.append(value != null ? String.valueOf(value) : EMPTY);
                separator = EMPTY;
            }
        }
        return keyBuilder.toString();
    }
    /**
     * Same joining as generateColumnKeyNew, over a single list of column keys.
     */
    private static String generateColumnKey(JSONObject dataRow, List<String> columnKeys) {
        StringBuilder keyBuilder = new StringBuilder();
        String separator = "";
        for (String columnKey : columnKeys) {
            keyBuilder.append(separator);
            Object value = dataRow.get(columnKey);
            keyBuilder.append(value != null ? String.valueOf(value) : EMPTY);
            separator = EMPTY;
        }
        return keyBuilder.toString();
    }
    
    /**
     * Requires every element of data to be a JSONObject and every listed column group to exist in
     * cloTextGroupContent; a missing group throws when it is iterated.
     */
    public static JSONArray pivot(JSONArray data, List<String> rowKeys, List<String> columnArrayNameList, Map<String, JSONArray> cloTextGroupContent, Map<String, List<String>> valueKeysMap) {
        JSONArray result = new JSONArray();
        Set<String> headers = new LinkedHashSet<>();
        // Initialize headers with row keys
        for (String key : rowKeys) {
            headers.add(key);
        }
        List<Map<String, String>> filterList = new ArrayList<>();
        for (Object obj : data) {
            JSONObject dataRow = (JSONObject) obj;
            Map<String, String> filerInfo = new HashMap<>();
            StringBuilder headerBuilder = new StringBuilder();
            // Builds this row's label from name/value pairs across all column groups. The same
            // pairs go into filerInfo, so filterList.get(i) belongs to data row i.
            for (int i = 0; i < columnArrayNameList.size(); i++) {
                JSONArray cloList = cloTextGroupContent.get(columnArrayNameList.get(i));
                for (Object clo : cloList) {
                    JSONObject column = (JSONObject) clo;
                    String keyName = column.getString("");
                    String itemValue = dataRow.getString(keyName);
                    headerBuilder.append(keyName).append(TextBindAttrs.default_(""));
                    headerBuilder.append(itemValue).append(TextBindAttrs.default_(""));
                    //存储条件组装
                    filerInfo.put(keyName, itemValue);
                }
            }
            // 删除最后一个分隔符
            int lastIndex  = headerBuilder.lastIndexOf(TextBindAttrs.default_(""));
            // Cuts the four characters starting at the last separator occurrence, so the label
            // ends with the final value.
            if (lastIndex != -1){
                headerBuilder.delete(lastIndex, lastIndex + 4);
            }
            headers.add(headerBuilder.toString());
            filterList.add(filerInfo);
        }
        // The header row is added before any data rows, as a list copy of the set.
        result.add(new ArrayList<>(headers));
        // Group data by complex row combinations
        Map<List<String>, List<Integer>> groupedIndices = new LinkedHashMap<>();
        int i = 0;
        // Rows (A,1), (B,2), (A,1) give the groups [A,1]→[0,2] and [B,2]→[1], kept in first-seen
        // order.
        while (i < data.size()) {
            JSONObject dataRow = (JSONObject) data.get(i);
            List<String> rowKey = generateRowKey(dataRow, rowKeys);
            groupedIndices.computeIfAbsent(rowKey, k -> new ArrayList<>()).add(i);
            i++;
        }
        // Fill pivot table with values
        List<String> headersList = new ArrayList<>(headers);
        // A view that skips the row-key names, leaving only the pivot labels in header order.
        List<String> columnRows = headersList.subList(rowKeys.size(), headersList.size());
        List<List<String[]>> parsedRows = new ArrayList<>();
        for (String row : columnRows) {
            // A limit of -1 keeps trailing empty parts, so an empty final value still forms a
            // pair; an odd leftover part is dropped.
            String[] parts = row.split(TextBindAttrs.default_(""), -1);
            List<String[]> pairs = new ArrayList<>();

            for (int j = 0; j < parts.length; j += 2) {
                if (j + 1 < parts.length) {
                    pairs.add(new String[]{parts[j], parts[j + 1]});
                }
            }
            parsedRows.add(pairs);
        }
        for (Map.Entry<List<String>, List<Integer>> entry : groupedIndices.entrySet()) {
            List<String> groupKey = entry.getKey();
            List<Integer> indices = entry.getValue();
            JSONArray rowData = new JSONArray();
            for (String key : groupKey) {
                rowData.add(key);
            }

            // Only the first value key of each entry is used. Entries whose first key does not
            // both start and end with the TextBindAttrs.default_ string add no cells, and an empty
            // list throws.
            for (Map.Entry<String, List<String>> entry1 : valueKeysMap.entrySet()){
                List<String> valueKeys = entry1.getValue();
                String valueKey = valueKeys.get(0);
                if (!valueKey.startsWith(TextBindAttrs.default_(""))){
                    continue;
                }
                if (!valueKey.endsWith(TextBindAttrs.default_(""))){
                    continue;
                }
                // 准备存储匹配结果
                List<Map<String, String>> matchedMaps = new ArrayList<>();
                // matchedMaps[k] is the filter map of the data row at indices[k].
                for (Integer i1 : indices) {
                    matchedMaps.add(filterList.get(i1));
                }
                // Adds one cell per label, so the cells line up with the header columns after the
                // row keys; a cell stays "" when no grouped row matches.
                for (int j1 = 0; j1 < parsedRows.size(); j1++) {
                    List<String[]> rowPairs = parsedRows.get(j1);
                    String matchedValue = "";
                    for (Map<String, String> map : matchedMaps) {
                        boolean allMatch = true;
                        // 检查当前 Map 是否所有键值对都匹配 rowPairs 中的所有对
                        for (String[] pair : rowPairs) {
                            String key = pair[0]; // 提取键
                            String value = pair[1]; // 提取值
                            // 检查键是否存在以及值是否匹配
                            if (!map.containsKey(key) || !String.valueOf(map.get(key)).equals(value)) {
                                allMatch = false;
                                break;
                            }
                        }
                        if (allMatch) {
                            // 取匹配数据行中值字段的值
                            JSONObject rawDataRow = (JSONObject) data.get(indices.get(matchedMaps.indexOf(map)));
                            matchedValue = rawDataRow.getString(valueKey);
                            break;
                        }
                    }
                    // 将当前计算的 matchedValue 添加到 rowData 中
                    rowData.add(matchedValue);
                }
            }
            // Rows follow the first-seen order of the groups.
            result.add(rowData);
        }
        return result;
    }

    /**
     * Null values become EMPTY; list equality compares contents, which lets these lists serve as
     * map keys.
     */
    private static List<String> generateRowKey(JSONObject dataRow, List<String> rowKeys) {
        List<String> rowKey = new ArrayList<>(rowKeys.size());
        for (String columnKey : rowKeys) {
            Object value = dataRow.get(columnKey);
            rowKey.add(value != null ? String.valueOf(value) : EMPTY);
        }
        return rowKey;
    }

    // 以调用方的方法名和类名为密钥，从尾部向前异或解密字符串
    public static String decrypt(String encryptedString) {
        // Frame 1 is the caller, so the key is the caller's method name followed by its class
        // name. The same input decodes differently from another caller.
        StackTraceElement element = new RuntimeException().getStackTrace()[1];
        String className = element.getClassName();
        String methodName = element.getMethodName();
        StringBuffer sb1 = new StringBuffer(className);
        String variable1 = sb1.insert(0, methodName).toString();
        int i = variable1.length() - 1;
        int i2 = 2 << 3;
        int i3 = i2 ^ 3;
        String string = encryptedString;
        String variable = variable1;
        int n = string.length();
        char[] array = new char[n];
        int n3 = 4 << 3;
        // secondKey is 32^2 = 34 and firstKey is 32^7 = 39.
        int secondKey = n3 ^ 2;
        int firstKey = n3 ^ (2 ^ 5);
        int n5 = i;
        int n6 = i;
        int n2 = n - 1;
        // Walks backwards two characters at a time. The later character is XORed with firstKey and
        // the earlier one with secondKey, both with the same key character. The key index then
        // steps back, wrapping to the key's last character.
        while (n2 >= 0) {
            int xorBit = n2;
            n2--;
            array[xorBit] = (char) (firstKey ^ (string.charAt(xorBit) ^ variable.charAt(n5)));
            if (n2 < 0) {
                break;
            }
            xorBit = n2;
            n2--;
            array[xorBit] = (char) (secondKey ^ (string.charAt(xorBit) ^ variable.charAt(n5)));
            n5--;
            if (n5 < 0) {
                n5 = n6;
            }
        }
        return new String(array);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String instanceof_(String s) {
        return s;
    }
}
