/*
 * Stand-in for the host platform's general utilities (com.garnedor.hussar): called members only,
 * handing on to hutool and fastjson.
 */
package com.garnedor.hussar.platform.core.utils;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import com.alibaba.fastjson.JSON;

public final class HussarUtils {
    private HussarUtils() {
    }

    public static boolean isEmpty(Object obj) {
        return ObjectUtil.isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static boolean isBlank(String str) {
        return StrUtil.isBlank(str);
    }

    public static boolean equalsSafe(Object a, Object b) {
        return ObjectUtil.equals(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return ObjectUtil.equals(a, b);
    }

    public static Long toLong(Object value) {
        return Convert.toLong(value);
    }

    public static Integer toInt(Object value) {
        return Convert.toInt(value);
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T copyProperties(Object source, Class<T> targetClass) {
        return BeanUtil.copyProperties(source, targetClass);
    }
}
