/*
 * Looks up field values in nested report data trees and walks their nested array levels. The
 * search methods go depth-first through objects and arrays and never descend into colspanData or
 * rowspanData keys. The two deep-find methods cap recursion at depth 12. deepFindFieldValue
 * signals "not found" with ReportJsonUtils.DEEP_FIND_MISS, so a field that is present but holds
 * null still counts as found. resolveColTableField searches the subtree under the cell name first,
 * then the whole row data. The traversal methods follow a list of array keys one level at a time;
 * findDynamicPath builds such a list from the first non-empty array at each level.
 * applyColspanMerge writes a found colspan back into a cell's attrs.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文档字段查找与嵌套数据遍历工具类：递归数据搜索、嵌套展开与合并辅助方法。
 *
 * <p>递归深度盖帽：深度 &gt; 12 时视为未命中。</p>
 *
 * <p>非 public 顶级类：仅供同包使用，不暴露为公共 API。</p>
 */
final class NodeFieldLookup {

    private static final Logger LOGGER = LoggerFactory.getLogger(NodeFieldLookup.class);

    private NodeFieldLookup() {
    }

    /**
     * 处理eln输入文本数据：取 replaceText 的 value 交由 transformStr 按数据集转换。
     *
     * @param dataset     业务数据集
     * @param replaceText 当前文本替换节点
     * @return 替换后的展示值
     */
    static Object handleElnInputTypeData(String dataset, JSONObject replaceText) {
        // The raw value is passed on whatever its JSON type, together with the dataset string, so
        // transformStr decides how to convert it.
        Object elnInputText = replaceText.get("value");
        return WordNodesJsonProcessor.transformStr(elnInputText, dataset);
    }

    /**
     * 递归在数据对象中查找字段值。
     */
    static Object extractFieldValue(Object data, String fieldName) {
        // Null or scalar input returns null, so a null result can mean either "not found" or
        // "found with a null value".
        if (!(data instanceof JSONObject) && !(data instanceof JSONArray)) {
            return null;
        }

        if (data instanceof JSONObject) {
            JSONObject jo = (JSONObject) data;
            // 如果有该字段
            if (jo.containsKey(fieldName)) {
                // A direct key wins whatever its value holds, including null or a nested
                // container, which is unlike the deep-find methods.
                return jo.get(fieldName);
            } else {
                for (Map.Entry<String, Object> entry : jo.entrySet()) {
                    // The span metadata keys are never descended into, so a field that exists only
                    // beneath them is not found.
                    if ("colspanData".equals(entry.getKey()) || "rowspanData".equals(entry.getKey())) {
                        continue;
                    }
                    Object value = entry.getValue();
                    // Only the first element of a nested array is searched. For example, with
                    // {"rows":[{"a":1},{"b":2}]} and field "b", the search looks only at {"a":1}
                    // and returns null. A top-level array, handled below, searches every element.
                    if (value instanceof JSONArray && !((JSONArray) value).isEmpty()) {
                        Object result = extractFieldValue(((JSONArray) value).get(0), fieldName);
                        if (result != null) return result;
                    } else if (value instanceof JSONObject) {
                        Object result = extractFieldValue(value, fieldName);
                        if (result != null) return result;
                    }
                }
            }
        } else {
            // 处理数组类型
            for (Object o : (JSONArray) data) {
                // Elements are searched in order, and the first non-null result is returned.
                Object result = extractFieldValue(o, fieldName);
                if (result != null) return result;
            }
        }
        return null;
    }

    /**
     * 沿非空数组字段递归展开，收集叶子数据。
     */
    static JSONArray extractLeafData(Object data, List<String> keys) {
        JSONArray results = new JSONArray();

        if (!(data instanceof JSONObject)) {
            return results;
        }

        JSONObject dataObj = (JSONObject) data;

        for (String key : keys) {
            Object itemsRaw = dataObj.get(key);
            // A missing key, or one that does not hold an array, adds nothing to the results.
            JSONArray items = (itemsRaw instanceof JSONArray) ? (JSONArray) itemsRaw : new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof JSONObject) {
                    JSONObject itemObj = (JSONObject) item;
                    // Every non-empty array field of the item becomes a sub-key, and the item
                    // itself is dropped once it has any. For example, keys ["k"] on
                    // {"k":[{"x":1,"sub":[{"y":2},{"y":3}]}]} yield [{"y":2},{"y":3}], and the
                    // parent is left out.
                    List<String> subKeys = new ArrayList<>();
                    for (Map.Entry<String, Object> entry : itemObj.entrySet()) {
                        if (entry.getValue() instanceof JSONArray && !((JSONArray) entry.getValue()).isEmpty()) {
                            subKeys.add(entry.getKey());
                        }
                    }

                    if (!subKeys.isEmpty()) {
                        results.addAll(extractLeafData(itemObj, subKeys));
                    } else {
                        results.add(itemObj);
                    }
                } else {
                    // Non-object items, such as scalars, nested arrays or null, are added
                    // unchanged and are not flattened.
                    results.add(item);
                }
            }
        }

        return results;
    }

    /**
     * 判断字段值是否缺失（null/空串）——其余值（含数字 0、布尔、非空字符串）均视为已填。
     */
    static boolean isMissingFieldValue(Object v) {
        // A string made only of whitespace counts as filled; for example, " " is not missing.
        return v == null || (v instanceof String && ((String) v).isEmpty());
    }

    /**
     * 列表表头单元格：按单元格名称（cellName）在本行本地数据（data）中取对应列字段。
     *
     * <ol>
     *   <li>守卫：data 必须是对象/数组，否则返回 null。</li>
     *   <li>若 data 是对象且以 cellName 为键能取到对象/数组（scoped），则在 scoped 内查：
     *       scoped 为对象且 {@code scoped[fieldName]} 为有效标量则直接返回，
     *       否则 {@code deepFindFieldValue(scoped, fieldName, 0)}。</li>
     *   <li>兜底：若 data 是对象且本级 {@code data[fieldName]} 为有效标量则返回；
     *       否则 {@code deepFindFieldValue(data, fieldName, 0)}。</li>
     *   <li>若两层均未命中，返回 null。</li>
     * </ol>
     *
     * @param data      行级本地数据
     * @param cellName  单元格名称
     * @param fieldName 字段名
     * @return 取到的值；未命中返回 null
     */
    static Object resolveColTableField(Object data, String cellName, String fieldName) {
        if (!(data instanceof JSONObject) && !(data instanceof JSONArray)) {
            return null;
        }
        // scoped：以 cellName 为键从 data 取子节点
        Object scoped = (data instanceof JSONObject) && cellName != null && !cellName.isEmpty()
                ? ((JSONObject) data).get(cellName) : null;

        // scoped 分支：在 JSONObject 时顶层就地命中直返，否则整体 deep find
        if (scoped instanceof JSONObject || scoped instanceof JSONArray) {
            // If the field is present inside scoped but holds null, that still counts as a hit and
            // returns null, so the fallback below is skipped.
            if (scoped instanceof JSONObject && ReportJsonUtils.isScalarValue(((JSONObject) scoped).get(fieldName))) {
                return ((JSONObject) scoped).get(fieldName);
            }
            Object deepScoped = deepFindFieldValue(scoped, fieldName, 0);
            if (deepScoped != ReportJsonUtils.DEEP_FIND_MISS) {
                return deepScoped;
            }
        }

        // 兜底分支：本级就地命中 → deep find → 未命中
        if ((data instanceof JSONObject) && ReportJsonUtils.isScalarValue(((JSONObject) data).get(fieldName))) {
            return ((JSONObject) data).get(fieldName);
        }
        Object deep = deepFindFieldValue(data, fieldName, 0);
        // The sentinel is turned into null here, so callers never see DEEP_FIND_MISS from this
        // method.
        return (deep != ReportJsonUtils.DEEP_FIND_MISS) ? deep : null;
    }

    /**
     * 在任意数据树中递归定位包含目标字段的对象。
     * <p>命中条件：对象含该字段且字段值不是对象/数组（值为对象/数组时返回 null）。
     * 初次调用 depth=0，深度大于 12 返回 null。</p>
     */
    static JSONObject deepFindFieldOwner(Object node, String field, int depth) {
        // Each nesting step adds one to depth, for arrays as well as objects. A root object is
        // depth 0, an array inside it is depth 1, and that array's elements are depth 2.
        if (node == null || (!(node instanceof JSONObject) && !(node instanceof JSONArray)) || depth > 12) {
            return null; // 深度盖帽
        }
        if (node instanceof JSONArray) {
            for (Object item : (JSONArray) node) {
                JSONObject owner = deepFindFieldOwner(item, field, depth + 1);
                if (owner != null) {
                    return owner;
                }
            }
            return null;
        }
        // JSONObject
        JSONObject obj = (JSONObject) node;
        if (obj.containsKey(field)) {
            Object v = obj.get(field);
            // If the key holds an object or array, this object returns null and its other keys are
            // not searched; the caller still goes on to its remaining siblings.
            return !(v instanceof JSONObject) && !(v instanceof JSONArray) ? obj : null;
        }
        // The first match in the map's iteration order wins.
        for (String key : obj.keySet()) {
            if ("rowspanData".equals(key) || "colspanData".equals(key)) {
                continue;
            }
            JSONObject owner = deepFindFieldOwner(obj.get(key), field, depth + 1);
            if (owner != null) {
                return owner;
            }
        }
        return null;
    }

    /**
     * 在任意数据树中递归定位字段，命中后沿对象/数组继续取字段值直至得到非对象值。
     * <p>初次调用 depth=0，深度大于 12 返回 {@code ReportJsonUtils.DEEP_FIND_MISS}。</p>
     */
    static Object deepFindFieldValue(Object node, String field, int depth) {
        if (node == null || (!(node instanceof JSONObject) && !(node instanceof JSONArray)) || depth > 12) {
            return ReportJsonUtils.DEEP_FIND_MISS; // 深度盖帽
        }
        if (node instanceof JSONArray) {
            for (Object item : (JSONArray) node) {
                Object found = deepFindFieldValue(item, field, depth + 1);
                if (found != ReportJsonUtils.DEEP_FIND_MISS) {
                    return found;
                }
            }
            return ReportJsonUtils.DEEP_FIND_MISS;
        }
        // JSONObject
        JSONObject obj = (JSONObject) node;
        if (obj.containsKey(field)) {
            Object v = obj.get(field);
            if (v instanceof JSONObject || v instanceof JSONArray) {
                // A container under the field is searched again for the same name. For example,
                // {"v":{"v":5}} with "v" gives 5. If the inner search misses, this object returns
                // the miss without checking its other keys.
                return deepFindFieldValue(v, field, depth + 1);
            }
            // A null stored under the field comes back as null, which the callers treat as a hit,
            // distinct from DEEP_FIND_MISS.
            return v;
        }
        for (String key : obj.keySet()) {
            if ("rowspanData".equals(key) || "colspanData".equals(key)) {
                continue;
            }
            Object found = deepFindFieldValue(obj.get(key), field, depth + 1);
            if (found != ReportJsonUtils.DEEP_FIND_MISS) {
                return found;
            }
        }
        return ReportJsonUtils.DEEP_FIND_MISS;
    }

    /**
     * 递归遍历嵌套数组，收集处于 titles.size() 深度的节点。
     */
    static List<Object> traverseNestedDataPlain(Object data, List<String> titles, int depth) {
        List<Object> results = new ArrayList<>();
        // For example, titles ["groups","items"] with data
        // {"groups":[{"items":[a,b]},{"items":[c]}]}, starting at depth 0, gives [a,b,c]. A branch
        // whose key is missing or is not an array adds nothing.
        if (depth >= titles.size()) {
            results.add(data);
            return results;
        }
        String field = titles.get(depth);
        Object arrRaw = field != null && data instanceof JSONObject ? ((JSONObject) data).get(field) : null;
        if (arrRaw instanceof JSONArray) {
            for (Object item : (JSONArray) arrRaw) {
                results.addAll(traverseNestedDataPlain(item, titles, depth + 1));
            }
        }
        return results;
    }

    /**
     * 递归遍历嵌套数组，按动态层级收集节点。
     * <p>命中条件：lastDepth == 0 || depth == lastDepth + 1 || depth >= titles.size()。</p>
     */
    static List<Object> traverseNestedDataFull(Object data, List<String> titles, int depth, int lastDepth) {
        List<Object> results = new ArrayList<>();
        // When lastDepth is 0, data is returned at once. Otherwise descent stops at depth
        // lastDepth+1. For example, with 3 titles and lastDepth 1, the result is the elements of
        // each data[titles[0]][i][titles[1]] array.
        if (lastDepth == 0 || depth == lastDepth + 1 || depth >= titles.size()) {
            results.add(data);
            return results;
        }
        String field = titles.get(depth);
        Object arrRaw = field != null && data instanceof JSONObject ? ((JSONObject) data).get(field) : null;
        if (arrRaw instanceof JSONArray) {
            for (Object item : (JSONArray) arrRaw) {
                results.addAll(traverseNestedDataFull(item, titles, depth + 1, lastDepth));
            }
        }
        return results;
    }

    /**
     * 沿每层首个非空数组字段递归向下，返回其键路径（动态层级）；
     * 无数组字段时返回当前路径。
     */
    static List<String> findDynamicPath(Object data, List<String> currentPath) {
        // A non-object node ends the path there, and scalar array elements count as non-object
        // nodes.
        if (!(data instanceof JSONObject)) {
            return currentPath;
        }
        JSONObject jo = (JSONObject) data;
        // The first non-empty array in iteration order is taken, and only its element 0 is
        // followed. For example, {"a":[{"b":[{}]}]} yields ["a","b"]. The path is copied at each
        // step, so the caller's list is never modified.
        for (Map.Entry<String, Object> entry : jo.entrySet()) {
            if (entry.getValue() instanceof JSONArray && !((JSONArray) entry.getValue()).isEmpty()) {
                List<String> next = new ArrayList<>(currentPath);
                next.add(entry.getKey());
                return findDynamicPath(((JSONArray) entry.getValue()).get(0), next);
            }
        }
        return currentPath;
    }

    /**
     * 将合并数量应用到单元格合并属性上。
     */
    static void applyColspanMerge(JSONObject cellAttrs, Object colspanDataVal) {
        // 未找到合并数据时跳过
        if (colspanDataVal == ReportJsonUtils.DEEP_FIND_MISS) {
            return;
        }
        int cur = ReportJsonUtils.intOf(cellAttrs.get("colspan"));
        int target = ReportJsonUtils.intOf(colspanDataVal);
        if (cur != target) {
            // For example, colspan 1, target 3 and colwidth [80] become colwidth [80,80,80] and
            // colspan 3. If target is below cur, combineNum is negative and no widths are added,
            // but colspan is still overwritten.
            int combineNum = target - cur;
            JSONArray colwidth = cellAttrs.getJSONArray("colwidth");
            // 已存在 colwidth 才扩列宽，否则仅设置 colspan
            if (colwidth != null && !colwidth.isEmpty()) {
                // 新增列沿用首列宽度
                Object first = colwidth.get(0);
                for (int c = 0; c < combineNum; c++) {
                    colwidth.add(first);
                }
            }
            // The original value object is stored, not the converted int target.
            cellAttrs.put("colspan", colspanDataVal);
        }
    }
}
