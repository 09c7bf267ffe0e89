/*
 * Deep-copies and merges fastjson JSON structures. merge starts each result row from the second
 * array's row at that index, or from that array's blank template past its end. It then overlays
 * the first array's row, or only fills missing keys from that array's blank template. Templates
 * come from generateTemplate, and rows are copied by the recursive copyJsonObject and
 * copyJsonArray pair, which log and skip entries whose copy throws. safeDeepCopy and
 * deepCopyJSONobject instead copy whole objects by a serialization round trip through Jackson or
 * Gson.
 */
package com.garnedor.document.data.build.binddata.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garnedor.document.data.build.binddata.attr.TextBindAttrs;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonArrayMergerUtil {

    private static Logger logger = LoggerFactory.getLogger(JsonArrayMergerUtil.class);

    /**
     * Shared mapper for safeDeepCopy, set not to fail on unknown properties, invalid subtypes,
     * empty beans or self references, and to read empty arrays or strings as null objects.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(SerializationFeature.FAIL_ON_SELF_REFERENCES, false)
            .configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true)
            .configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);

    /**
     * 安全地复制JSONArray
     */
    private static JSONArray copyJsonArray(JSONArray source) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < source.size(); i++) {
            try {
                Object item = source.get(i);
                // Nested objects are deep-copied through copyJsonObject; any other element, nested
                // arrays included, is added as the same reference.
                if (item instanceof JSONObject) {
                    JSONObject newItem = new JSONObject();
                    copyJsonObject(newItem, (JSONObject) item);
                    result.add(newItem);
                } else {
                    // 基本类型直接添加
                    result.add(item);
                }
            } catch (Exception e){
                logger.error(TextBindAttrs.default_(""), e);
            }
        }
        return result;
    }

    /**
     * 合并两个JSONArray，确保每个JSONObject包含A和B数组所有键的并集。
     * 
     * @param arrayA 第一个JSONArray
     * @param arrayB 第二个JSONArray
     * @return 合并后的JSONArray
     */
    public static JSONArray merge(JSONArray arrayA, JSONArray arrayB) {
        JSONArray mergedArray = new JSONArray();

        // 确定最大长度
        int maxLength = Math.max(arrayA.size(), arrayB.size());

        // 生成模板JSONObject
        JSONObject templateA = generateTemplate(arrayA);
        JSONObject templateB = generateTemplate(arrayB);

        for (int i = 0; i < maxLength; i++) {
            JSONObject mergedObject = new JSONObject();

            // 处理arrayB的元素（作为基准）
            if (i < arrayB.size()) {
                // The second array's row is written first, so on shared keys the first array's
                // row, copied next, wins.
                copyJsonObject(mergedObject, arrayB.getJSONObject(i));
            } else {
                copyJsonObject(mergedObject, templateB);
            }

            // 处理arrayA的元素
            if (i < arrayA.size()) {
                copyJsonObject(mergedObject, arrayA.getJSONObject(i));
            } else {
                // 模板只补充arrayB元素中没有的键
                JSONObject filledTemplateA = new JSONObject();
                // Past the first array's end only keys missing from the row are filled, and a
                // fresh template copy per row keeps rows from sharing nested arrays. Example:
                // A=[{x:1}] and B=[{y:2},{y:3}] give [{y:2,x:1},{y:3,x:""}].
                copyJsonObject(filledTemplateA, templateA);
                filledTemplateA.forEach(mergedObject::putIfAbsent);
            }

            mergedArray.add(mergedObject);
        }

        return mergedArray;
    }

    /**
     * 从JSONArray生成模板JSONObject
     * 
     * @param jsonArray 输入的JSONArray
     * @return 模板JSONObject
     */
    private static JSONObject generateTemplate(JSONArray jsonArray) {
        JSONObject template = new JSONObject();

        if (jsonArray.isEmpty()) {
            return template;
        }

        // 因为数组内对象是一样的，所以直接取第一个元素
        try {
            // Only the first element's keys shape the template, so keys that appear only in later
            // elements are left out; objects become empty strings like scalars. On an exception
            // the keys gathered so far are returned.
            JSONObject firstObject = jsonArray.getJSONObject(0);

            for (String key : firstObject.keySet()) {
                Object value = firstObject.get(key);

                if (value instanceof JSONArray) {
                    // 处理嵌套数组
                    JSONArray arrayValue = (JSONArray) value;
                    template.put(key, generateArrayTemplate(arrayValue));
                } else {
                    // 其他类型设为空字符串
                    template.put(key, "");
                }
            }
        } catch (Exception e){
            logger.error(TextBindAttrs.default_(""), e);
        }

        return template;
    }

    /**
     * The object is written to JSON text, parsed by a new Gson instance, and Gson's output is
     * reparsed by fastjson, so the copy shares no references with the input.
     */
    public static JSONObject deepCopyJSONobject(JSONObject jsonObject){
        String jsonString = jsonObject.toString();
        Gson gson = new Gson();
        JsonObject parsedObject = gson.fromJson(jsonString, JsonObject.class);
        return JSONObject.parseObject(gson.toJson(parsedObject));
    }

    /**
     * 为嵌套的JSONArray生成模板
     * 
     * @param jsonArray 嵌套的JSONArray
     * @return 模板JSONArray
     */
    private static JSONArray generateArrayTemplate(JSONArray jsonArray) {
        JSONArray templateArray = new JSONArray();

        if (jsonArray.isEmpty()) {
            return templateArray;
        }

        try {
            Object firstElement = jsonArray.get(0);
            // The template array holds one entry: an object template built from the first element
            // when it is a JSONObject, else an empty string.
            if (firstElement instanceof JSONObject) {
                JSONArray temp = new JSONArray();
                temp.add(firstElement);
                // 为数组中的对象创建常规模板
                JSONObject objectTemplate = generateTemplate(temp);
                templateArray.add(objectTemplate);
            } else {
                // 对于简单类型数组，添加空字符串模板
                templateArray.add("");
            }
        } catch (Exception e){
            logger.error(TextBindAttrs.default_(""), e);
        }
        return templateArray;
    }

    /**
     * 复制JSONObject的内容到目标JSONObject
     * 
     * @param target 目标JSONObject
     * @param source 源JSONObject
     */
    private static void copyJsonObject(JSONObject target, JSONObject source) {
        for (String key : source.keySet()) {
            try {
                Object value = source.get(key);

                if (value instanceof JSONObject) {
                    // 递归处理嵌套的JSONObject
                    JSONObject nestedTarget = new JSONObject();
                    copyJsonObject(nestedTarget, (JSONObject) value);
                    target.put(key, nestedTarget);
                } else if (value instanceof JSONArray) {
                    // 处理嵌套的JSONArray
                    JSONArray nestedArray = copyJsonArray((JSONArray) value);
                    target.put(key, nestedArray);
                } else {
                    // 基本类型可以直接复制
                    target.put(key, value);
                }
            } catch (Exception e){
                logger.error(TextBindAttrs.default_(""), e);
            }
        }
    }

    /**
     * 安全的深度复制JSONObject
     */
    public static JSONObject safeDeepCopy(JSONObject original) {
        if (Objects.isNull(original)) {
            return new JSONObject();
        }

        try {
            // 先序列化再反序列化，避免循环引用问题
            String jsonString = objectMapper.writeValueAsString(original);
            JsonNode tempNode = objectMapper.readTree(jsonString);
            // 再序列化，去除可能的循环引用
            String cleanJsonString = objectMapper.writeValueAsString(tempNode);
            return JSONObject.parseObject(cleanJsonString);
        } catch (JsonProcessingException e) {
            // On a Jackson failure the object's fastjson text is reparsed instead; any other
            // exception is logged and ends in the empty object below.
            logger.error(TextBindAttrs.default_(""), e.getMessage());
            // 如果序列化失败，尝试简单的复制
            return JSONObject.parseObject(original.toString());
        } catch (Exception e){
            logger.error(TextBindAttrs.default_(""), e.getMessage());
        }
        return new JSONObject();
    }
}
