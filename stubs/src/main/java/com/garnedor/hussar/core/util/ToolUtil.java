/*
 * Stand-in for the host platform's tool utilities (com.garnedor.hussar).
 */
package com.garnedor.hussar.core.util;

import cn.hutool.core.util.ObjectUtil;

public final class ToolUtil {
    private ToolUtil() {
    }

    public static boolean isNotEmpty(Object obj) {
        return !ObjectUtil.isEmpty(obj);
    }
}
