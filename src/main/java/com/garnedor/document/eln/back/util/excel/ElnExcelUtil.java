/*
 * Converts strings that hold JSON into Java object trees, and walks nested maps, lists and plain
 * objects along a key path. dataToJson first tries a lenient ObjectMapper, then cleanJsonString,
 * then handleDeeplyEscapedJson, and returns its input unchanged if all of them fail.
 * getDataModelByExp splits an expression into keys and calls getValueByKey for each one. Between
 * steps it parses string values and unwraps single-element lists. getValueByKey resolves one key
 * against a map, a list, a field or an accessor method. A lookup that finds nothing gives an empty
 * string at the expression level and null at the key level.
 */
package com.garnedor.document.eln.back.util.excel;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ElnExcelUtil {

    /**
     * Non-string input and blank strings come back as given, so callers may pass data that is
     * already parsed.
     */
    public static Object dataToJson(Object data) {
        if (data == null) {
            return null;
        }
        
        if (!(data instanceof String)) {
            return data;
        }
        
        String jsonString = (String) data;
        if (jsonString.trim().isEmpty()) {
            return data;
        }
        
        // 创建ObjectMapper并配置以忽略未知属性和更宽容的解析
        ObjectMapper objectMapper = createObjectMapper();
        
        // 首先尝试直接解析
        try {
            // Reading into Object.class gives maps, lists, strings, numbers, booleans or null. For
            // example, the text "123" comes back as Integer 123, so numeric text never stays a
            // String.
            return objectMapper.readValue(jsonString, Object.class);
        } catch (JsonProcessingException e) {
            // 如果直接解析失败，尝试清理后再解析
            try {
                String cleanedJson = cleanJsonString(jsonString);
                return objectMapper.readValue(cleanedJson, Object.class);
            } catch (JsonProcessingException e2) {
                // 如果仍然失败，尝试处理深度转义的JSON
                try {
                    return handleDeeplyEscapedJson(jsonString, objectMapper);
                } catch (Exception e3) {
                    // 如果所有方法都失败，记录错误并返回原数据
                    System.err.println(ImageDataBaseVo.assert_("") + (jsonString.length() > 100 ? jsonString.substring(0, 100) + ElnCellUtil.boolean_("") : jsonString));
                    System.err.println(ImageDataBaseVo.assert_("") + e3.getMessage());
                    // The original string comes back on failure, so callers detect failure by
                    // comparing input and output with equals, as getDataModelByExp and
                    // getValueByKey do.
                    return data;
                }
            }
        }
    }
    
    /**
     * 创建配置好的ObjectMapper
     */
    public static ObjectMapper createObjectMapper() {
        // With these options the parser accepts single quotes, unquoted names, raw control
        // characters, comments and trailing commas, so near-JSON text parses without any cleaning.
        ObjectMapper objectMapper = new ObjectMapper();
        // 配置忽略未知属性，避免因为字段缺失而抛出异常
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // 配置允许单引号
        objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        // 配置允许非引号字段名
        objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        // 配置允许控制字符
        objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
        // 配置允许注释
        objectMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        // 配置允许尾随逗号
        objectMapper.configure(JsonParser.Feature.ALLOW_TRAILING_COMMA, true);
        return objectMapper;
    }
    
    /**
     * 处理深度转义的JSON字符串
     */
    public static Object handleDeeplyEscapedJson(String jsonString, ObjectMapper objectMapper) throws Exception {
        String current = jsonString;
        int maxDepth = 3; // 最多处理3层转义
        
        // Each pass tries one parse and, on failure, one cleaning. If all three parses fail and
        // every cleaning changed the text, the third cleaned string is returned as a String, not
        // as a parsed tree.
        for (int i = 0; i < maxDepth; i++) {
            try {
                return objectMapper.readValue(current, Object.class);
            } catch (JsonProcessingException e) {
                // 尝试清理当前字符串
                String cleaned = cleanJsonString(current);
                // If cleaning left the text unchanged, another pass would fail the same way, so
                // the parse error is thrown on to dataToJson.
                if (cleaned.equals(current)) {
                    // 如果清理后没有变化，抛出原始异常
                    throw e;
                }
                current = cleaned;
            }
        }
        
        // 如果多次尝试后仍然失败，返回最后清理的字符串
        return current;
    }
    
    /**
     * 清理JSON字符串，处理各种异常情况
     */
    public static String cleanJsonString(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        
        // Trimming first lets the end check see the real first and last characters.
        String cleaned = jsonString.trim();
        
        // 首尾为指定包装字符时去掉首尾各一个字符
        if (cleaned.startsWith(ElnCellUtil.boolean_("")) && cleaned.endsWith(ImageDataBaseVo.assert_(""))) {
            // Exactly one character is cut from each end, whatever the length of the matched
            // strings. Text wrapped twice keeps its inner pair, which a later pass in
            // handleDeeplyEscapedJson can remove.
            cleaned = cleaned.substring(1, cleaned.length() - 1);
        }
        
        // 依次替换字符序列
        cleaned = cleaned.replace(ElnCellUtil.boolean_(""), ImageDataBaseVo.assert_(""))
                        .replace(ElnCellUtil.boolean_(""), ImageDataBaseVo.assert_(""))
                        .replace(ElnCellUtil.boolean_(""), ImageDataBaseVo.assert_(""))
                        .replace(ElnCellUtil.boolean_(""), ImageDataBaseVo.assert_(""))
                        .replace(ElnCellUtil.boolean_(""), ImageDataBaseVo.assert_(""))
                        .replace(ElnCellUtil.boolean_(""), ImageDataBaseVo.assert_(""));
        
        return cleaned;
    }

    /**
     * 根据表达式获得数据模型中的值
     *
     * @param dataSet       数据集
     * @param exp           表达式
     * @return 表达式对应的值
     */
    public static Object getDataModelByExp(Map<String, Object> dataSet, Object exp) {
        // A tailCut of 0 means every key in the path is followed.
        return getDataModelByExp(dataSet, exp, 0);
    }
    public static Object getDataModelByExp(Map<String, Object> dataSet, Object exp, int tailCut) {
        // With internalCall false, string values met along the path are parsed as JSON.
        return getDataModelByExp(dataSet, exp, tailCut, false);
    }

    /**
     * 根据表达式获得数据模型中的值
     *
     * @param dataSet       数据集
     * @param exp           表达式
     * @param tailCut       表达式尾部忽略的层数
     * @param internalCall  为true时不对取得的字符串做JSON解析
     * @return 表达式对应的值
     */
    public static Object getDataModelByExp(Map<String, Object> dataSet, Object exp, int tailCut, boolean internalCall) {
        // A null or unsupported expression gives an empty string, never null.
        if (exp == null) {
            return "";
        }

        String[] names;
        if (exp instanceof String[]) {
            names = (String[]) exp;
        } else if (exp instanceof String) {
            // String.split treats the separator as a regular expression and drops trailing empty
            // keys.
            names = ((String) exp).split(ImageDataBaseVo.assert_(""));
        } else {
            return "";
        }
        
        // The walk starts at the dataset itself, so an empty key array returns dataSet.
        Object obj = dataSet;
        if (names.length > 0) {
            // 按表达式逐层取值
            for (int i = 0, len = names.length - tailCut; i < len; i++) {
                if (obj == null) {
                    return "";
                }
                obj = getValueByKey(obj, names[i]);
                if (obj == null) {
                    return "";
                }
                // 处理 JSON 字符串
                if (!internalCall && obj instanceof String) {
                    Object newObj = dataToJson(obj);
                    // dataToJson returns an equal string when parsing fails, so only text that
                    // parsed successfully replaces the value.
                    if (!obj.equals(newObj)) {
                        obj = newObj;
                    }
                }
                // 处理 List 类型
                if (obj instanceof List && ((List<?>) obj).size() == 1) {
                    obj = ((List<?>) obj).get(0);
                }
                // Unwrapping can yield a null element, which also ends the walk with an empty
                // string.
                if (obj == null) {
                    return "";
                }
            }
        }

        if (obj != null) {
            return obj;
        } else {
            return "";
        }
    }

    /**
     * Tries, in order: parsing a JSON string, a direct map key, the first map entry's value, the
     * first list element, a field declared on the object's class, and a public no-argument
     * accessor. It returns null when none of them resolves the key.
     */
    public static Object getValueByKey(Object obj, String key) {
        if (obj == null) {
            return null;
        }
        if (key == null) {
            return null;
        }

        try {
            // 处理 JSON 字符串
            if (obj instanceof String) {
                Object newObj = dataToJson(obj);
                // A string that parses is retried on the parsed tree. A string that does not parse
                // falls through to reflection on String itself.
                if (!obj.equals(newObj)) {
                    return getValueByKey(newObj, key);
                }
            }

            // 处理 Map 类型
            if (obj instanceof Map) {
                // containsKey is checked first, so a key mapped to null returns null instead of
                // starting the nested search.
                if (((Map<?, ?>) obj).containsKey(key)) {
                    return ((Map<?, ?>) obj).get(key);
                }

                // When the key is absent, only the first entry's value, in the map's iteration
                // order, is searched, recursively. Example: {"x":{"k":1}} with key "k" gives 1,
                // but a "k" inside a second entry is not found.
                Iterator<?> itEntrySet = ((Map<?, ?>) obj).entrySet().iterator();
                if (itEntrySet.hasNext()) {
                    Object o = ((Map.Entry<?, ?>) itEntrySet.next()).getValue();
                    return getValueByKey(o, key);
                }
            }

            // 处理 List 类型
            if (obj instanceof List<?>) {
                try {
                    List<?> list = ((List<?>) obj);
                    Iterator<?> iterator = list.iterator();
                    if (iterator.hasNext()) {
                        Object o = iterator.next();
                        return getValueByKey(o, key);
                    }
                } catch (NumberFormatException e) {
                    // 忽略异常
                }
            }

            // 使用反射尝试获取字段值或调用无参访问方法
            try {
                // 尝试获取字段值
                Field field = obj.getClass().getDeclaredField(key);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // 尝试调用无参访问方法
                try {
                    // Example: the key "name" looks up the prefix from ElnCellUtil.boolean_
                    // followed by "Name". getMethod also finds inherited public methods.
                    String accessorName = ElnCellUtil.boolean_("") + key.substring(0, 1).toUpperCase() + key.substring(1);
                    Method accessor =
                        obj.getClass().getMethod(accessorName);
                    return accessor.invoke(obj);
                } catch (Exception ex) {
                    // A missing method, an exception thrown by the accessor, or an empty key
                    // (substring fails) all end here with null.
                    return null;
                }
            } catch (IllegalAccessException e) {
                return null;
            }
        } catch (Exception e) {
            // Any other exception is printed to stderr with the key, and the method then returns
            // null.
            System.err.println(ImageDataBaseVo.assert_("") + key + ElnCellUtil.boolean_("") + e.getMessage());
        }

        return null;
    }
}
