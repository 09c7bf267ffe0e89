/*
 * Builds the editor's JSON node shapes (table, row, cell, paragraph, text, image, custom HTML) as
 * fresh insertion-ordered JSONObjects, and provides JavaScript-style helpers for truthiness,
 * number parsing, array splicing and deep copying that the table handler uses. It also holds
 * static state shared across the package: a dev-mode flag, the table ids from the latest
 * handleELNTable run, and injectable settings and Spring Environment sources read through
 * getCsSetting and getElnFrontPath. The setters should run before the getters are relied on; until
 * then the getters fall back to an empty object or to WordSpringUtil's application context.
 */
package com.garnedor.document.word.utils.dealReport.eln;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garnedor.document.editor.core.word.util.WordSpringUtil;
import com.garnedor.document.word.utils.dealReport.WordEditorSupport;

import java.util.Collection;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;

/**
 * 电子实验本节点模型与共享工具。
 * 纯数据构造与独立工具函数，无跨类依赖。
 */
final class ElnNodeModels {

    private ElnNodeModels() {
    }

    // ===== 共享可变状态（跨类读写） =====
    /** 开发模式标志（默认 false）。 */
    static volatile boolean isDevMode = false;

    /** 本次收集到的电子实验本表格 id 列表（默认 []）。 */
    static volatile JSONArray elnTableIds = new JSONArray();

    // ===== 注入接口 =====
    /** 报告配置提供者（csSetting）。未设置时 getCsSetting 返回空对象。 */
    private static volatile Supplier<JSONObject> settingsProvider;

    /** Spring Environment 注入点（用于读取 document.eln_front_path）；无则回退 WordSpringUtil.getApplicationContext()。 */
    private static volatile Environment springEnvironment;

    /** 设置报告配置提供者。 */
    public static void setSettingsProvider(Supplier<JSONObject> provider) {
        settingsProvider = provider;
    }

    /** 当前生效的 csSetting，未配置或提供者返回 null 时返回空对象。 */
    static JSONObject getCsSetting() {
        // The volatile field is read once so the null test and get() use the same supplier even if
        // another thread swaps it meanwhile.
        Supplier<JSONObject> p = settingsProvider;
        JSONObject v = (p == null) ? null : p.get();
        // new JSONObject(true) keeps insertion order; a fresh object is made on each miss, so
        // callers may modify it without affecting later calls.
        return v != null ? v : new JSONObject(true);
    }

    /** 注入 Spring Environment。 */
    public static void setSpringEnvironment(Environment environment) {
        springEnvironment = environment;
    }

    /**
     * 前端 eln path（document.eln_front_path）。
     * 优先使用注入的 Spring Environment；未注入时回退 WordSpringUtil.getApplicationContext()。
     * 无 Spring 环境返回 null。
     */
    static String getElnFrontPath() {
        // Same single-read pattern as getCsSetting; an injected Environment takes precedence over
        // the application context lookup.
        Environment env = springEnvironment;
        if (env == null) {
            ApplicationContext ctx = WordSpringUtil.getApplicationContext();
            env = (ctx == null) ? null : ctx.getEnvironment();
        }
        return env == null ? null : env.getProperty("document.eln_front_path");
    }

    // ===== ELN 节点模型构造 =====

    /** table 节点模板，返回新对象。 */
    static JSONObject newTableNodeModel() {
        // Every call builds new nested objects, so callers can mutate the result freely; counts
        // and width start at 0 and the size arrays start empty for the table builder to fill.
        JSONObject colInfo = new JSONObject(true);
        colInfo.put("cols", 0);
        colInfo.put("colWidth", new JSONArray());
        JSONObject rowInfo = new JSONObject(true);
        rowInfo.put("rows", 0);
        rowInfo.put("rowHeight", new JSONArray());
        JSONObject attrs = new JSONObject(true);
        attrs.put("colInfo", colInfo);
        attrs.put("id", WordEditorSupport.getUUid());
        attrs.put("rowInfo", rowInfo);
        attrs.put("width", 0);
        attrs.put("isRepeatClone", false);
        JSONObject n = new JSONObject(true);
        n.put("attrs", attrs);
        n.put("content", new JSONArray());
        n.put("type", "table");
        return n;
    }

    /** tableRow 节点模板，返回新对象。 */
    static JSONObject newTableRowNodeModel() {
        JSONObject attrs = new JSONObject(true);
        attrs.put("id", WordEditorSupport.getUUid());
        JSONObject n = new JSONObject(true);
        n.put("attrs", attrs);
        n.put("content", new JSONArray());
        n.put("type", "tableRow");
        return n;
    }

    /** tableCell 节点模板，返回新对象。 */
    static JSONObject newTableCellNodeModel() {
        JSONObject attrs = new JSONObject(true);
        attrs.put("colspan", 1);
        attrs.put("colwidth", null);
        attrs.put("id", WordEditorSupport.getUUid());
        attrs.put("rowspan", 1);
        JSONObject n = new JSONObject(true);
        n.put("attrs", attrs);
        n.put("content", new JSONArray());
        n.put("type", "tableCell");
        return n;
    }

    /** paragraph 节点模板，返回新对象。 */
    static JSONObject newParagraphNodeModel() {
        JSONObject attrs = new JSONObject(true);
        attrs.put("id", WordEditorSupport.getUUid());
        // Paragraphs start with isRepeatClone true, whereas the table template starts with false.
        attrs.put("isRepeatClone", true);
        JSONObject n = new JSONObject(true);
        n.put("attrs", attrs);
        n.put("content", new JSONArray());
        n.put("type", "paragraph");
        return n;
    }

    /** text 节点模板（fontSize '9pt'），返回新对象。 */
    static JSONObject newTextNodeModel() {
        JSONObject markAttrs = new JSONObject(true);
        // Default text style is 宋体, weight 400, 9pt; creatTextNode lays caller attrs over these
        // defaults.
        markAttrs.put("fontFamilyLabel", "宋体");
        markAttrs.put("fontWeight", 400);
        markAttrs.put("fontSize", "9pt");
        JSONObject mark = new JSONObject(true);
        mark.put("attrs", markAttrs);
        mark.put("type", "textStyle");
        JSONArray marks = new JSONArray();
        marks.add(mark);
        JSONObject n = new JSONObject(true);
        n.put("marks", marks);
        n.put("text", "");
        n.put("type", "text");
        return n;
    }

    /** image 节点模板：返回新对象，调用方传 src/transform。 */
    static JSONObject newImageNodeModel(Object src, Object transform) {
        JSONObject attrs = new JSONObject(true);
        attrs.put("id", WordEditorSupport.getUUid());
        attrs.put("src", src);
        attrs.put("transform", transform);
        JSONObject n = new JSONObject(true);
        n.put("type", "image");
        n.put("attrs", attrs);
        return n;
    }

    /** CustomHtmlNode 节点模板（{ attrs: { htmlContent }, type: 'CustomHtmlNode' }）。 */
    static JSONObject newCustomNodeModel(Object htmlContent) {
        JSONObject attrs = new JSONObject(true);
        attrs.put("htmlContent", htmlContent);
        JSONObject n = new JSONObject(true);
        n.put("attrs", attrs);
        n.put("type", "CustomHtmlNode");
        return n;
    }

    // ===== 共享基础工具 =====

    /** 深拷贝（fastjson 生成 JSONObject/JSONArray，key 顺序保持，禁循环引用检测）。 */
    static <T> T cloneDeep(T obj) {
        // Copies by round-tripping through a JSON string, so the result is made of fresh
        // JSONObject/JSONArray instances; OrderedField keeps key order and
        // DisableCircularReferenceDetect writes repeated references out in full instead of as $ref
        // markers. The cast is unchecked, so a JSONObject argument comes back as a JSONObject.
        if (obj == null) return null;
        String json = JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
        return (T) JSON.parse(json, Feature.OrderedField);
    }

    /** JS 真值判断：null/false/0/NaN/空串为假，其余为真。 */
    static boolean isTruthy(Object v) {
        if (v == null) return false;
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof String) return !((String) v).isEmpty();
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            // d == d is false only for NaN, so NaN, 0.0 and -0.0 are falsy; for example 0.5 is
            // truthy.
            return d == d && d != 0.0;
        }
        // Any other object, including an empty JSONObject or JSONArray, counts as truthy, as in
        // JavaScript.
        return true;
    }

    /**
     * value || ' '：为假时填充一个空格。
     * 对齐 JS 真值：null/false/0/''/NaN 为假，非空字符串与非零数字为真（如 '0'/'0px' 为真）。
     */
    static Object textOrSpace(Object v) {
        return isTruthy(v) ? v : " ";
    }

    /** 取首个非空字符串，全为空时返回 ""。 */
    static String firstNonEmpty(String... cands) {
        for (String c : cands) {
            // null and "" are skipped; a single space counts as non-empty and is returned.
            if (c != null && !c.isEmpty()) return c;
        }
        return "";
    }

    /**
     * JS parseFloat 风格转数字：跳过前导空白，读最长合法浮点前缀（含符号/小数/指数），
     * 无前导数字则 NaN（如 "3.0 万元" → 3.0）。
     */
    private static final Pattern FLOAT_PREFIX =
        Pattern.compile("\\s*([+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+)(?:[eE][+-]?\\d+)?)");

    static double parseFloatJs(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof String) {
            // lookingAt anchors the match at the start but allows trailing text, so " -1.5e2px"
            // gives -150.0 and "px12" gives NaN; values that are neither String nor Number also
            // give NaN.
            Matcher m = FLOAT_PREFIX.matcher((String) v);
            if (m.lookingAt()) {
                return Double.parseDouble(m.group(1));
            }
        }
        return Double.NaN;
    }

    /** 去掉宽度值中的 '%'；null 返回 "0"。 */
    static String stripPercent(Object v) {
        if (v == null) return "0";
        // Only '%' characters are removed; "50%" becomes "50" while "30px" stays "30px".
        return String.valueOf(v).replace("%", "");
    }

    /** JS splice：start<0 用 max(len+start,0)；start>len 钳为 len；删除 min(cnt,len-start) 个并插入。 */
    static void splice(JSONArray arr, int start, int deleteCount, Collection<?> insert) {
        int len = arr.size();
        // A negative start counts from the end: with len 5, start -2 becomes 3 and start -9
        // becomes 0.
        if (start < 0) start = Math.max(len + start, 0);
        if (start > len) start = len;
        if (deleteCount < 0) deleteCount = 0;
        // end is clamped, so deleting past the tail does nothing extra; len 5, start 3,
        // deleteCount 4 gives end 5.
        int end = Math.min(start + deleteCount, len);
        // Removing from the highest index down keeps the lower indices valid; in the example above
        // it removes index 4, then 3.
        for (int i = end - 1; i >= start; i--) {
            arr.remove(i);
        }
        if (insert != null) {
            // Inserts at the clamped start after deletion, so new items take the place of the
            // removed ones.
            arr.addAll(start, insert);
        }
    }

    /** JS splice 仅删除（无插入）。 */
    static void splice(JSONArray arr, int start, int deleteCount) {
        splice(arr, start, deleteCount, null);
    }

    /** 浅拷贝 JSONObject attrs（对应 JS { ...attrs }；保持原顺序）。 */
    static JSONObject copyAttrs(JSONObject src) {
        JSONObject out = new JSONObject(true);
        if (src != null) {
            // Shallow copy: nested objects are shared with src, so editing a nested value affects
            // both.
            out.putAll(src);
        }
        return out;
    }

    // ===== 全局工具 =====

    /**
     * 像素转厘米：{@code (px / 96) * 2.54}，96 ppi；无法解析的输入按 0 处理。
     */
    public static double pxToCm(Object px) {
        return pxToCm(px, 96);
    }

    /** 像素转厘米（重载）：ppi 由调用方指定。 */
    public static double pxToCm(Object px, double ppi) {
        // For example, 48 px at 96 ppi is 0.5 inch, times 2.54 gives 1.27 cm; a ppi of 0 gives
        // Infinity, or NaN for 0 px, by double division.
        double num = toNumber(px) / ppi;
        return num * 2.54;
    }

    /**
     * 转数字：数字直接取值，合法数字字符串（可带前后空白）解析；
     * null、空串、非数字字符串（如 "a"）及其他类型均得 0。
     */
    public static double toNumber(Object x) {
        if (x instanceof Number) return ((Number) x).doubleValue();
        if (x instanceof String) {
            String s = ((String) x).trim();
            if (s.isEmpty()) return 0.0;
            // Unlike parseFloatJs, the whole trimmed string must be numeric, so "12px" gives 0
            // while " -.5e1 " gives -5.0.
            if (s.matches("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?$")) {
                try {
                    return Double.parseDouble(s);
                } catch (NumberFormatException ignored) {
                    return 0.0;
                }
            }
        }
        return 0.0;
    }

    // ===== 文本节点构造 =====

    /**
     * creatTextNode：基于 text 节点模板，数字 text 转为字符串，空串填 ' '；
     * attrs 叠加进 marks[0].attrs（参数优先）。返回新对象。
     */
    public static JSONObject creatTextNode(Object text, JSONObject attrs) {
        Object replaceText = text;
        JSONObject newText = newTextNodeModel();
        if (replaceText instanceof Number) {
            // Numbers become strings, e.g. 5 becomes "5" and 2.5 becomes "2.5"; other values, null
            // included, are stored unchanged.
            replaceText = String.valueOf(replaceText);
        }
        // Only an empty string is swapped for " "; other falsy values such as false are kept.
        newText.put("text", (replaceText instanceof String && ((String) replaceText).isEmpty()) ? " " : replaceText);
        JSONArray marks = newText.getJSONArray("marks");
        JSONObject markAttrs = marks.getJSONObject(0).getJSONObject("attrs");
        // 1. 基础属性拷贝到 newText.marks[0].attrs
        JSONObject merged = copyAttrs(markAttrs);
        // 2. attrs 参数优先级最高，叠加到 newText.marks[0].attrs（顶层 override）
        if (attrs != null) {
            // putAll lets each key in attrs replace the default; e.g. fontSize "12pt" replaces
            // "9pt" while fontFamilyLabel stays 宋体.
            merged.putAll(attrs);
        }
        // The merged copy is written back in place of the template's attrs object rather than
        // mutating that object.
        marks.getJSONObject(0).put("attrs", merged);
        return newText;
    }
}
