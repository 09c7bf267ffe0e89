/*
 * Punctuation strings: comma, dot, forward slash and backslash, hyphen, colon, underscore, and the
 * bracket pair [].
 */
package com.garnedor.document.excel.tools.core.common.constants;

/**
 * BACK_SLASH is written with an escape sequence, so its value is one backslash character.
 */
public class SymbolConstants {
    /**
     * 逗号
     */
    public static final String COMMA = ",";
    /**
     * 点
     */
    public static final String POINT = ".";
    /**
     * 左斜线
     */
    public static final String LEFT_SLASH = "/";
    /**
     * 反斜线
     */
    public static final String BACK_SLASH = "\\";
    /**
     * 短横线
     */
    public static final String HORIZONTAL_BAR = "-";
    /**
     * 冒号
     */
    public static final String COLON = ":";
    /**
     * 下划线
     */
    public static final String UNDERLINE = "_";

    public static final String BRACKET = "[]";

}
