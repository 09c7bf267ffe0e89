package com.garnedor.document.word.utils.dealReport.richTxt;

import java.util.regex.Pattern;

/**
 * 复选框 HTML → 占位符 → 符号。
 */
final class HtmlCheckboxUtils {
    /**
     * Matches a checkbox input carrying the checked attribute, whichever order the type and checked
     * attributes appear in.
     */
    private static final Pattern CHECKBOX_CHECKED = Pattern.compile(
            "<input\\s+(?=[^>]*?type=[\"']checkbox[\"'])[^>]*?(?<=\\s)checked(?![\\w-])(?:\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))?[^>]*>",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern CHECKBOX_UNCHECKED = Pattern.compile(
            "<input\\s+[^>]*?type=[\"']checkbox[\"'][^>]*?(?<!checked)\\s*/?>",
            Pattern.CASE_INSENSITIVE);

    private static final String CHECKED_PLACEHOLDER = "<!--CHECKBOX_CHECKED-->";
    private static final String UNCHECKED_PLACEHOLDER = "<!--CHECKBOX_UNCHECKED-->";
    private static final Pattern CHECKED_PLACEHOLDER_PATTERN = Pattern.compile(CHECKED_PLACEHOLDER);
    private static final Pattern UNCHECKED_PLACEHOLDER_PATTERN = Pattern.compile(UNCHECKED_PLACEHOLDER);

    private HtmlCheckboxUtils() {}

    /**
     * 去换行后，先 checked 再 unchecked，替换为 HTML 注释占位符。
     */
    static String preprocessCheckbox(String html) {
        // null and empty input give "" rather than null.
        if (html == null || html.isEmpty()) {
            return "";
        }
        // Only '\n' is removed, and across the whole document, not just inside inputs.
        html = html.replace("\n", "");
        // 先处理 checked（顺序必须先 checked 后 unchecked，否则 unchecked 正则会把 checked 的 input 也匹配到）
        html = CHECKBOX_CHECKED.matcher(html).replaceAll(CHECKED_PLACEHOLDER);
        html = CHECKBOX_UNCHECKED.matcher(html).replaceAll(UNCHECKED_PLACEHOLDER);
        return html;
    }

    /** 占位符还原为复选框字符（☑/☐）。 */
    static String restoreCheckboxSymbols(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // The placeholders hold no regex metacharacters, so they match literally.
        text = CHECKED_PLACEHOLDER_PATTERN.matcher(text).replaceAll("\u2611");
        text = UNCHECKED_PLACEHOLDER_PATTERN.matcher(text).replaceAll("\u2610");
        return text;
    }
}
