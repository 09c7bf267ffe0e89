/*
 * Wraps one static Jackson ObjectMapper, configured once in the static block, for writing objects
 * as JSON text and for turning JSON text or object graphs into typed values and maps. Every
 * conversion method wraps any failure in an unchecked RuntimeException that keeps the cause. The
 * one exception is the validity test, which returns a boolean and uses its own default mapper. All
 * callers share the configured mapper, so a change here affects every conversion at once.
 */
package com.garnedor.document.eln.back.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.CoercionAction;
import com.fasterxml.jackson.databind.cfg.CoercionInputShape;
import com.fasterxml.jackson.databind.type.LogicalType;

import java.util.Map;

public class JsonUtil {
    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        // Null fields are left out of serialized output, so a round trip cannot tell a null field
        // from a missing one.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // 设置json解析排除不存在的字段
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Objects with no serializable properties are written as {} instead of raising an error.
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // 对象转到数组格式的单个对象
        objectMapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
        // 空字符串处理
        objectMapper.coercionConfigFor(LogicalType.Collection)
                .setCoercion(CoercionInputShape.EmptyString, CoercionAction.AsEmpty);
        // With these two coercions, a JSON "" where a collection or map is expected becomes an
        // empty one instead of failing.
        objectMapper.coercionConfigFor(LogicalType.Map)
                .setCoercion(CoercionInputShape.EmptyString, CoercionAction.AsEmpty);
    }

    public static String asJSONString(Object entity) {
        try {
            return objectMapper.writeValueAsString(entity);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T convertValue(Object entity, TypeReference<T> typeReference) {
        try {
            // A String is always parsed as JSON text, never treated as a value to convert. Any
            // other object, such as a Map or bean, is converted in memory. For example,
            // "{\"a\":1}" gives a map holding a=1.
            if (entity instanceof String) {
                return objectMapper.readValue((String) entity, typeReference);
            }
            return objectMapper.convertValue(entity, typeReference);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses JSON text into an instance of clazz using the shared settings, so unknown properties
     * are ignored.
     */
    public static <T> T dataToJson(String json, Class<T> clazz) {
        try {
            return objectMapper.readValue(json, clazz);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T convertValue(Object entity, Class<T> clazz) {
        try {
            return objectMapper.convertValue(entity, clazz);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 判断字符中是否为标准json字符串
     */
    public static boolean isValidJson(String jsonString) {
        // A fresh mapper without the shared settings is used here. readTree accepts any JSON
        // value, so text such as "42" also counts as valid.
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            objectMapper.readTree(jsonString);
            return true;
        } catch (JsonProcessingException e) {
            return false;
        }
    }

    /**
     * 将 json 文本或对象转为 Map
     */
    public static Map<String, Object> asJSONMap(Object entity) {
        // Goes through convertValue, so both JSON text and objects are accepted. A JSON array or
        // scalar cannot become a map and ends in a RuntimeException.
        return convertValue(entity, new TypeReference<Map<String, Object>>() {});
    }

}
