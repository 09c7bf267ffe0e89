/*
 * Stand-in for the host platform's string utilities (com.garnedor.hussar).
 */
package com.garnedor.hussar.platform.core.utils;

import cn.hutool.core.util.StrUtil;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNotEmpty(String str) {
        return StrUtil.isNotEmpty(str);
    }
}
