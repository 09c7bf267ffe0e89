/*
 * Stand-in for the host platform's object utilities (com.garnedor.hussar).
 */
package com.garnedor.hussar.platform.core.utils;

public final class ObjectUtil {
    private ObjectUtil() {
    }

    public static boolean isEmpty(Object obj) {
        return cn.hutool.core.util.ObjectUtil.isEmpty(obj);
    }
}
