/*
 * Reads inline CSS style strings in two ways: a lookup of one property, and a mapping of a fixed
 * set of CSS properties onto mark attrs. Attrs are written only through setMarkAttr, which
 * replaces the attrs object with an edited copy, so marks that share the old object keep their old
 * values. Splitting is plain splitting on semicolons and colons, not full CSS parsing.
 */
package com.garnedor.document.word.utils.dealReport.richTxt;

import com.alibaba.fastjson.JSONObject;

import org.jsoup.nodes.Element;

final class HtmlStyleParser {
    private HtmlStyleParser() {
    }

    /**
     * 提取元素的 style 属性中某个 CSS 属性值
     *
     * @param element          元素
     * @param camelProperty 驼峰或 CSS 属性名
     * @return 属性值（无则返回空字符串）
     */
    static String styleProperty(Element element, String camelProperty) {
        // Converts a camel-case name first, e.g. backgroundColor becomes background-color; an
        // already hyphenated name only gets lower-cased.
        String cssProperty = camelToCss(camelProperty);

        // 获取 style 属性
        String style = element.attr("style");
        if (style == null || style.isEmpty()) {
            return "";
        }

        // 按分号拆分为多个 CSS 属性声明
        String[] styles = style.split(";");

        // The first matching declaration wins, and the name comparison is case-sensitive after
        // trimming.
        for (String styleItem : styles) {
            if (styleItem.trim().isEmpty()) {
                continue;
            }

            // Splitting happens at every colon, so only the text before a second colon is
            // returned; a value that itself contains a colon is cut there.
            String[] parts = styleItem.split(":");
            if (parts.length >= 2 && parts[0].trim().equals(cssProperty)) {
                return parts[1].trim();
            }
        }
        return "";
    }

    private static String camelToCss(String camelProperty) {
        // Puts a hyphen before each capital letter and then lower-cases the result: fontSize
        // becomes font-size.
        return camelProperty.replaceAll("([A-Z])", "-$1").toLowerCase();
    }

    /**
     * 解析CSS样式字符串并添加到标记对象中（针对标记级别）
     */
    static void parseStyleToMarks(String styleString, JSONObject marks) {
        // Declarations are applied in order, so a repeated property keeps its last value, which is
        // the reverse of styleProperty's first-wins lookup.
        if (styleString == null || styleString.isEmpty()) {
            return;
        }

        String[] styles = styleString.split(";");
        for (String style : styles) {
            if (style.trim().isEmpty()) {
                continue;
            }

            String[] parts = style.split(":");
            String property = parts[0].trim();
            // A declaration with no colon or an empty value is skipped, and names are
            // case-sensitive, so "Color: red" is ignored.
            String value = parts.length > 1 ? parts[1].trim() : null;

            if (property.isEmpty() || value == null || value.isEmpty()) {
                continue;
            }

            // CSS names map onto mark keys, e.g. "color: red" sets fontColor to red and
            // background-color sets fontBackground; unlisted properties such as line-height are
            // dropped.
            switch (property) {
                case "font-family":
                    setMarkAttr(marks, "fontFamily", normalizeFontFamily(value));
                    break;
                case "font-size":
                    setMarkAttr(marks, "fontSize", value);
                    break;
                case "font-weight":
                    setMarkAttr(marks, "fontWeight", value);
                    break;
                case "font-style":
                    setMarkAttr(marks, "fontStyle", value);
                    break;
                case "text-decoration":
                    setMarkAttr(marks, "textDecoration", value);
                    break;
                case "color":
                    setMarkAttr(marks, "fontColor", value);
                    break;
                case "background-color":
                    setMarkAttr(marks, "fontBackground", value);
                    break;
                case "text-align":
                    setMarkAttr(marks, "textAlign", value);
                    break;
                case "border":
                    setMarkAttr(marks, "border", value);
                    break;
                case "padding":
                    setMarkAttr(marks, "padding", value);
                    break;
                case "width":
                    setMarkAttr(marks, "width", value);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * marks must be non-null. The copy-on-write leaves any attrs object shared with a parent or
     * sibling untouched.
     */
    static void setMarkAttr(JSONObject marks, String key, Object value) {
        JSONObject attrs = new JSONObject(true);
        JSONObject sourceAttrs = marks.getJSONObject("attrs");
        if (sourceAttrs != null) {
            attrs.putAll(sourceAttrs);
        }
        attrs.put(key, value);
        marks.put("attrs", attrs);
    }

    static String normalizeFontFamily(String fontFamily) {
        // Quotes are removed but fallback lists are not split, so "'Arial', sans-serif" becomes
        // Arial, sans-serif and goes through unchanged; "'Times New Roman'" becomes TimesNewRoman.
        String cleaned = fontFamily.replaceAll("[\"']", "").trim();
        switch (cleaned) {
            case "微软雅黑":
                return "Microsoft YaHei";
            case "宋体":
                return "SimSun";
            case "等线":
                return "DengXian";
            case "Times New Roman":
                return "TimesNewRoman";
            default:
                return cleaned;
        }
    }
}
