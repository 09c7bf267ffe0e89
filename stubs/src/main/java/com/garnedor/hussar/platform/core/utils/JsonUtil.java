/*
 * Stand-in for the host platform's JSON utilities (com.garnedor.hussar): fastjson.
 */
package com.garnedor.hussar.platform.core.utils;

import com.alibaba.fastjson.JSON;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static <T> T convertValue(Object value, Class<T> type) {
        return JSON.parseObject(JSON.toJSONString(value), type);
    }

    public static <T> T parse(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
