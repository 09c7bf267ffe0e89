/*
 * Stand-in for the host platform's bean utilities (com.garnedor.hussar): hutool's BeanUtil.
 */
package com.garnedor.hussar.platform.core.utils;

public final class BeanUtil {
    private BeanUtil() {
    }

    public static <T> T toBean(Object source, Class<T> type) {
        return cn.hutool.core.bean.BeanUtil.toBean(source, type);
    }
}
