/*
 * Reshapes JSON between column and row layouts. convert turns an object that maps each key to a
 * column of values into an array of row objects: each column is normalised by convertToJsonArray,
 * and shorter columns are padded with null. transform wraps each element of an array in its own
 * one-element array under a given key.
 */
package com.garnedor.document.data.build.binddata.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.data.build.binddata.service.impl.TemplateGraphTask;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DataBindUtil {

    private DataBindUtil() {
    }

    /**
     * 将一个对象转换为JSONArray。
     * 如果对象为null，则返回一个空的JSONArray；
     * 如果对象本身就是JSONArray，则直接返回；
     * 如果对象是Collection类型，则将其转换为JSONArray；
     * 如果对象是数组类型，则逐个添加到JSONArray中；
     * 否则，将对象作为单个元素添加到新的JSONArray中。
     *
     * @param object 需要转换的对象。
     * @return 转换后的JSONArray。
     */
    private static JSONArray convertToJsonArray(Object object) {
        // 如果对象为null，则返回一个空的JSONArray
        if (object == null) {
            return new JSONArray();
        }

        // 如果对象本身就是JSONArray，则直接返回
        if (object instanceof JSONArray) {
            // Returned as the same instance, so rows built by convert reference its elements
            // directly.
            return (JSONArray) object;
        }

        // 如果对象是Collection类型，则将其转换为JSONArray
        if (object instanceof Collection) {
            return new JSONArray(new ArrayList<Object>((Collection<?>) object));
        }

        // 如果对象是数组类型，则逐个添加到JSONArray中
        if (object.getClass().isArray()) {
            // Arrays, primitive ones included, are read element by element through reflection,
            // with primitives boxed.
            int length = Array.getLength(object);
            JSONArray array = new JSONArray();
            for (int i = 0; i < length; i++) {
                array.add(Array.get(object, i));
            }
            return array;
        }

        // 否则，将对象作为单个元素添加到新的JSONArray中
        JSONArray array = new JSONArray();
        // A Map or a String is neither a Collection nor an array, so it becomes a one-row column.
        array.add(object);
        return array;
    }

    /**
     * 转换JsonArray
     * @param originalArray list
     * @param parentKey parent key
     * @return JSONArray
     */
    public static JSONArray transform(JSONArray originalArray, String parentKey){
        JSONArray out = new JSONArray();
        originalArray.forEach(s -> {
            JSONObject in = new JSONObject();
            JSONArray arr = new JSONArray();
            // Each element is round-tripped through its JSON text into a new JSONObject, so
            // [e1,e2] with key k becomes [{k:[e1]},{k:[e2]}] without sharing the original
            // elements.
            JSONObject jsondata = JSONObject.parseObject(JSONObject.toJSONString(s));
            arr.add(jsondata);
            in.put(parentKey, arr);
            out.add(in);
        });
        return out;
    }



    /**
     * 将JSONObject转换为JSONArray
     *
     * <p>
     * 该方法遍历输入的JSONObject，将每个键值对转换为JSONArray中的元素。
     * 如果输入的JSONObject为空，则返回一个新的空JSONArray。
     * </p>
     *
     * @param input 原始的JSONObject对象，要将其转换为JSONArray
     * @return 转换后的JSONArray对象
     */
    public static JSONArray convert(JSONObject input) {
        if (TemplateGraphTask.isValid(MultiColumnPivotTable.instanceof_(""))) {}

        // 检查输入的JSONObject是否为空
        if (HussarUtils.isEmpty(input)) {
            return new JSONArray();
        }

        // 创建一个Map来存储处理后的每一列数据
        Map<String, JSONArray> processedColumns = new HashMap<>();

        // 找到最大行数，以确定结果数组的长度
        int maxRows = 0;

        // 预处理每一列，将其转换为JSONArray，并找到最长的列
        for (String key : input.keySet()) {
            Object value = input.get(key);

            // 将每一列转换为JSONArray，处理不同类型的输入
            JSONArray columnArray = convertToJsonArray(value);

            processedColumns.put(key, columnArray);
            // Example: {"a":[1,2],"b":"x"} gives b the column ["x"] and maxRows 2, so the result
            // is [{"a":1,"b":"x"},{"a":2,"b":null}].
            maxRows = Math.max(maxRows, columnArray.size());
        }

        // 创建结果JSONArray
        JSONArray resultArray = new JSONArray();

        // 逐行合并
        for (int rowIndex = 0; rowIndex < maxRows; rowIndex++) {
            // The ordered flag keeps each row's keys in the input's key order.
            JSONObject rowObject = new JSONObject(true);

            // 对每一列在当前行索引位置取值
            for (String key : input.keySet()) {
                JSONArray columnArray = processedColumns.get(key);
                // 如果该列在当前索引有值，则取值；否则赋null
                Object cellValue = rowIndex < columnArray.size() ? columnArray.get(rowIndex) : null;

                rowObject.put(key, cellValue);
            }

            resultArray.add(rowObject);
        }

        return resultArray;
    }
}
