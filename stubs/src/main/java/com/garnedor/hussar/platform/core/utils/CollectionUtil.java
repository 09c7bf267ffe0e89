/*
 * Stand-in for the host platform's collection utilities (com.garnedor.hussar): emptiness of
 * collections, maps, strings and arrays.
 */
package com.garnedor.hussar.platform.core.utils;

import cn.hutool.core.util.ObjectUtil;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static boolean isEmpty(Object obj) {
        return ObjectUtil.isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
