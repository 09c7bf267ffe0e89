/*
 * Supports hiding dynamic header cells through visible rules. It orders rules, evaluates one rule
 * for a header unit, finds the header depth where a rule's condition fields live, lists nodes at a
 * depth, and prunes hidden leaves. Both the depth walk and the leaf pruning treat each non-empty
 * array value, except colspanData and rowspanData, as a child level and visit keys in iteration
 * order. writeStates fills a range of hidden states and reports any change through a one-element
 * flag array.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

/**
 * 动态数据源表头行隐藏相关辅助方法。
 *   - 按优先级排序 visible 规则；
 *   - 校验某动态表头单元的规则隐藏状态；
 *   - 按规则条件字段判定该规则作用的动态表头层；
 *   - 在指定深度收集表头节点；
 *   - 删除被隐藏的叶子节点（含空分组自动裁剪）。
 */
final class HeaderRowHiddenUtils {

    private HeaderRowHiddenUtils() {
    }

    /**
     * 取出 ruleIds 在 visible 数组中实际存在的规则，按其在 visible 数组中的下标倒序排列
     * （下标大的排在前面）。
     */
    static List<JSONObject> sortVisibleRulesByPriority(JSONArray ruleIds, JSONObject docRules) {
        // A missing or non-array visible entry yields an empty list, so the result is empty.
        JSONArray visible = (docRules != null && docRules.get("visible") instanceof JSONArray)
                ? docRules.getJSONArray("visible") : new JSONArray();
        List<Object[]> entries = new ArrayList<>();
        for (int i = 0; ruleIds != null && i < ruleIds.size(); i++) {
            // Ids are compared as strings, so numeric 5 matches "5". Only the first matching rule
            // per id is taken, and a duplicated id adds its rule twice.
            String ruleId = String.valueOf(ruleIds.get(i));
            for (int index = 0; index < visible.size(); index++) {
                JSONObject rule = visible.getJSONObject(index);
                if (rule != null && ruleId.equals(String.valueOf(rule.get("ruleId")))) {
                    entries.add(new Object[]{index, rule});
                    break;
                }
            }
        }
        // Example: ids whose rules sit at visible indices 0 and 3 come out as [rule@3, rule@0].
        entries.sort((a, b) -> Integer.compare((Integer) b[0], (Integer) a[0]));
        List<JSONObject> out = new ArrayList<>();
        for (Object[] entry : entries) {
            out.add((JSONObject) entry[1]);
        }
        return out;
    }

    /**
     * 校验动态表头的某个层级单元是否因规则隐藏：构造伪节点复用
     * RuleEvaluator.getNodeRuleInfo 的规则求值判定，ruleHidden=true 即视为隐藏。
     */
    static boolean isDynamicHeaderUnitHidden(String ruleId, Object evalData, JSONObject docRules) {
        // The stand-alone node {attrs:{visibleRuleIds:[ruleId]}} lets the normal node rule
        // evaluation judge a single rule.
        JSONObject tempAttrs = new JSONObject(true);
        JSONArray ids = new JSONArray();
        ids.add(ruleId);
        tempAttrs.put("visibleRuleIds", ids);
        JSONObject tempNode = new JSONObject(true);
        tempNode.put("attrs", tempAttrs);
        JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(tempNode, evalData, docRules, true, null);
        // A null result, or a missing or false ruleHidden, counts as not hidden.
        return ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"));
    }

    /**
     * 判定规则条件作用的动态表头深度：按 conditionList 的 fieldName1（实例名/短名）
     * 自顶向下匹配——根层单元含标量字段返回 0，逐层下钻，在该标量字段所在层返回层深度。
     * 均匹配不上时返回 0。
     */
    static int getDynamicHeaderRuleDepth(JSONObject rule, Object group) {
        // Gathers each distinct fieldName1 together with its short form.
        List<String> fields = new ArrayList<>();
        JSONArray conditionList = rule == null ? null : rule.getJSONArray("conditionList");
        for (int ci = 0; conditionList != null && ci < conditionList.size(); ci++) {
            JSONObject condition = conditionList.getJSONObject(ci);
            String fieldName = condition == null ? null : condition.getString("fieldName1");
            if (fieldName == null || fieldName.isEmpty()) {
                continue;
            }
            if (!fields.contains(fieldName)) {
                fields.add(fieldName);
            }
            String shortFieldName = RuleEvaluator.getShortFieldName(fieldName);
            // The short form is added only when it is non-empty and differs from the full name.
            if (!shortFieldName.isEmpty() && !shortFieldName.equals(fieldName)
                    && !fields.contains(shortFieldName)) {
                fields.add(shortFieldName);
            }
        }
        if (fields.isEmpty()) {
            return 0;
        }
        // 第 0 层：分组根自身（组节点即表头单元）
        if (hasScalarField(group, fields)) {
            return 0;
        }
        // Depths 1 to 9 are tried and the search stops early once a depth has no nodes. Example:
        // group {n:1, kids:[{city:"x"}]} with field city fails at depth 0 and returns 1.
        for (int depth = 1; depth < 10; depth++) {
            List<Object[]> units = collectHeaderNodesAtDepth(group, depth, new ArrayList<>(), 0, null, -1);
            if (units.isEmpty()) {
                break;
            }
            for (Object[] unit : units) {
                if (hasScalarField(unit[0], fields)) {
                    return depth;
                }
            }
        }
        // 规则条件字段未在表头层级匹配到：回落为第 0 层
        return 0;
    }

    /**
     * Any one listed field with a non-null value that is not an object or array makes a match.
     */
    private static boolean hasScalarField(Object node, List<String> fields) {
        if (!(node instanceof JSONObject)) {
            return false;
        }
        JSONObject jo = (JSONObject) node;
        for (String fieldName : fields) {
            if (!jo.containsKey(fieldName)) {
                continue;
            }
            Object value = jo.get(fieldName);
            if (value != null && !(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在动态表头层级路径上、按指定深度收集所有表头节点。
     * depth=0 即返回分组根自身；返回 {节点, 其所在 JSONArray(兄弟序), 序内下标}。
     */
    static List<Object[]> collectHeaderNodesAtDepth(Object node, int targetDepth,
                                                     List<Object[]> out, int depth, JSONArray parentArr, int pos) {
        // Each entry is {node, parent array, index}; the top-level node carries whatever parentArr
        // and pos the caller passes.
        if (node instanceof JSONObject || node instanceof JSONArray) {
            if (depth == targetDepth) {
                out.add(new Object[]{node, parentArr, pos});
                return out;
            }
        } else {
            // Scalars contribute nothing and stop the descent.
            return out;
        }
        // Inside an array node, only elements that are themselves non-empty arrays are descended;
        // object elements are skipped.
        if (node instanceof JSONArray) {
            JSONArray nodeArr = (JSONArray) node;
            for (int i = 0; i < nodeArr.size(); i++) {
                Object element = nodeArr.get(i);
                if (element instanceof JSONArray && !((JSONArray) element).isEmpty()) {
                    collectNodesInto((JSONArray) element, targetDepth, out, depth + 1);
                }
            }
            return out;
        }
        for (Map.Entry<String, Object> en : ((JSONObject) node).entrySet()) {
            if ("colspanData".equals(en.getKey()) || "rowspanData".equals(en.getKey())) {
                continue;
            }
            if (en.getValue() instanceof JSONArray && !((JSONArray) en.getValue()).isEmpty()) {
                collectNodesInto((JSONArray) en.getValue(), targetDepth, out, depth + 1);
            }
        }
        return out;
    }

    private static void collectNodesInto(JSONArray arr, int targetDepth, List<Object[]> out, int depth) {
        for (int index = 0; index < arr.size(); index++) {
            collectHeaderNodesAtDepth(arr.get(index), targetDepth, out, depth, arr, index);
        }
    }

    /**
     * 按 counter[0] 追踪的叶子下标删除被隐藏的叶子节点，叶子删除后自动裁剪全删空的分组。
     * @return 当前节点子树是否已全删空（节点整体应被剪除）
     */
    static boolean removeHiddenHeaderLeaves(Object node, IntPredicate isLeafHidden, int[] counter) {
        // Scalars return false without using a counter value. Leaves take consecutive indices from
        // counter[0] in depth-first order, and the counter carries on across calls that share it.
        if (!(node instanceof JSONObject) && !(node instanceof JSONArray)) {
            return false;
        }
        List<JSONArray> childArrays = new ArrayList<>();
        if (node instanceof JSONArray) {
            JSONArray nodeArr = (JSONArray) node;
            for (Object element : nodeArr) {
                if (element instanceof JSONArray && !((JSONArray) element).isEmpty()) {
                    childArrays.add((JSONArray) element);
                }
            }
        } else {
            for (Map.Entry<String, Object> en : ((JSONObject) node).entrySet()) {
                if ("colspanData".equals(en.getKey()) || "rowspanData".equals(en.getKey())) continue;
                if (en.getValue() instanceof JSONArray && !((JSONArray) en.getValue()).isEmpty()) {
                    childArrays.add((JSONArray) en.getValue());
                }
            }
        }
        // A node with no non-empty child array, including an object with only scalars, counts as
        // one leaf.
        if (childArrays.isEmpty()) {
            boolean hidden = isLeafHidden.test(counter[0]);
            counter[0]++;
            return hidden;
        }
        boolean allGone = true;
        for (JSONArray arr : childArrays) {
            // All flags are computed before any removal, so leaf numbering is unaffected. Removal
            // then runs from back to front so earlier indices stay valid: flags [true,false,true]
            // remove index 2, then index 0.
            boolean[] flags = new boolean[arr.size()];
            for (int p = 0; p < arr.size(); p++) {
                flags[p] = removeHiddenHeaderLeaves(arr.get(p), isLeafHidden, counter);
            }
            for (int p = arr.size() - 1; p >= 0; p--) {
                if (flags[p]) {
                    ReportJsonUtils.splice(arr, p, 1);
                }
            }
            // The node is reported empty only when every one of its child arrays ended up empty,
            // which lets the parent prune it in turn.
            if (!arr.isEmpty()) {
                allGone = false;
            }
        }
        return allGone;
    }

    /**
     * 把 states[offset, offset+count) 范围（不越界）写为 hidden，有值变化时置 changedFlag[0]=true。
     */
    static void writeStates(boolean[] states, int offset, int count, boolean hidden, boolean[] changedFlag) {
        // Writes stop at the end of states. changedFlag is only ever set to true and never reset
        // here.
        for (int k = 0; k < count && offset + k < states.length; k++) {
            if (states[offset + k] != hidden) {
                changedFlag[0] = true;
            }
            states[offset + k] = hidden;
        }
    }
}
