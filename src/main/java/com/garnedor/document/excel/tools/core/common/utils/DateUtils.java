/*
 * Two static helpers that read the system clock; the year uses the JVM default time zone.
 */
package com.garnedor.document.excel.tools.core.common.utils;

import java.time.LocalDate;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 当前年份，例如 "2024"
     */
    public static String getNowYear() {
        return String.valueOf(LocalDate.now().getYear());
    }

    /**
     * 当前时间戳（毫秒）的十六进制表示，用作编码
     */
    public static String hexTimestamp() {
        // Codes grow with time, but two calls in the same millisecond return the same code.
        return Long.toHexString(System.currentTimeMillis());
    }
}
