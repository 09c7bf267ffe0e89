/*
 * Stand-in for the host platform's reflection utilities (com.garnedor.hussar): a field of a class
 * or its superclasses.
 */
package com.garnedor.hussar.platform.core.utils;

import java.lang.reflect.Field;

public final class ReflectUtil {
    private ReflectUtil() {
    }

    public static Field getField(Class<?> type, String name) {
        return cn.hutool.core.util.ReflectUtil.getField(type, name);
    }
}
