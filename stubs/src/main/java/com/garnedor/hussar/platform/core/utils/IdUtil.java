/*
 * Stand-in for the host platform's id generator (com.garnedor.hussar): hutool's snowflake.
 */
package com.garnedor.hussar.platform.core.utils;

public final class IdUtil {
    private IdUtil() {
    }

    public static long getSnowflakeNextId() {
        return cn.hutool.core.util.IdUtil.getSnowflakeNextId();
    }

    public static String getSnowflakeNextIdStr() {
        return cn.hutool.core.util.IdUtil.getSnowflakeNextIdStr();
    }
}
