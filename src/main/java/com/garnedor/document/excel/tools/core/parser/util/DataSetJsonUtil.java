/*
 * Resolves dotted path expressions such as "order.items.name" against nested data built from maps,
 * lists, JSON text and plain Java objects. getDataModelByExp splits the path and walks it one
 * segment at a time through getValueByKey, which looks into maps, searches lists and finally falls
 * back to reflection. String values met on the way become structures through dataToJson, which
 * tries a lenient ObjectMapper on the raw text, then on cleaned text, then through repeated
 * cleaning. Any missing step ends the walk with "" instead of null.
 */
package com.garnedor.document.excel.tools.core.parser.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class DataSetJsonUtil {

    /**
     * 根据表达式从字典数据中获取特定的值。
     * @param dataSet
     * @param exp
     * @param tailCut
     * @return
     */
    public static  Object getDataModelByExp(Map<String, Object> dataSet, Object exp, int tailCut) {
        // External entry: internalCall is false, so string values met along the path are parsed as
        // JSON.
        return getDataModelByExp(dataSet, exp, tailCut, false);
    }

    /**
     * 根据表达式从字典数据中获取特定的值。
     * @param dataSet
     * @param exp
     * @return
     */
    public static  Object getDataModelByExp(Map<String, Object> dataSet, Object exp) {
        return getDataModelByExp(dataSet, exp, 0);
    }

    /**
     * 根据表达式从字典数据中获取特定的值。
     * @param dataSet
     * @param exp
     * @param tailCut
     * @param internalCall 是否是内部递归调用
     * @return
     */
    public static  Object getDataModelByExp(Map<String, Object> dataSet, Object exp, int tailCut, boolean internalCall) {
        Object data = dataSet;
        if (exp == null) {
            return "";
        }

        String[] expArr;
        if (exp instanceof String[]) {
            expArr = (String[]) exp;
        } else if (exp instanceof String) {
            expArr = ((String) exp).split("\\.");
        } else {
            return "";
        }

        if (expArr.length > 0) {
            Object d = null;
            // Drops tailCut trailing segments: "order.items.name" with tailCut 1 walks only order
            // and items. tailCut is expected within 0..length; at the length or above the loop is
            // skipped and the whole dataSet is returned.
            int loopLength =  expArr.length - tailCut;//去除末尾的指定过滤器

            for (int i = 0; i < loopLength; i++) {
                if (data == null) {
                    return ""; // 如果 data 为 null，直接返回空字符串
                }

                d = getValueByKey(data, expArr[i]);
                if (d == null) {
                    return ""; // 如果获取的值为 null，直接返回空字符串
                }

                // 非内部调用时，字符串值尝试解析为JSON
                if(!internalCall) {
                    if (d instanceof String) {
                        Object jsonData = dataToJson(d);
                        // dataToJson hands back the same object when it cannot parse, so
                        // inequality means a real parse; the text "12" becomes the Integer 12, and
                        // the text "null" becomes null, which the check below turns into "".
                        if(!d.equals(jsonData)){
                            d = jsonData; // 否则用转换后的结果
                        }
                    }
                }

                // A one-item list stands for its item, so [{"x":1}] continues as {"x":1}; longer
                // lists stay and getValueByKey searches their items.
                if (d instanceof List && ((List<?>) d).size() == 1) {
                    d = ((List<?>) d).get(0); // 取出单一的值
                }
                if (d == null) {
                    return ""; // 如果获取的值为 null，直接返回空字符串
                }
                data = d;
            }
        }
        return (data != null) ? data : "";
    }

    /**
     * 根据key获取参数值
     * @param obj
     * @param key
     * @return
     */
    public static  Object getValueByKey(Object obj, String key) {
        if (obj == null || key == null) {
            return null; // 处理空值
        }
        try {
            if (obj instanceof String) {
                Object jsonData = dataToJson(obj);
                // A string that parses is searched as the parsed structure; one that does not
                // falls through to the reflection lookup below.
                if(!jsonData.equals(obj)){
                    return getValueByKey(jsonData,key);
                }
            }
            if (obj instanceof Map) {
                // containsKey is checked first, so a key mapped to null returns null instead of
                // searching deeper.
                if (((Map<?, ?>) obj).containsKey(key)) {
                    return ((Map<?, ?>) obj).get(key);
                } else {
                    // 不存在该key时，只在第一个值中继续查找
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                        // When the key is absent only the first entry's value is searched:
                        // {"wrap":{"id":5}} with key "id" gives 5. An empty map falls through to
                        // reflection.
                        return getValueByKey(entry.getValue(), key);
                    }
                }
            }

            // Items are searched in order and the first result HussarUtils.isNotEmpty accepts
            // wins; otherwise the last item's result is returned, null for an empty list, and
            // reflection is not tried.
            if (obj instanceof List) {//若属性获取失败对于List类型可能key是数组标记
                try {
                    Object res = null;
                    for(Object item : (List<?>) obj){
                        res = getValueByKey(item,key);
                        if(HussarUtils.isNotEmpty(res)){
                            break;
                        }
                    }
                    return res;
                } catch (NumberFormatException ignored) {
                }
            }
            // 尝试通过反射获取类属性值
            try {
                // 首先尝试直接访问字段
                Field field = obj.getClass().getDeclaredField(key);
                field.setAccessible(true); // 允许访问私有字段
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // 如果字段不存在，尝试访问getter方法
                try {
                    // Getter fallback: key "name" looks up a public no-argument getName, which may
                    // be inherited.
                    String getterName = "get" + key.substring(0, 1).toUpperCase() + key.substring(1);
                    Method getterMethod = obj.getClass().getMethod(getterName);
                    return getterMethod.invoke(obj);
                } catch (Exception ex) {
                    // getter方法不可用时返回null
                }
            } catch (IllegalAccessException e) {
                return null;
            }
            return null;

        } catch (Exception e) {
            System.err.println("获取键值失败 - key: " + key + ", 错误: " + e.getMessage());
            return null;
        }
    }

    /**
     * 转json
     * @param d
     * @return
     */
    public static Object dataToJson(Object d) {
        // 1. 检查输入是否为null
        if (d == null) {
            return null;
        }
        // 2. 检查输入是否为String类型
        if (!(d instanceof String)) {
            // Non-strings come back as the same object, so callers can tell by equality that
            // nothing was parsed.
            return d;
        }
        String jsonString = (String) d;
        // 3. 检查字符串是否为空
        if (jsonString.trim().isEmpty()) {
            return d;
        }
        // 4. 尝试解析JSON
        ObjectMapper mapper = createObjectMapper();
        try {
            // 首先尝试直接解析
            return mapper.readValue(jsonString, Object.class);
        } catch (JsonProcessingException e1) {
            try {
                // 清理特殊字符后再解析
                String cleanedJson = cleanJsonString(jsonString);
                // Second try on unescaped text: input whose quotes are still backslash-escaped,
                // like {\"a\":1}, becomes {"a":1} and parses as a map.
                return mapper.readValue(cleanedJson, Object.class);
            } catch (JsonProcessingException e2) {
                // 尝试处理更深层的转义
                try {
                    return handleDeeplyEscapedJson(jsonString, mapper);
                } catch (Exception e3) {
                    // 记录详细错误信息后返回原始字符串
                    System.err.println("JSON解析失败，保持原始字符串。输入: " +
                            (jsonString.length() > 100 ? jsonString.substring(0, 100) + "..." : jsonString));
                    System.err.println("解析错误: " + e3.getMessage());
                    // Returning the original object lets callers see by equality that parsing
                    // failed.
                    return d;
                }
            }
        }
    }

    /**
     * 清理JSON字符串
     * @param jsonString
     * @return
     */
    public static String cleanJsonString(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        // 1. 去除前后空白字符
        String cleaned = jsonString.trim();
        // 2. 处理前后引号
        if (cleaned.startsWith("\"") && cleaned.endsWith("\"")) {
            // Removes one pair of surrounding double quotes, as around a JSON string literal that
            // holds JSON.
            cleaned = cleaned.substring(1, cleaned.length() - 1);
        }
        // 3. 处理转义字符
        cleaned = cleaned.replace("\\\"", "\"")
                .replace("\\\\", "\\")
                .replace("\\n", "\n")
                .replace("\\r", "\r")
                .replace("\\t", "\t")
                .replace("\\/", "/");
        return cleaned;
    }

    /**
     * 处理深层转义的JSON
     * @param jsonString
     * @param mapper
     * @return
     */
    public static  Object handleDeeplyEscapedJson(String jsonString, ObjectMapper mapper) throws Exception {
        String current = jsonString;
        // Each round parses and, on failure, cleans once more; it stops with the parse error as
        // soon as cleaning changes nothing.
        int maxAttempts = 3; // 最大尝试次数
        for (int i = 0; i < maxAttempts; i++) {
            try {
                return mapper.readValue(current, Object.class);
            } catch (JsonProcessingException e) {
                String cleaned = cleanJsonString(current);
                if (cleaned.equals(current)) {
                    throw e; // 如果清理后没有变化，抛出异常
                }
                current = cleaned;
            }
        }
        // After three failed rounds the thrice-cleaned text is returned unparsed as a String,
        // which dataToJson passes on as its result.
        return current;
    }

    public static  ObjectMapper createObjectMapper() {
        // Lenient settings let text such as {a:'x',} with single quotes, bare names, comments,
        // trailing commas or raw control characters parse.
        ObjectMapper mapper = new ObjectMapper();
        // 配置反序列化特性
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        mapper.configure(JsonParser.Feature.ALLOW_TRAILING_COMMA, true);
        return mapper;
    }
}
