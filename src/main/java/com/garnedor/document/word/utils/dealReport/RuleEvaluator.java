/*
 * Evaluates conditional style and visibility rules from a document's rule lists against report
 * field data and merges the results into one rule-info object for a node or a mark.
 * getNodeRuleInfo and getMarkRuleInfo read rule ids from the node's attrs, look them up in the
 * style and visible arrays of docRules, and order them with later doc rules first. They then call
 * judgeRuleEffect for each rule. judgeRuleEffect picks a left value (a top-level key, nested hits,
 * a lone scalar, or the text) and a right value (a constant or a data field), and compares them
 * through the JS-like coercion helpers. Matching style rules merge their conditionStyles, and each
 * visible rule overwrites ruleHidden.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Evaluates document style/visibility rules against report data and resolves
 * the merged rule info for nodes and marks.
 * <p>Equal/NotEqual compare loosely; include/exclusive compare String forms;
 * lessAndThan/moreAndThan mean &lt;= and &gt;=.
 */
public final class RuleEvaluator {
    /**
     * The private constructor prevents instantiation; every member is static and no state is kept
     * between calls.
     */
    private RuleEvaluator(){}

    /**
     * Matches one '{' at the very start or one '}' at the very end, so "{a.b}" becomes "a.b" while
     * inner braces stay.
     */
    private static final Pattern BRACES = Pattern.compile("^\\{|\\}$");
    /**
     * Value of a node's "type" that getNodeText treats as a leaf carrying its own "text".
     */
    private static final String KEY_NODE_TYPE_TEXT = "text";

    /** truthy per JS rules (only ''/false/null/undef/0 false; others true) */
    static boolean truthy(Object v) {
        if (v == null) return false;
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof String) return !((String) v).isEmpty();
        // Empty JSONArray and JSONObject values count as false here, as do empty strings and
        // numeric zero.
        if (v instanceof JSONArray) return !((JSONArray) v).isEmpty();
        if (v instanceof JSONObject) return !((JSONObject) v).isEmpty();
        if (v instanceof Number) return ((Number) v).doubleValue() != 0;
        return true;
    }

    /**
     * Loose equality used by Equal and NotEqual. Two nulls are equal. Two Numbers compare by
     * double value, so Integer 1 equals Double 1.0. If either side is a Boolean, only truthiness
     * is compared, so true equals "x". Everything else compares String forms, so Integer 1 equals
     * "1" but Double 1.0 ("1.0") does not equal "1".
     */
    static boolean looseEquals(Object a, Object b) {
        if (a == null && b == null) return true;
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truthy(a) == truthy(b);
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    /** Number(x): NaN means non-numeric */
    static double numOrNaN(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.isEmpty()) return Double.NaN;
            // The pattern only admits a signed decimal with an optional exponent.
            // Double.parseDouble therefore never sees forms such as "Infinity", "1d" or hex, and
            // cannot throw here.
            if (!s.matches("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?$")) return Double.NaN;
            return Double.parseDouble(s);
        }
        if (v instanceof Boolean) return (Boolean) v ? 1.0 : 0.0;
        return Double.NaN;
    }

    /** Strip a leading '{' / trailing '}' then take the part after the LAST '.';
     *  returns '' if not a String. */
    static String getShortFieldName(Object fieldName) {
        if (!(fieldName instanceof String)) return "";
        // Example: "{order.item.price}" loses its braces and splits to [order, item, price],
        // giving "price". A name without dots is returned whole.
        String trimmed = BRACES.matcher((String) fieldName).replaceAll("");
        String[] parts = trimmed.split("\\.");
        // A string made only of dots, such as "...", splits to zero parts and yields "".
        return parts.length > 0 ? parts[parts.length - 1] : "";
    }

    /**
     * Returns the value if data itself holds fieldName; otherwise recursively
     * collects matching values from nested objects/arrays into arr (skipping
     * rowspanData/colspanData) and returns null.
     */
    static Object findFieldValueInDynamicHeader(Object data, String fieldName, List<Object> arr) {
        // A direct key on the top-level object is returned at once, and arr is left untouched.
        // Otherwise the return value is null and hits go into arr. Array elements that are objects
        // are either collected or searched deeper. Non-object array elements, and arrays nested
        // directly in arrays, are not searched. A null or non-object data also returns null with
        // nothing collected.
        if (data == null || fieldName == null || fieldName.isEmpty()) return null;
        if (data instanceof JSONObject) {
            JSONObject obj = (JSONObject) data;
            if (obj.containsKey(fieldName)) return obj.get(fieldName);
            for (Map.Entry<String, Object> entry : obj.entrySet()) {
                String key = entry.getKey();
                if ("rowspanData".equals(key) || "colspanData".equals(key)) continue;
                Object value = entry.getValue();
                if (value instanceof JSONArray) {
                    for (Object item : (JSONArray) value) {
                        if (item instanceof JSONObject) {
                            JSONObject io = (JSONObject) item;
                            // An array item that holds the key is collected without descending
                            // further into it.
                            if (io.containsKey(fieldName)) arr.add(io.get(fieldName));
                            else findFieldValueInDynamicHeader(item, fieldName, arr);
                        }
                    }
                } else if (value instanceof JSONObject) {
                    JSONObject vo = (JSONObject) value;
                    // The following recursive call sees the key at its own top level and returns
                    // at once. This means a nested object holding the key adds its value exactly
                    // once, and the object's deeper children are not searched.
                    if (vo.containsKey(fieldName)) arr.add(vo.get(fieldName));
                    findFieldValueInDynamicHeader(value, fieldName, arr);
                }
            }
        }
        return null;
    }

    /** collect scalar (non container, non null) values from top-level keys,
     *  excluding rowspanData/colspanData */
    static List<Object> collectScalarValues(Object data) {
        // Example: {"amount": 5, "rows": [], "note": null} yields [5], because containers and
        // nulls are skipped. A non-object input yields an empty list.
        List<Object> values = new ArrayList<>();
        if (data instanceof JSONObject) {
            for (Map.Entry<String, Object> entry : ((JSONObject) data).entrySet()) {
                String key = entry.getKey();
                if ("rowspanData".equals(key) || "colspanData".equals(key)) continue;
                Object val = entry.getValue();
                if (val instanceof JSONObject || val instanceof JSONArray) continue;
                if (val == null) continue;
                values.add(val);
            }
        }
        return values;
    }

    /** true if obj (recursively) contains the field */
    static boolean hasField(Object obj, String key) {
        // Searches every depth, including array elements. Unlike the two searches above, it does
        // not skip rowspanData or colspanData.
        if (obj == null) return false;
        if (obj instanceof JSONArray) {
            for (Object item : (JSONArray) obj) {
                if (hasField(item, key)) return true;
            }
            return false;
        }
        if (obj instanceof JSONObject) {
            JSONObject o = (JSONObject) obj;
            if (o.containsKey(key)) return true;
            for (Object value : o.values()) {
                if (hasField(value, key)) return true;
            }
        }
        return false;
    }


    /**
     * judge whether one rule is effectual for incoming data.
     * Returns false when both data and text are empty or the rule has no conditionList.
     * isDynamicRow = the cell is scoped to a dynamic-row node (conditions match
     * if any collected value matches).
     */
    public static boolean judgeRuleEffect(JSONObject rule, Object data, String text, boolean isDynamicRow) {
        // Data counts as empty only when it is null or an empty JSONObject; an empty JSONArray or
        // a scalar does not.
        boolean dataEmpty = (data == null) || (data instanceof JSONObject && ((JSONObject) data).isEmpty());
        if (dataEmpty && (text == null || text.isEmpty())) return false;

        JSONArray conditionList = rule.getJSONArray("conditionList");
        // A missing conditionList gives false. An empty list skips the loop, so the result is also
        // false.
        if (conditionList == null) return false;

        // Each condition overwrites this flag. Unless ruleRange breaks early, the last condition
        // evaluated decides the result.
        boolean isMatch = false;

        for (int conditionIndex = 0; conditionIndex < conditionList.size(); conditionIndex++) {
            JSONObject condition = conditionList.getJSONObject(conditionIndex);
            String symbol = condition.getString("symbol");
            Object fieldName1 = condition.get("fieldName1");
            Object fieldName2 = condition.get("fieldName2");
            Object compareTo = condition.get("compareTo");
            Object defineValue = condition.get("defineValue");
            String shortFieldName1 = getShortFieldName(fieldName1);
            String shortFieldName2 = getShortFieldName(fieldName2);

            // By default the right side is the constant defineValue from the condition.
            Object value2 = defineValue;
            // value2: variable compare -> look up fieldName2 in data
            if (compareTo != null && "1".equals(String.valueOf(compareTo))) {
                // compareTo is checked through its String form, so both 1 and "1" select a
                // variable right side. The lookup uses the exact key at the top level of data
                // only.
                value2 = getCaseInsensitive(data, String.valueOf(fieldName2));
            }
            // variable + value2 null + short name differs from fieldName2 -> retry with short name
            if ((compareTo != null && "1".equals(String.valueOf(compareTo))) && value2 == null
                    && !shortFieldName2.isEmpty() && !shortFieldName2.equals(String.valueOf(fieldName2))) {
                // Example: fieldName2 "{order.total}" is not a top-level key, so the lookup is
                // retried with "total".
                value2 = getCaseInsensitive(data, shortFieldName2);
            }

            // value1: first findFieldValueInDynamicHeader(data, fieldName1)
            List<Object> arr1 = new ArrayList<>();
            // value1 is non-null only when data has fieldName1 as a top-level key. Nested hits
            // land in arr1 instead.
            Object value1 = findFieldValueInDynamicHeader(data, String.valueOf(fieldName1), arr1);
            // For dynamic rows this keeps a copy of the hits found under the full name alone.
            List<Object> exactArr1 = isDynamicRow ? new ArrayList<>(arr1) : new ArrayList<>();

            // value1 null && short name differs from fieldName1 -> retry with short name
            if (value1 == null && !shortFieldName1.isEmpty() && !shortFieldName1.equals(String.valueOf(fieldName1))) {
                // The retry appends to the same arr1, so nested hits under the full and the short
                // name are gathered together.
                value1 = findFieldValueInDynamicHeader(data, shortFieldName1, arr1);
                if (value1 == null && arr1.isEmpty()) arr1 = exactArr1;
            }

            // value1 is Array && text given -> null
            if (value1 instanceof JSONArray && text != null) value1 = null;

            // value1 null && arr1 empty && data is object && single non-container value -> use it
            if (value1 == null && arr1.isEmpty() && data instanceof JSONObject) {
                List<Object> scalarValues = collectScalarValues(data);
                // Example: data {"amount": 5, "rows": []} supplies 5. With two scalar keys, value1
                // stays null and falls through to the text.
                if (scalarValues.size() == 1) value1 = scalarValues.get(0);
            }

            // final fallback: value1 missing or empty -> use text
            if (value1 == null || (value1 instanceof String && ((String) value1).isEmpty())) {
                // An empty string is treated like a missing value here. The text may itself be
                // null, leaving value1 null.
                value1 = text;
            }

            // Ordered comparisons coerce both sides and every collected hit to doubles, with NaN
            // marking non-numeric values.
            if ("LessThan".equals(symbol) || "MoreThan".equals(symbol)
                    || "lessAndThan".equals(symbol) || "moreAndThan".equals(symbol)) {
                if (!(value1 instanceof Number)) {
                    double n = numOrNaN(value1);
                    value1 = Double.isNaN(n) ? Double.NaN : n;
                }
                value2 = numOrNaN(value2);
                List<Object> numericArr = new ArrayList<>();
                for (Object item : arr1) numericArr.add(numOrNaN(item));
                arr1 = numericArr;
            }

            // isMatch calculation (each condition overwrites isMatch; the
            // ruleRange check below decides whether to stop early)
            boolean dynamicSome = isDynamicRow && !arr1.isEmpty();
            // Equal also requires both sides to be truthy. So value1 0 and defineValue 0 are
            // loosely equal, yet the condition does not match.
            if ("Equal".equals(symbol)) {
                if (dynamicSome) {
                    isMatch = anyMatch(arr1, value2, true);
                } else {
                    isMatch = looseEquals(value1, value2) && truthy(value1) && truthy(value2);
                }
            } else if ("NotEqual".equals(symbol)) {
                if (dynamicSome) {
                    isMatch = anyNotMatch(arr1, value2);
                } else {
                    // At least one side must be truthy, so a missing value against an empty
                    // constant is not a NotEqual match.
                    isMatch = !looseEquals(value1, value2) && (truthy(value1) || truthy(value2));
                }
            } else if ("LessThan".equals(symbol)) {
                // compare returns Integer.MIN_VALUE for non-numeric input, which would pass "< 0".
                // The extra check stops that for LessThan and lessAndThan. MoreThan and
                // moreAndThan need no check, because the sentinel is never > 0 or >= 0.
                isMatch = dynamicSome ? anyCompare(arr1, value2, "<")
                        : compare(value1, value2) != Integer.MIN_VALUE && compare(value1, value2) < 0;
            } else if ("MoreThan".equals(symbol)) {
                isMatch = dynamicSome ? anyCompare(arr1, value2, ">") : compare(value1, value2) > 0;
            } else if ("lessAndThan".equals(symbol)) {
                isMatch = dynamicSome ? anyCompare(arr1, value2, "<=")
                        : compare(value1, value2) != Integer.MIN_VALUE && compare(value1, value2) <= 0;
            } else if ("moreAndThan".equals(symbol)) {
                isMatch = dynamicSome ? anyCompare(arr1, value2, ">=") : compare(value1, value2) >= 0;
            } else if ("include".equals(symbol)) {
                if (dynamicSome) {
                    isMatch = anyIncludes(arr1, value2);
                } else {
                    // This is a substring test on String forms. Example: value1 12345 and
                    // defineValue 34 match, because "12345" contains "34".
                    isMatch = value1 != null && String.valueOf(value1).contains(String.valueOf(value2));
                }
            } else if ("exclusive".equals(symbol)) {
                if (dynamicSome) {
                    isMatch = (value2 instanceof String) && anyExcludes(arr1, value2);
                } else {
                    // Both sides must be Strings, so a numeric value1 never matches exclusive even
                    // when it lacks the substring.
                    isMatch = !(value1 != null && String.valueOf(value1).contains(String.valueOf(value2)))
                            && (value1 instanceof String) && (value2 instanceof String);
                }
            } else if ("IsNull".equals(symbol)) {
                if (dynamicSome) {
                    // In a dynamic row the field must exist at any depth under either name, and at
                    // least one collected hit must be falsy.
                    boolean fieldPresent = hasField(data, String.valueOf(fieldName1)) || hasField(data, shortFieldName1);
                    isMatch = fieldPresent && anyFalsy(arr1);
                } else {
                    // The key must be present at the top level under either name. value1 here is
                    // already past the fallbacks, so a falsy field can be replaced by text or a
                    // lone scalar, and the condition then fails.
                    boolean present = data instanceof JSONObject && (((JSONObject) data).containsKey(String.valueOf(fieldName1)) || ((JSONObject) data).containsKey(shortFieldName1));
                    isMatch = !truthy(value1) && present;
                }
            } else if ("IsNotNull".equals(symbol)) {
                // In a dynamic row, having any nested hit counts as not-null whatever the hit
                // values are. An unrecognised symbol leaves isMatch false.
                isMatch = dynamicSome || truthy(value1);
            }

            Object ruleRange = rule.get("ruleRange");
            // ruleRange "0" stops at the first matching condition, which makes the rule true if
            // any condition matches. ruleRange "1" stops at the first failing condition, which
            // makes it true only if all conditions match. Any other value evaluates every
            // condition and keeps the last result.
            if ((ruleRange != null && "0".equals(String.valueOf(ruleRange)) && isMatch)
                    || (ruleRange != null && "1".equals(String.valueOf(ruleRange)) && !isMatch)) {
                break;
            }
        }
        return isMatch;
    }

    /** top-level field lookup by exact key; null if data is not a JSONObject or lacks the key */
    private static Object getCaseInsensitive(Object data, String key) {
        // A key that is present with a null value also returns null, which lets the caller retry
        // with the short name.
        if (!(data instanceof JSONObject) || key == null) return null;
        JSONObject obj = (JSONObject) data;
        if (obj.containsKey(key)) return obj.get(key);
        return null;
    }

    private static boolean anyMatch(List<Object> arr, Object value2, boolean requireBothTruthy) {
        for (Object item : arr) {
            // With requireBothTruthy set, as in the only call here, an item of 0 or "" never
            // matches, even when it equals value2.
            if (looseEquals(item, value2) && (!requireBothTruthy || (truthy(item) && truthy(value2)))) return true;
        }
        return false;
    }

    private static boolean anyNotMatch(List<Object> arr, Object value2) {
        for (Object item : arr) {
            // True when any single hit differs. Example: hits [5, 7] against defineValue 5 match,
            // because 7 differs.
            if (!looseEquals(item, value2) && (truthy(item) || truthy(value2))) return true;
        }
        return false;
    }

    private static int compare(Object a, Object b) {
        double da = numOrNaN(a), db = numOrNaN(b);
        // Double.compare supplies the sign for two numeric sides. Either side non-numeric returns
        // the sentinel below.
        if (!Double.isNaN(da) && !Double.isNaN(db)) return Double.compare(da, db);
        // Non-numerics: Integer.MIN_VALUE marks "not comparable"
        return Integer.MIN_VALUE;
    }

    private static boolean anyCompare(List<Object> arr, Object value2, String op) {
        // Non-numeric items are skipped. A non-numeric value2 makes every item skip, so the result
        // is false. An unknown op string also yields false.
        double vb = numOrNaN(value2);
        for (Object item : arr) {
            double va = numOrNaN(item);
            if (Double.isNaN(va) || Double.isNaN(vb)) continue;
            int c = Double.compare(va, vb);
            if ("<".equals(op) && c < 0) return true;
            if (">".equals(op) && c > 0) return true;
            if ("<=".equals(op) && c <= 0) return true;
            if (">=".equals(op) && c >= 0) return true;
        }
        return false;
    }

    private static boolean anyIncludes(List<Object> arr, Object value2) {
        for (Object item : arr) {
            // Null items are skipped; the others are tested by String form, as in the non-dynamic
            // include branch.
            if (item != null && String.valueOf(item).contains(String.valueOf(value2))) return true;
        }
        return false;
    }

    private static boolean anyExcludes(List<Object> arr, Object value2) {
        for (Object item : arr) {
            // Only String items can count, so a list holding only numbers never satisfies
            // exclusive.
            if (item instanceof String && !((String) item).contains(String.valueOf(value2))) return true;
        }
        return false;
    }

    private static boolean anyFalsy(List<Object> arr) {
        for (Object item : arr) {
            // Example: hits [5, "", 3] return true, because "" is falsy.
            if (!truthy(item)) return true;
        }
        return false;
    }

    /**
     * concatenate the texts of all text nodes under a node; '' for a
     * non-object node
     */
    public static String getNodeText(Object nodeObj) {
        // Recurses through "content" arrays in order. Example: a paragraph holding text nodes
        // "Total: " and "42" yields "Total: 42". Non-object children contribute "".
        if (!(nodeObj instanceof JSONObject)) return "";
        JSONObject node = (JSONObject) nodeObj;
        if (KEY_NODE_TYPE_TEXT.equals(node.getString("type"))) {
            Object t = node.get("text");
            return t == null ? "" : String.valueOf(t);
        }
        StringBuilder text = new StringBuilder();
        JSONArray content = node.getJSONArray("content");
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                text.append(getNodeText(content.get(i)));
            }
        }
        return text.toString();
    }

    /**
     * Resolve a node's merged rule info from attrs.styleRuleIds and
     * attrs.visibleRuleIds. Rules are looked up by ruleId in docRules.style /
     * docRules.visible and applied in descending doc order. A matching style rule
     * merges its conditionStyles (except ruleHidden); each visible rule sets
     * ruleHidden (hit -&gt; conditionStyles.ruleHidden, miss -&gt; its negation).
     *
     * @param node        paragraph/table_cell carrying attrs.styleRuleIds/visibleRuleIds
     * @param requestData report field data
     * @param docRules    doc-level rules ({style,visible}); null tolerated, an id not found is skipped
     * @param isDynamicRow passed on to judgeRuleEffect
     * @param fallbackText text used by judgeRuleEffect for the style rules
     * @return merged ruleInfo; null if neither styleRuleIds nor visibleRuleIds is present
     */
    public static JSONObject getNodeRuleInfo(JSONObject node,
                                             Object requestData,
                                             JSONObject docRules,
                                             boolean isDynamicRow,
            String fallbackText) {
        // This stays null unless at least one of the two id lists is non-empty.
        JSONObject ruleInfo = null;
        JSONArray styleRuleIds = attrsArray(node, "styleRuleIds");
        JSONArray visibleRuleIds = attrsArray(node, "visibleRuleIds");

        // style side: attrs.styleRuleIds non-empty
        if (styleRuleIds != null && !styleRuleIds.isEmpty()) {
            // Missing docRules or a missing "style" array leaves the list empty. ruleInfo is still
            // set to the default below, so the method returns default info rather than null.
            JSONArray rules = docRules == null ? null : docRules.getJSONArray("style");
            List<JSONObject> sortRuleList = new ArrayList<>();
            if (rules != null) {
            for (int i = 0; i < styleRuleIds.size(); i++) {
            // Ids with no matching rule are skipped. A repeated id adds the same rule twice.
            JSONObject found = findRuleById(rules, styleRuleIds.getString(i));
            if (found != null) sortRuleList.add(found);
        }
        }
        // Later doc rules are evaluated first. For a scalar style key set by several matching
        // rules, the earliest rule in docRules.style therefore writes last and wins.
        sortByDocRulesIndexDesc(sortRuleList, rules);
            ruleInfo = WordEditorConstants.defaultRuleInfo();

            for (JSONObject rule : sortRuleList) {
            // Style rules use fallbackText, so a cell without data can still be judged by its
            // text.
            boolean isMatch = judgeRuleEffect(rule, requestData, fallbackText, isDynamicRow);
            if (isMatch) {
                mergeConditionStyles(ruleInfo, rule);
            }
            }
        }

        // visible side: attrs.visibleRuleIds non-empty
        if (visibleRuleIds != null && !visibleRuleIds.isEmpty()) {
            JSONArray rules = docRules == null ? null : docRules.getJSONArray("visible");
            List<JSONObject> sortRuleList = new ArrayList<>();
            if (rules != null) {
            for (int i = 0; i < visibleRuleIds.size(); i++) {
            JSONObject found = findRuleById(rules, visibleRuleIds.getString(i));
            if (found != null) sortRuleList.add(found);
        }
        }
        sortByDocRulesIndexDesc(sortRuleList, rules);
            // When both lists are present, the style results are kept and only ruleHidden is
            // overwritten.
            if (ruleInfo == null) ruleInfo = WordEditorConstants.defaultRuleInfo();

            for (JSONObject rule : sortRuleList) {
            // Visible rules get no text, so their left value can come only from requestData.
            boolean isMatch = judgeRuleEffect(rule, requestData, null, isDynamicRow);
            JSONObject conditionStyles = rule.getJSONObject("conditionStyles");
            // Example: a rule whose conditionStyles.ruleHidden is true sets ruleHidden true on a
            // hit and false on a miss. Every visible rule overwrites the key, so the rule
            // evaluated last, meaning the earliest in docRules.visible, decides the final value.
            boolean ruleHidden = conditionStyles != null && truthy(conditionStyles.get("ruleHidden"));
            // hit -> ruleHidden; miss -> !ruleHidden
            ruleInfo.put("ruleHidden",
                    isMatch ? ruleHidden : !ruleHidden);
        }
        }

        return ruleInfo; // both styleRuleIds and visibleRuleIds missing -> null
    }

    /**
     * Resolve a mark's merged rule info like {@link #getNodeRuleInfo}, evaluating
     * style rules against the given text. With isSettingFormula, style rules are
     * evaluated on copies whose conditions compare the text itself as both fields.
     */
    public static JSONObject getMarkRuleInfo(JSONObject node, Object data, JSONObject docRules, String text,
            boolean isSettingFormula) {
        JSONObject ruleInfo = null;
        JSONArray markStyleRuleIds = attrsArray(node, "styleRuleIds");
        JSONArray markVisibleRuleIds = attrsArray(node, "visibleRuleIds");

        // style side: attrs.styleRuleIds non-empty
        if (markStyleRuleIds != null && !markStyleRuleIds.isEmpty()) {
            JSONArray rules = docRules == null ? null : docRules.getJSONArray("style");
            List<JSONObject> sortRuleList = new ArrayList<>();
            if (rules != null) {
                for (int i = 0; i < markStyleRuleIds.size(); i++) {
                    JSONObject found = findRuleById(rules, markStyleRuleIds.getString(i));
                    if (found != null) sortRuleList.add(found);
                }
            }
            sortByDocRulesIndexDesc(sortRuleList, rules);
            // In formula mode each condition names the mark text as both fields. fieldName2 is
            // only read when compareTo is "1".
            if (isSettingFormula && !sortRuleList.isEmpty()) {
                List<JSONObject> cloned = new ArrayList<>();
                for (JSONObject rule : sortRuleList) {
                    // The rule and each condition are copied into new LinkedHashMaps, so the puts
                    // below leave the rules inside docRules unchanged. Nested values such as
                    // conditionStyles stay shared.
                    JSONObject copy = new JSONObject(new LinkedHashMap<>(rule));
                    JSONArray conditionList = rule.getJSONArray("conditionList");
                    JSONArray newList = new JSONArray();
                    if (conditionList != null) {
                        for (int i = 0; i < conditionList.size(); i++) {
                            JSONObject item = new JSONObject(new LinkedHashMap<>(conditionList.getJSONObject(i)));
                            item.put("fieldName1", text);
                            item.put("fieldName2", text);
                            newList.add(item);
                        }
                    }
                    copy.put("conditionList", newList);
                    cloned.add(copy);
                }
                sortRuleList = cloned;
            }
            // As in getNodeRuleInfo, a non-empty id list always produces default info, even when
            // no rule was found.
            ruleInfo = WordEditorConstants.defaultRuleInfo();

            for (JSONObject rule : sortRuleList) {
                // Marks never use dynamic-row matching, and their style rules are judged against
                // the mark text.
                boolean isMatch = judgeRuleEffect(rule, data, text, false);
                if (isMatch) {
                    mergeConditionStyles(ruleInfo, rule);
                }
            }
        }

        // visible side: attrs.visibleRuleIds non-empty
        if (markVisibleRuleIds != null && !markVisibleRuleIds.isEmpty()) {
            JSONArray rules = docRules == null ? null : docRules.getJSONArray("visible");
            List<JSONObject> sortRuleList = new ArrayList<>();
            if (rules != null) {
                for (int i = 0; i < markVisibleRuleIds.size(); i++) {
                    JSONObject found = findRuleById(rules, markVisibleRuleIds.getString(i));
                    if (found != null) sortRuleList.add(found);
                }
            }
            sortByDocRulesIndexDesc(sortRuleList, rules);
            if (ruleInfo == null) ruleInfo = WordEditorConstants.defaultRuleInfo();

            for (JSONObject rule : sortRuleList) {
                // As with nodes, visible rules get no text, and the rule evaluated last sets
                // ruleHidden.
                boolean isMatch = judgeRuleEffect(rule, data, null, false);
                JSONObject conditionStyles = rule.getJSONObject("conditionStyles");
                boolean ruleHidden = conditionStyles != null && truthy(conditionStyles.get("ruleHidden"));
                // hit -> ruleHidden; miss -> !ruleHidden
                ruleInfo.put("ruleHidden", isMatch ? ruleHidden : !ruleHidden);
            }
        }

        return ruleInfo;
    }

    /** node.attrs[key] as an array, or null */
    private static JSONArray attrsArray(JSONObject node, String key) {
        // Returns null when the node or its attrs object is missing, which the callers treat like
        // an empty id list.
        if (node == null) return null;
        JSONObject attrs = node.getJSONObject("attrs");
        if (attrs == null) return null;
        return attrs.getJSONArray(key);
    }

    private static JSONObject findRuleById(JSONArray rules, String ruleId) {
        // This is a linear scan that returns the first rule whose ruleId equals the id.
        if (rules == null || ruleId == null) return null;
        for (int i = 0; i < rules.size(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            if (ruleId.equals(rule.getString("ruleId"))) return rule;
        }
        return null;
    }

    /** sort by position in the doc rule list, last first; unknown ids go to the end */
    private static void sortByDocRulesIndexDesc(List<JSONObject> sortRuleList, JSONArray rules) {
        // Example: docRules order [A, B, C] and ids [A, C] become [C, A]. When a ruleId repeats in
        // the doc list, its last position is used.
        if (rules == null || sortRuleList.size() < 2) return;
        Map<String, Integer> ruleIndexMap = new HashMap<>();
        for (int i = 0; i < rules.size(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            if (rule != null) ruleIndexMap.put(rule.getString("ruleId"), i);
        }
        // Ids missing from the map get -1, which sorts them last after reversing. List.sort is
        // stable, so rules with equal index keep their id order.
        sortRuleList.sort(Comparator.comparingInt(
                (JSONObject rule) -> ruleIndexMap.getOrDefault(rule.getString("ruleId"), -1).intValue()).reversed());
    }

    /**
     * Copy the rule's conditionStyles (except ruleHidden) into ruleInfo. A true
     * flag sets true; a false flag keeps an existing value or writes false;
     * other values overwrite unless null or empty.
     */
    private static void mergeConditionStyles(JSONObject ruleInfo, JSONObject rule) {
        // A rule without conditionStyles changes nothing.
        JSONObject conditionStyles = rule.getJSONObject("conditionStyles");
        if (conditionStyles == null) return;
        for (Map.Entry<String, Object> entry : conditionStyles.entrySet()) {
            String key = entry.getKey();
            if ("ruleHidden".equals(key)) continue;
            Object newVal = entry.getValue();
            if (newVal instanceof Boolean) {
                // Booleans merge as a logical OR. A true always writes TRUE. A false over a truthy
                // value also writes TRUE, so it cannot clear an earlier flag. A false over a falsy
                // value keeps that value, such as 0 or "", or writes FALSE when the key is absent.
                if (!(Boolean) newVal && !truthy(ruleInfo.get(key))) {
                    ruleInfo.put(key, ruleInfo.get(key) != null ? ruleInfo.get(key) : Boolean.FALSE);
                } else {
                    ruleInfo.put(key, Boolean.TRUE);
                }
                continue;
            }
            // Null and empty strings are skipped so they cannot erase a value set earlier. Other
            // values, including 0, overwrite it.
            if (newVal != null && (!(newVal instanceof String) || !((String) newVal).isEmpty())) {
                ruleInfo.put(key, newVal);
            }
        }
    }

}
