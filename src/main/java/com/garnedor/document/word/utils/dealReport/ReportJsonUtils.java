/*
 * Fastjson helpers that mirror JavaScript idioms used by the report code: order-preserving
 * parsing, deep cloning by serializing and re-parsing, truthiness and ||-style defaults,
 * numeric-tolerant equality, Array.prototype.splice, and path lookup that tells a missing path
 * apart from a stored null through the DEEP_FIND_MISS sentinel. Several build on others: deepClone
 * goes through the two parse methods, replaceWithNodes and spliceReplace go through splice, and
 * arraysAreEqual and objectsAreEqual use equalsStrict. isZeroAtNested uses nestedGet, and
 * parseFloatOr and resolveCheckboxText use isTruthy. attrsOf, toNodeArray and parseTransform can
 * return the caller's own instance, so writes to their result may reach the input.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * fastjson 辅助方法（纯工具集）。
 *
 * <p>设计要点：
 * <ul>
 *   <li>全部为无状态静态方法，仅做数据/格式转换；</li>
 *   <li>{@link #parseOrdered} 使用 {@link Feature#OrderedField} 保持对象字段的插入顺序；</li>
 *   <li>{@link #deepClone} 对 JSONObject/JSONArray 序列化后重新解析；非 JSON 原样返回；</li>
 *   <li>{@link #equalsStrict} JS `===` 的近似：同为数值按数值比较（1 等 1.0，1 不等 "1"、true 等 true），
 *       非数值用 equals。</li>
 * </ul>
 */
final class ReportJsonUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReportJsonUtils.class);

    /** 深路径查找未命中哨兵（DEEP_FIND_MISS）：路径不存在时的唯一返回值，以此区别于"存在且显式为 null/0/false"等合法值。 */
    static final Object DEEP_FIND_MISS = new Object();

    private ReportJsonUtils() {
    }

    /** {@code JSON.parseObject(str)} 的保序版。 */
    static JSONObject parseOrdered(String text) {
        if (text == null) {
            return null;
        }
        // OrderedField backs parsed objects with an insertion-ordered map, so key order from the
        // text survives; generateAloneDataJons, for instance, emits suffixed keys in source order.
        return JSON.parseObject(text, Feature.OrderedField);
    }

    /** {@code JSON.parseArray(str)}，null 返回 null。 */
    static JSONArray parseOrderedArray(String text) {
        if (text == null) {
            return null;
        }
        return JSON.parseArray(text);
    }

    /** 深拷贝：对象/数组序列化后重新解析，其余原样返回。 */
    @SuppressWarnings("unchecked")
    static <T> T deepClone(T obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof JSONObject) {
            // DisableCircularReferenceDetect writes a sub-object that occurs twice in full each
            // time rather than as a "$ref" marker, so the re-parsed clone holds independent copies
            // instead of reference strings.
            return (T) parseOrdered(JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect));
        }
        if (obj instanceof JSONArray) {
            return (T) parseOrderedArray(JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect));
        }
        // Any other value, such as a string, number or plain Java collection, comes back as the
        // same instance.
        return obj;
    }

    /**
     * 用 {@code insertNodes} 原位替换 {@code parentArr} 中下标 {@code index} 处的元素（可一→多）。
     * 越界 / 父数组或插入节点为 null 时不操作。
     */
    static void replaceWithNodes(JSONArray parentArr, int index, JSONArray insertNodes) {
        // An out-of-range index or null input leaves parentArr as it is, so callers need no bounds
        // check.
        if (parentArr == null || index < 0 || index >= parentArr.size() || insertNodes == null) {
            return;
        }
        // Example: [A,B,C] with index 1 and [X,Y] becomes [A,X,Y,C]; an empty insertNodes just
        // removes B.
        splice(parentArr, index, 1);
        for (int k = 0; k < insertNodes.size(); k++) {
            parentArr.add(index + k, insertNodes.get(k));
        }
    }

    /** 取节点 {@code attrs} 并做空保护：缺失时返回新建的空有序对象。 */
    static JSONObject attrsOf(JSONObject node) {
        JSONObject attrs = node == null ? null : node.getJSONObject("attrs");
        // The fallback is not attached to node, so writes to it are lost when attrs was missing;
        // attrObjOf only reads from it.
        return attrs == null ? new JSONObject(true) : attrs;
    }

    /** 取 {@code node.attrs[key]} 为对象：非对象返回 null。 */
    static JSONObject attrObjOf(JSONObject node, String key) {
        Object value = attrsOf(node).get(key);
        // A missing node, missing attrs and a non-object value all give null, e.g. attrs
        // {size:"12"} with key size.
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /** 取节点 {@code type}（非对象 child 返回 null，调用方用 {@code "str".equals(type)} 比较）。 */
    static String typeOf(Object node) {
        return node instanceof JSONObject ? ((JSONObject) node).getString("type") : null;
    }

    /** 空串视作缺失（{@code value || default}）：null 或空串取 fallback，否则取原值。 */
    static String orDefault(String value, String fallback) {
        return value != null && !value.isEmpty() ? value : fallback;
    }

    /** {@code JSON.stringify(value) || defaultStr}：null→default；对象/数组→JSON 串；空串→default；其余→{@code String.valueOf}。 */
    static String objToStr(Object value, String fallback) {
        if (value == null) {
            return fallback;
        }
        if (value instanceof String) {
            String s = (String) value;
            return s.isEmpty() ? fallback : s;
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            // An empty object serializes to "{}", which is kept rather than replaced.
            String s = JSON.toJSONString(value);
            return s.isEmpty() ? fallback : s;
        }
        // Numbers and booleans are stringified, so 0 gives "0" and false gives "false"; only null
        // and "" reach the fallback.
        return String.valueOf(value);
    }

    /** 非字符串或空字符串为真，非空字符串为 false。 */
    static boolean isEmptyString(Object value) {
        return !(value instanceof String) || ((String) value).isEmpty();
    }

    /** 安全 {@code JSON.parseObject}（null/空/解析失败→null）。 */
    static JSONObject parseOrNull(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // Any exception while parsing, such as from malformed text, turns into null, so callers
        // need only a null check.
        try {
            return parseOrdered(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** 数值直接取 double，其余交给 {@code PixelCalculator.toNumber}。 */
    static double toNumber(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return PixelCalculator.toNumber(value);
    }

    /** {@code Array.from({length: n}, () => fill)}：返回新建的本地列表。 */
    static List<Object> filledList(int size, int value) {
        // Each element is a boxed Integer; a size of zero or less gives an empty list.
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(value);
        }
        return list;
    }

    /** 近似严格相等：同为数值用数值相等（1 与 1.0 相等、1 与 1.00001 不等），否则 equals。 */
    static boolean equalsStrict(Object a, Object b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Number && b instanceof Number) {
            // BigDecimal.compareTo ignores scale, unlike equals, so Integer 1 and Double 1.0
            // match; building from toString keeps long and BigDecimal values exact instead of
            // rounding through double.
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        // Mixed types fall to equals, so 1 vs "1" and true vs 1 are unequal.
        return a.equals(b);
    }

    /** 取 Number（非数字返回 null；调用方统一做 {@code != null} 守卫）。 */
    static Integer asInt(Object v) {
        return v instanceof Number ? ((Number) v).intValue() : null;
    }

    /** 取 keys 各列的值（val||''）累加，并以 keys 用 '-' join 成的键写回 data。 */
    static String getArrayDataSetData(JSONObject data, JSONArray keys) {
        StringBuilder currentValue = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            Object v = data.get(keys.getString(i));
            currentValue.append(jsOrEmpty(v));
        }
        List<String> keyNames = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            keyNames.add(keys.getString(i));
        }
        // Mutates data. Example: data {a:"x", b:0, c:"y"} and keys [a,b,c] give "xy", stored under
        // "a-b-c" and returned.
        data.put(String.join("-", keyNames), currentValue.toString());
        return currentValue.toString();
    }

    /** JS "val || ''"：null/false/空串/0 取 "" 避免拼出 "null" 或 "0"。 */
    static String jsOrEmpty(Object v) {
        if (v == null || Boolean.FALSE.equals(v)) {
            return "";
        }
        if (v instanceof String) {
            return (String) v;
        }
        // Numeric zero of any type maps to "", while true gives "true" and 5 gives "5".
        if (v instanceof Number && ((Number) v).doubleValue() == 0) {
            return "";
        }
        return String.valueOf(v);
    }

    /** 元素逐一 objectsAreEqual 比较：长度不等、元素非对象或任一元素不等即 false。 */
    static boolean arraysAreEqual(JSONArray arr1, JSONArray arr2) {
        // Two nulls compare unequal here, unlike equalsStrict(null, null).
        if (arr1 == null || arr2 == null || arr1.size() != arr2.size()) {
            return false;
        }
        for (int i = 0; i < arr1.size(); i++) {
            // Elements pair by index; a non-empty array holding any scalar therefore compares
            // false, while two empty arrays compare true.
            if (!(arr1.get(i) instanceof JSONObject) || !(arr2.get(i) instanceof JSONObject)) {
                return false;
            }
            if (!objectsAreEqual(arr1.getJSONObject(i), arr2.getJSONObject(i))) {
                return false;
            }
        }
        return true;
    }

    /** objectsAreEqual：键数不等即 false；逐键 equalsStrict 不等即 false（含键不存在）。 */
    static boolean objectsAreEqual(JSONObject obj1, JSONObject obj2) {
        if (obj1 == null || obj2 == null || obj1.keySet().size() != obj2.keySet().size()) {
            return false;
        }
        for (String key : obj1.keySet()) {
            // Key order is ignored and values go through equalsStrict, so {n:1} equals {n:1.0};
            // nested objects and arrays fall back to their own equals.
            if (!equalsStrict(obj1.get(key), obj2.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@code Array.isArray(raw) ? raw[0] : (raw === '' ? fallback : raw)} 的统一取值：
     * <ul>
     *   <li>raw == null → fallback</li>
     *   <li>JSONArray → 首元素（空数组→null）</li>
     *   <li>空字符串 → fallback</li>
     *   <li>其余值 → 原样返回</li>
     * </ul>
     */
    static Object firstIfArrayOrFallback(Object raw, Object fallback) {
        if (raw == null) {
            return fallback;
        }
        if (raw instanceof JSONArray) {
            JSONArray arr = (JSONArray) raw;
            return arr.isEmpty() ? null : arr.get(0);
        }
        if (raw instanceof String && ((String) raw).isEmpty()) {
            return fallback;
        }
        // Example: [7,8] gives 7 and "" gives fallback, but 0 and false come back as themselves,
        // since only null and "" count as missing here.
        return raw;
    }

    /** 真值判定：null/false/空串/0/空对象/空数组为假，其余为真。 */
    static boolean isTruthy(Object v) {
        // Example: "0" and "false" are truthy as non-empty strings, while 0.0, {} and [] are
        // falsy.
        if (v == null || Boolean.FALSE.equals(v)) {
            return false;
        }
        if (v instanceof String) {
            return !((String) v).isEmpty();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0.0;
        }
        if (v instanceof JSONObject) {
            return !((JSONObject) v).isEmpty();
        }
        if (v instanceof JSONArray) {
            return !((JSONArray) v).isEmpty();
        }
        return true;
    }

    /** 标量判定：非 null 且不是对象/数组。 */
    static boolean isScalarValue(Object v) {
        return v != null && !(v instanceof JSONObject) && !(v instanceof JSONArray);
    }

    /** 取点号路径末段（{@code tag.split('.').pop()}），null 保护返回 null。 */
    static String lastPathSegment(String path) {
        if (path == null) {
            return null;
        }
        int idx = path.lastIndexOf('.');
        // Example: "a.b.c" gives "c"; a path without a dot is returned whole.
        return idx >= 0 ? path.substring(idx + 1) : path;
    }

    /**
     * 深路径取值（String 键 + Integer 索引混合）；任一步非容器/越界/缺键返回 {@link #DEEP_FIND_MISS}。
     */
    static Object nestedGet(Object root, Object... keys) {
        Object cur = root;
        // With no keys, the root is returned. Example: on {rows:[{x:null}]}, ("rows", 0, "x")
        // gives null and ("rows", 1, "x") gives the sentinel. So does ("rows", "0"), since a
        // String key cannot index an array.
        for (Object k : keys) {
            if (cur instanceof JSONObject && k instanceof String) {
                JSONObject o = (JSONObject) cur;
                // containsKey separates a key present with null from an absent key; get alone
                // would return null for both.
                cur = o.containsKey((String) k) ? o.get(k) : DEEP_FIND_MISS;
            } else if (cur instanceof JSONArray && k instanceof Integer) {
                JSONArray a = (JSONArray) cur;
                int i = (Integer) k;
                cur = (i >= 0 && i < a.size()) ? a.get(i) : DEEP_FIND_MISS;
            } else {
                return DEEP_FIND_MISS;
            }
            if (cur == DEEP_FIND_MISS) {
                return DEEP_FIND_MISS;
            }
        }
        return cur;
    }

    /** 单键值为 Number 0；非 JSONObject 根或 key 为 null 返回 false。 */
    static boolean isZeroAt(Object spanData, String key) {
        if (!(spanData instanceof JSONObject) || key == null) {
            return false;
        }
        Object v = ((JSONObject) spanData).get(key);
        // Integer 0, 0.0 and a zero BigDecimal match; the string "0", null and a missing key do
        // not.
        return v instanceof Number && ((Number) v).doubleValue() == 0.0;
    }

    /** 深路径末段值为 Number 0（{@code obj[k1][idx][k2]}）；路径缺失/null/非 0 均 false。 */
    static boolean isZeroAtNested(Object spanData, String k1, Integer idx, String k2) {
        Object v = nestedGet(spanData, k1, idx, k2);
        // Example: {rs:[{c:0}]} with ("rs", 0, "c") is true; a null idx makes nestedGet miss, so
        // the result is false.
        return v != DEEP_FIND_MISS && v instanceof Number && ((Number) v).doubleValue() == 0.0;
    }

    /** {@code parseFloat(v) || def}：假值 → def；数值取其值；字符串解析失败 → def；其余类型 → def。 */
    static double parseFloatOr(Object v, double def) {
        // Falsy input, including numeric 0, returns def, whereas the string "0" is truthy and
        // parses to 0.0.
        if (!isTruthy(v)) {
            return def;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String) {
            try {
                // The whole trimmed text must be a number: " 3.5 " gives 3.5, but "12px" throws
                // and falls back to def.
                return Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /** null/非数值返回 {@code Integer.MIN_VALUE} 作为哨兵，与正常值比较恒不相等。 */
    static int intOf(Object v) {
        // Truncates like asInt, e.g. 3.7 gives 3; two non-numbers both map to the sentinel and so
        // compare equal to each other.
        return v instanceof Number ? ((Number) v).intValue() : Integer.MIN_VALUE;
    }

    /**
     * 合并数据，保持 spread 的插入序：{@code {...base, ...override}}——{@code base} 先放，
     * {@code override} 后覆盖已有键（位置不变）、新键追加。非 {@code JSONObject} 一侧忽略。返回保序 JSONObject。
     */
    static Object mergeData(Object base, Object override) {
        // Shallow merge: nested values are shared with base and override. Example: {a:1,b:2} with
        // {b:3,c:4} gives {a:1,b:3,c:4}; two non-objects give a new empty object.
        JSONObject merged = new JSONObject(true);
        if (base instanceof JSONObject) {
            merged.putAll((JSONObject) base);
        }
        if (override instanceof JSONObject) {
            merged.putAll((JSONObject) override);
        }
        return merged;
    }

    /** 删除 {@code delNum} 个单元格并在原位置插入 {@code cells}。 */
    static void spliceReplace(JSONArray rowContent, int i, int delNum, JSONArray cells) {
        // Example: [a,b,c,d] with i 1, delNum 2 and cells [x] becomes [a,x,d]; i must lie in
        // 0..size as List.add(index) requires, and cells must not be null.
        splice(rowContent, i, delNum);
        for (int z = 0; z < cells.size(); z++) {
            rowContent.add(i + z, cells.get(z));
        }
    }

    /**
     * 自实现 {@code Array.prototype.splice}：删除下标 {@code [start, start+deleteCount)} 元素并返回被删元素快照。
     * 负数 start 从末尾计算；按下标删除，避免 {@code remove(Object)} 按值匹配误删。
     */
    static JSONArray splice(JSONArray arr, int start, int deleteCount) {
        JSONArray removed = new JSONArray();
        if (arr == null) {
            return removed;
        }
        int len = arr.size();
        // Example: len 5, start -2, deleteCount 10 gives from 3 and end 5, removing two elements;
        // a start past the end or a negative count removes nothing.
        int from = start < 0 ? Math.max(len + start, 0) : Math.min(start, len);
        int end = Math.min(from + Math.max(deleteCount, 0), len);
        for (int i = from; i < end; i++) {
            removed.add(arr.get(i));
        }
        // 逆序删下标：删 i 不影响更小下标
        for (int i = end - 1; i >= from; i--) {
            arr.remove(i);
        }
        return removed;
    }

    /**
     * 插入内容须为数组：仅 {@code JSONArray} 放行，其余返回空数组（不插入、不抛异常）；非 null 非数组记 warn 便于排查。
     */
    static JSONArray toNodeArray(Object value) {
        if (value instanceof JSONArray) {
            // Returned as is, not copied, so nodes inserted elsewhere stay shared with value.
            return (JSONArray) value;
        }
        if (value != null) {
            LOGGER.warn("word 插入数据不是数组: {}", JSON.toJSONString(value));
        }
        return new JSONArray();
    }

    /**
     * 解析 transform：对象直接返回；非空字符串按 JSON 解析，失败返回空对象；其余返回空有序对象。
     */
    static JSONObject parseTransform(Object transform) {
        if (transform instanceof JSONObject) {
            // The caller's own object is returned, so edits to the result change the input.
            return (JSONObject) transform;
        }
        if (transform instanceof String && !((String) transform).isEmpty()) {
            try {
                // Parsed without OrderedField; any exception while parsing yields an empty ordered
                // object.
                return JSON.parseObject((String) transform);
            } catch (Exception e) {
                return new JSONObject(true);
            }
        }
        return new JSONObject(true);
    }

    /**
     * checkbox 替换文本。带非 ASCII 字面量，按 UTF-8 读取此文件以正确编译。
     * <p>boolean true 或字符串 'true' → 已勾选 {@code ☑}；false 或 'false' → 未勾选 {@code ☐}；
     * 其他真值原样返回，null 及其他假值 → 空格 {@code ' '}。
     */
    static Object resolveCheckboxText(Object replaceText) {
        // boolean true 或字符串 'true' → ☑
        String s = replaceText == null ? null : String.valueOf(replaceText);
        // The string match is case-sensitive: "TRUE" or "False" miss both branches and, being
        // non-empty, come back unchanged; 1 returns 1, while 0 and "" become a single space.
        if (Boolean.TRUE.equals(replaceText) || "true".equals(s)) {
            return "☑";
        }
        // boolean false 或字符串 'false' → ☐
        if (Boolean.FALSE.equals(replaceText) || "false".equals(s)) {
            return "☐";
        }
        // 其他真值原样返回，假值取空格
        return isTruthy(replaceText) ? replaceText : " ";
    }
}
