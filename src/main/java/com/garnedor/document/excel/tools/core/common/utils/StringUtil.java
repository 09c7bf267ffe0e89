/*
 * Stateless string helpers: null and empty checks delegated to commons-lang, number detection by
 * regex, cleanup of HTML and JSON text, UTF-8 URL encoding and decoding, and two converters
 * between condition values and Excel formula literals. The two Excel converters roughly undo each
 * other for plain text. cleanExcelFormulaValue wraps a value in quotes and doubles the inner
 * quotes, and cleanExcelImportFormulaValue strips those quotes and reverses the doubling. All
 * String-returning methods pass null straight through.
 */
package com.garnedor.document.excel.tools.core.common.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * Accepts "12", "-3.", ".5" and "1e10"; rejects "1e", "0x1F", "NaN", "Infinity" and any extra
     * characters. Surrounding spaces are trimmed by isNumber before matching.
     */
    private static final Pattern NUMBER = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?$");

    /**
     * Removes everything from a < to the next >, so "a<b>c" becomes "ac", while "a < b" with no
     * closing > is kept.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");

    public static boolean isNullOrEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return StringUtils.isNotEmpty(str);
    }

    /**
     * 是否为数字（整数、小数或科学计数法），可被 Double.parseDouble 解析
     */
    public static boolean isNumber(String str) {
        return str != null && NUMBER.matcher(str.trim()).matches();
    }

    /**
     * 去掉文本中的 html 标签
     */
    public static String cleaningHtml(String str) {
        if (str == null) {
            return null;
        }
        return HTML_TAG.matcher(str).replaceAll("").trim();
    }

    /**
     * 去掉 json 文本开头的 BOM 及首尾空白，以便解析
     */
    public static String cleanJsonString(String str) {
        if (str == null) {
            return null;
        }
        String result = str;
        if (result.startsWith("\uFEFF")) {
            result = result.substring(1);
        }
        return result.trim();
    }

    /**
     * URL 编码（UTF-8），null 保持 null
     */
    public static String encode(String str) {
        if (str == null) {
            return null;
        }
        return URLEncoder.encode(str, StandardCharsets.UTF_8);
    }

    /**
     * URL 解码（UTF-8），null 保持 null；无法解码的文本原样返回
     */
    public static String decode(String str) {
        if (str == null) {
            return null;
        }
        try {
            return URLDecoder.decode(str, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return str;
        }
    }

    /**
     * 将条件格式中的值转为 excel 公式中的值：去掉开头的 "="；自定义公式（conditionName 为 "formula"）与数字原样返回，
     * 其余文本加上双引号（内部双引号双写），已带双引号的不再加。
     *
     * @param value         条件值
     * @param conditionName 条件格式名称
     */
    public static String cleanExcelFormulaValue(String value, String conditionName) {
        if (value == null) {
            return null;
        }
        String result = value.trim();
        if (result.startsWith("=")) {
            result = result.substring(1);
        }
        // For example, "=100" becomes "100" under any condition, and the text abc becomes "abc"
        // wrapped in double quotes.
        if ("formula".equals(conditionName) || isNumber(result)) {
            return result;
        }
        // A value already wrapped in quotes is returned as is, without doubling the quotes inside
        // it again.
        if (result.length() >= 2 && result.startsWith("\"") && result.endsWith("\"")) {
            return result;
        }
        return "\"" + result.replace("\"", "\"\"") + "\"";
    }

    /**
     * 将 excel 条件格式的公式值转为条件值：去掉包围的双引号并还原双写的双引号，例如 "\"abc\"" 为 "abc"
     */
    public static String cleanExcelImportFormulaValue(String formula) {
        if (formula == null) {
            return null;
        }
        String result = formula.trim();
        // The length check stops a single quote character from counting as both the opening and
        // the closing quote.
        if (result.length() >= 2 && result.startsWith("\"") && result.endsWith("\"")) {
            result = result.substring(1, result.length() - 1).replace("\"\"", "\"");
        }
        return result;
    }
}
