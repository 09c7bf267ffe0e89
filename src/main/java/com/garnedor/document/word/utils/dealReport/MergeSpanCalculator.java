/*
 * Computes merged-cell spans for report tables held as JSON, writing colspan and rowspan counts
 * into span maps and returning lists of span changes for template cells. calculateColspanByContent
 * merges neighbouring cells of each data row, or neighbouring column instances of a dynamic cell,
 * whose values and cross-direction spans match; the absorbed cell is marked with 0.
 * calculateDynamicHeaderColspan first fills colspanData maps through the nested header tree
 * (ensureColspanData with sumColspan), then groups nodes by field name with collectHeaderFields
 * and merges equal neighbours in place. computeRowTableMergeData and computeColTableMergeData scan
 * a table template and return cellId, colspan and rowspan entries that widen or heighten cells
 * bound to expanding data. The path helpers read and write nested map-array-map positions, and the
 * leaf helpers count or collect the leaves that set those widths.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 合并单元格跨距计算：行/列方向按内容相同合并的 colspan/rowspan 计算，
 * 以及动态数据下表格合并单元格的跨距计算。
 */

final class MergeSpanCalculator {

    private static final Logger LOGGER = LoggerFactory.getLogger(MergeSpanCalculator.class);

    /**
     * Only static helpers are offered; no instance is ever created.
     */
    private MergeSpanCalculator() {}

    /**
     * Returns the value under colKey in the row object at rowIndex, or null when that slot holds
     * null; rowIndex must lie inside the array and the element must be a JSONObject or null, since
     * neither the list lookup nor the cast is checked.
     */
    static Object getRowCellVal(JSONArray data, int rowIndex, String colKey) {
        JSONObject row = (JSONObject) data.get(rowIndex);
        return row == null ? null : row.get(colKey);
    }

    /**
     * Reads one item of a dynamic column: the row's colKey value must be an array, headColIndex
     * picks an item in it, and that item's headColKey value is returned. Any missing step (null
     * row, non-array value, index at or past the end, non-object item) gives null.
     */
    static Object getDynamicHeadVal(JSONArray data, int rowIndex, String colKey, int headColIndex, String headColKey) {
        JSONObject row = (JSONObject) data.get(rowIndex);
        if (row == null) {
            return null;
        }
        Object cellVal = row.get(colKey);
        if (cellVal instanceof JSONArray && headColIndex < ((JSONArray) cellVal).size()) {
            Object dynItem = ((JSONArray) cellVal).get(headColIndex);
            if (dynItem instanceof JSONObject) {
                return ((JSONObject) dynItem).get(headColKey);
            }
        }
        return null;
    }

    /**
     * Merges cells holding equal values by editing the span maps kept in each data row: the
     * surviving cell's span grows and each absorbed cell's span becomes 0. When isRowList is true
     * the row's colspanData is merged and rowspanData must match between the pair; when false the
     * two maps swap roles. hiddenDynamicCols maps a dynamic dataset key to an object whose keys
     * are column indexes as strings, where a true value hides that column.
     */
    static void calculateColspanByContent(JSONArray newRowData, JSONArray dynamicRowContent, boolean isRowList,
            JSONObject hiddenDynamicCols) {
        // Without data rows or a template row there is nothing to merge; an empty template simply
        // skips the loop.
        if (newRowData == null || newRowData.isEmpty() || dynamicRowContent == null) {
            return;
        }
        for (int k = 0; k < dynamicRowContent.size(); k++) {
            JSONObject cellItem = dynamicRowContent.getJSONObject(k);
            JSONObject attrs = ReportJsonUtils.attrsOf(cellItem);
            JSONObject bindData = attrs == null ? null : attrs.getJSONObject("bindData");
            JSONObject rules = bindData == null ? null : bindData.getJSONObject("rules");
            // cellKey is the cell's bound dataset names joined with a dash, as built by
            // getCellDataset; each row keeps this cell's value and spans under that key.
            String cellKey = getCellDataset(cellItem).getString("dataset");
            // Only cells with a bound key, verticalSameCombine set to true and a non-null
            // verticalGroupKey take part; all other cells keep their spans.
            if (cellKey == null || cellKey.isEmpty() || rules == null
                    || !Boolean.TRUE.equals(rules.getBoolean("verticalSameCombine")) || rules.getString("verticalGroupKey") == null) {
                continue;
            }
            String currentGroupKey = rules.getString("verticalGroupKey");
            // A dynamic cell expands into several column instances from one dataset, so merging
            // happens between its own instances rather than with the next template cell.
            if (bindData != null && Boolean.TRUE.equals(bindData.getBoolean("dynamicCell")) && ReportJsonUtils.isTruthy(bindData.get("dataset"))) {
                String dynamicColKey = bindData.getString("dataset");
                JSONArray simplifiedDynamicData = DynamicHeadUtils.simplifyDynamicHeadData(newRowData);
                // The number of dynamic columns comes from the first simplified row's array under
                // the dataset key; with no rows or no array it is 0 and no column is examined.
                Object dv = simplifiedDynamicData.isEmpty() ? null : simplifiedDynamicData.getJSONObject(0).get(dynamicColKey);
                int dynamicColLength = dv instanceof JSONArray ? ((JSONArray) dv).size() : 0;
                Object hiddenMapObj = hiddenDynamicCols == null ? null : hiddenDynamicCols.get(dynamicColKey);
                JSONObject hiddenMap = hiddenMapObj instanceof JSONObject ? (JSONObject) hiddenMapObj : null;
                for (int r = 0; r < simplifiedDynamicData.size(); r++) {
                    JSONObject row = simplifiedDynamicData.getJSONObject(r);
                    // For each visible column ci, the inner loop tries to absorb the following
                    // columns nj one at a time and stops at the first one that cannot join.
                    for (int ci = 0; ci < dynamicColLength; ci++) {
                        if (hiddenMap != null && Boolean.TRUE.equals(hiddenMap.getBoolean(String.valueOf(ci)))) {
                            continue;
                        }
                        for (int nj = ci + 1; nj < dynamicColLength; nj++) {
                            // 遇到隐藏列即停止向后合并
                            if (hiddenMap != null && Boolean.TRUE.equals(hiddenMap.getBoolean(String.valueOf(nj)))) {
                                break;
                            }
                            // The span maps are read again on every pass, so a span grown for the
                            // previous nj is seen here. Example: columns 0, 1 and 2 with equal
                            // values and rowspans 1: ci=0 absorbs 1 (span 2) and then 2 (span 3);
                            // ci=1 and ci=2 then read span 0 and stop at once.
                            Object colspanData = row.get(isRowList ? "colspanData" : "rowspanData");
                            Object rowspanData = row.get(isRowList ? "rowspanData" : "colspanData");
                            Object csL1 = colspanData instanceof JSONObject ? ((JSONObject) colspanData).get(dynamicColKey) : null;
                            Object csL2 = csL1 instanceof JSONArray && ci < ((JSONArray) csL1).size() ? ((JSONArray) csL1).get(ci) : null;
                            Object csL3 = csL2 instanceof JSONObject ? ((JSONObject) csL2).get(cellKey) : null;
                            // A missing span counts as 1; a span of 0 or less means this column
                            // was already absorbed by an earlier one, so it cannot absorb others.
                            int currColspan = csL3 instanceof Number ? ((Number) csL3).intValue() : 1;
                            if (currColspan <= 0) {
                                break;
                            }
                            // Missing cross-direction spans read as 0, so a column without a
                            // recorded span never merges.
                            int rsCurr = getIntFromPath(rowspanData, dynamicColKey, ci, cellKey);
                            int rsNext = getIntFromPath(rowspanData, dynamicColKey, nj, cellKey);
                            Object valCurr = getValFromPath(row, dynamicColKey, ci, cellKey);
                            Object valNext = getValFromPath(row, dynamicColKey, nj, cellKey);
                            // Columns merge only when both cross-direction spans are positive and
                            // equal and the values are strictly equal, so both columns cover the
                            // same extent in the other direction.
                            if (rsCurr <= 0 || rsCurr != rsNext || !ReportJsonUtils.equalsStrict(valCurr, valNext)) {
                                break;
                            }
                            // The surviving column grows by exactly one per absorbed column,
                            // whatever the template widths, and the absorbed column is set to 0.
                            setIntFromPath(colspanData, dynamicColKey, ci, cellKey, currColspan + 1);
                            setIntFromPath(colspanData, dynamicColKey, nj, cellKey, 0);
                        }
                    }
                }
            } else {
                // Static cells: each data row is handled on its own, comparing this cell with the
                // template cells that follow it in the same group.
                for (int r = 0; r < newRowData.size(); r++) {
                    JSONObject row = newRowData.getJSONObject(r);
                    Object spanTargetRaw = row.get(isRowList ? "colspanData" : "rowspanData");
                    // A span of exactly 1 is the untouched default and is replaced by the cell's
                    // own template width (its colspan or rowspan attribute, 1 when absent or 0);
                    // spans already 0 or already grown by an earlier merge are kept.
                    if (spanTargetRaw instanceof JSONObject) {
                        Object selfSpanObj = ((JSONObject) spanTargetRaw).get(cellKey);
                        if (selfSpanObj instanceof Number && ((Number) selfSpanObj).intValue() == 1) {
                            Object selfSpanAttr = attrs == null ? null : attrs.get(isRowList ? "colspan" : "rowspan");
                            int selfSpan = selfSpanAttr instanceof Number && ((Number) selfSpanAttr).intValue() != 0
                                    ? ((Number) selfSpanAttr).intValue() : 1;
                            ((JSONObject) spanTargetRaw).put(cellKey, selfSpan);
                        }
                    }
                    boolean rowDone = false;
                    // rowDone ends the scan at the first following cell whose values or spans
                    // differ, so only a contiguous run right after cell k can be absorbed.
                    for (int nextCellIndex = k + 1; nextCellIndex < dynamicRowContent.size() && !rowDone; nextCellIndex++) {
                        JSONObject nextCell = dynamicRowContent.getJSONObject(nextCellIndex);
                        JSONObject nextAttrs = ReportJsonUtils.attrsOf(nextCell);
                        JSONObject nextBindData = nextAttrs == null ? null : nextAttrs.getJSONObject("bindData");
                        JSONObject nextRules = nextBindData == null ? null : nextBindData.getJSONObject("rules");
                        String nextKey = getCellDataset(nextCell).getString("dataset");
                        // The run also ends at the first following cell that is outside this
                        // vertical group or lacks verticalSameCombine.
                        if (nextRules == null || !currentGroupKey.equals(nextRules.getString("verticalGroupKey"))
                                || !Boolean.TRUE.equals(nextRules.getBoolean("verticalSameCombine"))) {
                            break;
                        }
                        Object colspanData = row.get(isRowList ? "colspanData" : "rowspanData");
                        Object rowspanData = row.get(isRowList ? "rowspanData" : "colspanData");
                        Object currColspanObj = colspanData instanceof JSONObject ? ((JSONObject) colspanData).get(cellKey) : null;
                        int currColspan = currColspanObj instanceof Number ? ((Number) currColspanObj).intValue() : 1;
                        // If cell k was itself absorbed earlier (span 0), it merges nothing in
                        // this row; the loop keeps reading the same 0 until the group run ends.
                        if (currColspan <= 0) {
                            continue;
                        }
                        Object rsCurrObj = rowspanData instanceof JSONObject ? ((JSONObject) rowspanData).get(cellKey) : null;
                        Object rsNextObj = rowspanData instanceof JSONObject ? ((JSONObject) rowspanData).get(nextKey) : null;
                        int rsCurr = rsCurrObj instanceof Number ? ((Number) rsCurrObj).intValue() : 0;
                        int rsNext = rsNextObj instanceof Number ? ((Number) rsNextObj).intValue() : 0;
                        Object valCurr = row.get(cellKey);
                        Object valNext = row.get(nextKey);
                        // On a match the surviving span adds the next cell's full template width.
                        // Example: cell A of width 1 and cell B of width 2, with equal values and
                        // both rowspans 1, give A a span of 3 and B a span of 0.
                        if (rsCurr > 0 && rsCurr == rsNext && ReportJsonUtils.equalsStrict(valCurr, valNext)) {
                            if (colspanData instanceof JSONObject) {
                                Object nextSpanAttr = nextAttrs == null ? null : nextAttrs.get(isRowList ? "colspan" : "rowspan");
                                int nextSpan = nextSpanAttr instanceof Number && ((Number) nextSpanAttr).intValue() != 0
                                        ? ((Number) nextSpanAttr).intValue() : 1;
                                ((JSONObject) colspanData).put(cellKey, currColspan + nextSpan);
                                ((JSONObject) colspanData).put(nextKey, 0);
                            }
                        } else {
                            rowDone = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads obj[key1][index][key2] as an int; any missing or mistyped step, or an index at or past
     * the array end, yields 0.
     */
    static int getIntFromPath(Object obj, String key1, int index, String key2) {
        Object v1 = obj instanceof JSONObject ? ((JSONObject) obj).get(key1) : null;
        Object v2 = v1 instanceof JSONArray && index < ((JSONArray) v1).size() ? ((JSONArray) v1).get(index) : null;
        Object v3 = v2 instanceof JSONObject ? ((JSONObject) v2).get(key2) : null;
        return v3 instanceof Number ? ((Number) v3).intValue() : 0;
    }

    /**
     * Returns row[key1][index][key2], or null when any step is missing, mistyped or out of range.
     */
    static Object getValFromPath(JSONObject row, String key1, int index, String key2) {
        Object v1 = row.get(key1);
        Object v2 = v1 instanceof JSONArray && index < ((JSONArray) v1).size() ? ((JSONArray) v1).get(index) : null;
        return v2 instanceof JSONObject ? ((JSONObject) v2).get(key2) : null;
    }

    /**
     * Writes value to obj[key1][index][key2] only when the whole path already exists; otherwise
     * the call changes nothing and reports nothing.
     */
    static void setIntFromPath(Object obj, String key1, int index, String key2, int value) {
        Object v1 = obj instanceof JSONObject ? ((JSONObject) obj).get(key1) : null;
        Object v2 = v1 instanceof JSONArray && index < ((JSONArray) v1).size() ? ((JSONArray) v1).get(index) : null;
        if (v2 instanceof JSONObject) {
            ((JSONObject) v2).put(key2, value);
        }
    }

    /**
     * Merges equal neighbouring nodes in the nested header tree of newData (colData when
     * isRowList, else rowData), editing each node's colspanData in place. The template needs a
     * first row with non-empty content and the header tree must be a JSONObject; otherwise nothing
     * happens.
     */
    static void calculateDynamicHeaderColspan(JSONArray rows, JSONObject newData, boolean isRowList) {
        Object colData = isRowList ? newData.get("colData") : newData.get("rowData");
        if (rows == null || rows.isEmpty() || rows.getJSONObject(0) == null
                || rows.getJSONObject(0).getJSONArray("content") == null
                || rows.getJSONObject(0).getJSONArray("content").isEmpty()
                || !(colData instanceof JSONObject)) {
            return;
        }
        // Every node needs a colspanData map with default widths before merging, because the merge
        // below reads and writes those maps directly.
        ensureColspanData(colData);
        JSONObject fields = new JSONObject(true);
        // collectHeaderFields only walks arrays, so the root object is wrapped in a one-element
        // array. The lists in fields hold the tree's own node objects, so span edits made through
        // them land in newData.
        collectHeaderFields(new JSONArray(Arrays.asList(colData)), fields);
        Iterator<Entry<String, Object>> eit = fields.entrySet().iterator();
        while (eit.hasNext()) {
            Entry<String, Object> entry = eit.next();
            JSONArray value = entry.getValue() instanceof JSONArray ? (JSONArray) entry.getValue() : null;
            // A field name with fewer than two nodes has no neighbour to merge with.
            if (value == null || value.size() <= 1) {
                continue;
            }
            // Nodes are compared through their first scalar field. Example: nodes named Q1, Q1,
            // Q2, each of width 1: i=0 absorbs j=1 (width 2, the second becomes 0), j=2 differs
            // and stops; i=1 reads 0 and stops; Q2 keeps width 1. Unlike the dynamic-cell case,
            // the absorbed node's whole width is added.
            for (int i = 0; i < value.size(); i++) {
                for (int j = i + 1; j < value.size(); j++) {
                    Object currItem = value.get(i);
                    Object nextItem = value.get(j);
                    Entry<String, Object> currEntry = currItem instanceof JSONObject ? firstScalarEntry((JSONObject) currItem) : null;
                    Entry<String, Object> nextEntry = nextItem instanceof JSONObject ? firstScalarEntry((JSONObject) nextItem) : null;
                    // A node with no scalar field ends the run for the current i.
                    if (currEntry == null || nextEntry == null) {
                        break;
                    }
                    Object currColspanData = ((JSONObject) currItem).get("colspanData");
                    Object nextColspanData = ((JSONObject) nextItem).get("colspanData");
                    Object currColspanObj = currColspanData instanceof JSONObject ? ((JSONObject) currColspanData).get(currEntry.getKey()) : null;
                    Object nextColspanObj = nextColspanData instanceof JSONObject ? ((JSONObject) nextColspanData).get(nextEntry.getKey()) : null;
                    int currColspan = currColspanObj instanceof Number ? ((Number) currColspanObj).intValue() : 1;
                    int nextColspan = nextColspanObj instanceof Number ? ((Number) nextColspanObj).intValue() : 1;
                    if (currColspan <= 0 || !ReportJsonUtils.equalsStrict(currEntry.getValue(), nextEntry.getValue())) {
                        break;
                    }
                    ((JSONObject) currColspanData).put(currEntry.getKey(), currColspan + nextColspan);
                    ((JSONObject) nextColspanData).put(nextEntry.getKey(), 0);
                }
            }
        }
    }

    /**
     * Flattens the header tree into fields, a map from field name to every object or array element
     * found under that name at any depth and under any parent, in walk order; colspanData and
     * scalar values are skipped. Only arrays are descended: an object value is stored, but its own
     * fields are not visited, because the recursive call returns at once for non-arrays.
     */
    static void collectHeaderFields(Object node, JSONObject fields) {
        if (!(node instanceof JSONArray)) {
            return;
        }
        Iterator<Object> it = ((JSONArray) node).iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (!(o instanceof JSONObject)) {
                continue;
            }
            JSONObject item = (JSONObject) o;
            Iterator<Entry<String, Object>> en = item.entrySet().iterator();
            while (en.hasNext()) {
                Entry<String, Object> e = en.next();
                String key = e.getKey();
                Object value = e.getValue();
                if ("colspanData".equals(key) || value == null || !(value instanceof JSONObject || value instanceof JSONArray)) {
                    continue;
                }
                // The first occurrence of a name starts a new list and later ones append to it, so
                // siblings from different parents end up adjacent in one list.
                JSONArray existing = fields.getJSONArray(key);
                if (existing == null) {
                    JSONArray copy = new JSONArray();
                    if (value instanceof JSONArray) {
                        copy.addAll((JSONArray) value);
                    } else {
                        copy.add(value);
                    }
                    fields.put(key, copy);
                } else if (value instanceof JSONArray) {
                    existing.addAll((JSONArray) value);
                } else {
                    existing.add(value);
                }
                // Recursing after the append records a name's elements before the nodes nested
                // inside them.
                collectHeaderFields(value, fields);
            }
        }
    }

    /**
     * Returns the first entry, in the map's iteration order, whose value is neither an object nor
     * an array (a null value counts as scalar), or null when every value is nested. colspanData is
     * an object and so is never returned.
     */
    static Entry<String, Object> firstScalarEntry(JSONObject obj) {
        Iterator<Entry<String, Object>> it = obj.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Object> e = it.next();
            if (!(e.getValue() instanceof JSONObject) && !(e.getValue() instanceof JSONArray)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Walks the header tree and gives each object a colspanData map with a default width for each
     * non-array field that has none yet. The width is the leaf count of the object's first array
     * field (see sumColspan), or 1 when it has no array field. Example: {name,
     * children:[{name},{name}]} gets colspanData.name = 2. Existing widths are kept, so a second
     * call changes nothing. Object-valued fields also get a width and are walked in turn.
     */
    static void ensureColspanData(Object obj) {
        if (obj instanceof JSONArray) {
            Iterator<Object> it = ((JSONArray) obj).iterator();
            while (it.hasNext()) {
                ensureColspanData(it.next());
            }
            return;
        }
        if (!(obj instanceof JSONObject)) {
            return;
        }
        JSONObject jo = (JSONObject) obj;
        JSONObject colspanData = jo.getJSONObject("colspanData");
        if (colspanData == null) {
            colspanData = new JSONObject(true);
            jo.put("colspanData", colspanData);
        }
        Iterator<Entry<String, Object>> it = new ArrayList<>(jo.entrySet()).iterator();
        while (it.hasNext()) {
            Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if ("colspanData".equals(key)) {
                continue;
            }
            if (!(value instanceof JSONArray) && !colspanData.containsKey(key)) {
                Entry<String, Object> sumObj = null;
                Iterator<Entry<String, Object>> jit = jo.entrySet().iterator();
                while (jit.hasNext()) {
                    Entry<String, Object> e = jit.next();
                    if (!"colspanData".equals(e.getKey()) && e.getValue() instanceof JSONArray) {
                        sumObj = e;
                        break;
                    }
                }
                if (sumObj != null) {
                    colspanData.put(key, sumColspan((JSONArray) sumObj.getValue(), 0));
                } else {
                    colspanData.put(key, 1);
                }
            }
            if (value instanceof JSONObject || value instanceof JSONArray) {
                ensureColspanData(value);
            }
        }
    }

    /**
     * Counts the leaf width of a header array, added onto sum. For each object element: if it has
     * any object or array field besides colspanData, its scalar fields are ignored and only its
     * array fields add their counts; otherwise each scalar field adds 1, so a leaf with two scalar
     * fields counts 2. Example: [{name:Q1},{name:Q2,months:[{m:1},{m:2}]}] gives 1 + 2 = 3.
     * Object-valued fields add 0, non-object elements are skipped, and null or empty input returns
     * sum.
     */
    static int sumColspan(JSONArray sumObj, int sum) {
        if (sumObj == null || sumObj.isEmpty()) {
            return sum;
        }
        Iterator<Object> it = sumObj.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (!(o instanceof JSONObject)) {
                continue;
            }
            JSONObject item = (JSONObject) o;
            Iterator<Entry<String, Object>> jit = item.entrySet().iterator();
            Entry<String, Object> nextLevel = null;
            while (jit.hasNext()) {
                Entry<String, Object> e = jit.next();
                if ("colspanData".equals(e.getKey())) {
                    continue;
                }
                if (e.getValue() instanceof JSONObject || e.getValue() instanceof JSONArray) {
                    nextLevel = e;
                    break;
                }
            }
            jit = item.entrySet().iterator();
            while (jit.hasNext()) {
                Entry<String, Object> e = jit.next();
                if ("colspanData".equals(e.getKey())) {
                    continue;
                }
                Object value = e.getValue();
                boolean isObj = value instanceof JSONObject || value instanceof JSONArray;
                if (!isObj && nextLevel == null) {
                    sum++;
                }
                if (isObj) {
                    sum += sumColspan(value instanceof JSONArray ? (JSONArray) value : null, 0);
                }
            }
        }
        return sum;
    }

    /**
     * Collects leaf objects under nodes: arrays are walked element by element; an object with no
     * object or array value is a leaf, and ReportJsonUtils.deepClone of it is appended; any other
     * object is a branch whose values are all walked, scalars being ignored there. Any nested
     * object, including a colspanData map, makes its holder a branch.
     */
    static void extractLeafNodes(Object nodes, List<Object> list) {
        if (nodes instanceof JSONArray) {
            Iterator<Object> it = ((JSONArray) nodes).iterator();
            while (it.hasNext()) {
                extractLeafNodes(it.next(), list);
            }
            return;
        }
        if (nodes instanceof JSONObject) {
            JSONObject node = (JSONObject) nodes;
            boolean hasObjValue = false;
            Iterator<Object> vit = node.values().iterator();
            while (vit.hasNext()) {
                Object v = vit.next();
                if (v instanceof JSONObject || v instanceof JSONArray) {
                    hasObjValue = true;
                    break;
                }
            }
            if (!hasObjValue) {
                list.add(ReportJsonUtils.deepClone(node));
                return;
            }
            vit = node.values().iterator();
            while (vit.hasNext()) {
                Object v = vit.next();
                extractLeafNodes(v, list);
            }
        }
    }

    /**
     * Finds the dataset names bound inside a cell: the cell's content lists paragraphs, each
     * listing inline items, and an item counts when its type is databind, bindData.isBindData is
     * true and its first content element has non-empty text. Returns dataset (names joined by a
     * dash), isArray (more than one name) and datasets (the list). Example: bound names a and b
     * give dataset a-b and isArray true; a cell with no bound item gives an empty datasets list
     * and isArray false.
     */
    static JSONObject getCellDataset(JSONObject cell) {
        List<String> datasets = new ArrayList<>();
        JSONArray content = cell == null ? null : cell.getJSONArray("content");
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                JSONObject parItem = content.getJSONObject(i);
                JSONArray parContent = parItem == null ? null : parItem.getJSONArray("content");
                if (parContent == null || parContent.isEmpty()) {
                    continue;
                }
                for (int j = 0; j < parContent.size(); j++) {
                    JSONObject item = parContent.getJSONObject(j);
                    JSONObject attrs = ReportJsonUtils.attrsOf(item);
                    JSONObject bindData = attrs == null ? null : attrs.getJSONObject("bindData");
                    JSONArray itemContent = item == null ? null : item.getJSONArray("content");
                    Object firstText = itemContent != null && !itemContent.isEmpty() && itemContent.get(0) instanceof JSONObject
                            ? itemContent.getJSONObject(0).get("text") : null;
                    if (item != null && "databind".equals(item.getString("type")) && bindData != null
                            && Boolean.TRUE.equals(bindData.getBoolean("isBindData"))
                            && firstText != null && !String.valueOf(firstText).isEmpty()) {
                        datasets.add(bindData.getString("dataset"));
                    }
                }
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("dataset", String.join("-", datasets));
        result.put("isArray", datasets.size() > 1);
        JSONArray dsArr = new JSONArray();
        dsArr.addAll(datasets);
        result.put("datasets", dsArr);
        return result;
    }

    /**
     * Works out span changes for a table whose dynamic cells expand sideways with data, returning
     * entries of cellId, colspan and rowspan. In header rows, a dynamic cell without bound text
     * and without a same-dataset dynamic neighbour gets its width multiplied by its data's leaf
     * count; header rows with no dynamic cell get their last cell widened by the columns the first
     * dynamic row adds. A null tableData gives an empty list.
     */
    static JSONArray computeRowTableMergeData(JSONArray tableNode, JSONObject tableData) {
        JSONArray result = new JSONArray();
        if (tableData == null) {
            return result;
        }
        JSONArray rowList = new JSONArray();
        JSONArray unHandleRows = new JSONArray();
        int headerRowCount = 0;
        // Header rows are the leading rows whose bindArea is header; counting stops at the first
        // other row, so later header rows are not counted.
        for (int i = 0; i < tableNode.size(); i++) {
            JSONObject rowN = tableNode.getJSONObject(i);
            JSONObject bindData = ReportJsonUtils.attrsOf(rowN).getJSONObject("bindData");
            if (bindData == null || !"header".equals(bindData.getString("bindArea"))) {
                break;
            }
            headerRowCount++;
        }
        for (int rowIndex = 0; rowIndex < tableNode.size(); rowIndex++) {
            JSONObject rowNode = tableNode.getJSONObject(rowIndex);
            JSONObject rowBind = ReportJsonUtils.attrsOf(rowNode).getJSONObject("bindData");
            // Rows marked dynamicRow are left out of both the measured rows and the rows to widen.
            if (rowBind != null && Boolean.TRUE.equals(rowBind.getBoolean("dynamicRow"))) {
                continue;
            }
            JSONArray cellList = new JSONArray();
            JSONArray rowContent = rowNode.getJSONArray("content");
            if (rowContent != null) {
                for (int cellIndex = 0; cellIndex < rowContent.size(); cellIndex++) {
                    JSONObject cellNode = rowContent.getJSONObject(cellIndex);
                    JSONObject cellAttrs = ReportJsonUtils.attrsOf(cellNode);
                    JSONObject cellBind = cellAttrs == null ? null : cellAttrs.getJSONObject("bindData");
                    if (cellBind == null || !Boolean.TRUE.equals(cellBind.getBoolean("dynamicCell")) || !ReportJsonUtils.isTruthy(cellBind.get("dataset"))) {
                        continue;
                    }
                    String dynamicCellName = cellBind.getString("dataset");
                    JSONObject colDataMap = tableData.getJSONObject("colData");
                    Object colDataVal = colDataMap == null ? null : colDataMap.get(dynamicCellName);
                    // Data for a dynamic cell comes from colData by dataset name; when that is
                    // absent or a single empty object, the first rowData record's array under the
                    // same name is used instead.
                    JSONArray dynamicCellData = colDataVal instanceof JSONArray ? (JSONArray) colDataVal : null;
                    if (dynamicCellData == null || (dynamicCellData.size() == 1 && "{}".equals(JSON.toJSONString(dynamicCellData.get(0))))) {
                        JSONArray rowDataArr = tableData.getJSONArray("rowData");
                        Object rd0 = rowDataArr != null && !rowDataArr.isEmpty() ? rowDataArr.get(0) : null;
                        Object v = rd0 instanceof JSONObject ? ((JSONObject) rd0).get(dynamicCellName) : null;
                        dynamicCellData = v instanceof JSONArray ? (JSONArray) v : null;
                    }
                    // An absent or empty data array counts as length 1, so num (the extra copies
                    // of the cell) is 0.
                    int dataLen = dynamicCellData != null && !dynamicCellData.isEmpty() ? dynamicCellData.size() : 1;
                    JSONObject cellInfo = new JSONObject(true);
                    cellInfo.put("colspan", cellAttrs != null && cellAttrs.get("colspan") != null ? cellAttrs.getIntValue("colspan") : 1);
                    cellInfo.put("num", dataLen - 1);
                    // The cell is recorded before the neighbour and binding checks, so every
                    // dynamic cell in the row adds to the row's extra width even when it yields no
                    // entry.
                    cellList.add(cellInfo);
                    JSONObject beforeCellNode = cellIndex - 1 >= 0 ? rowContent.getJSONObject(cellIndex - 1) : null;
                    JSONObject nextCellNode = cellIndex + 1 < rowContent.size() ? rowContent.getJSONObject(cellIndex + 1) : null;
                    boolean isRelevance = false;
                    JSONObject beforeBind = ReportJsonUtils.attrsOf(beforeCellNode).getJSONObject("bindData");
                    if (beforeCellNode != null && beforeBind != null
                            && Boolean.TRUE.equals(beforeBind.getBoolean("dynamicCell"))
                            && dynamicCellName.equals(beforeBind.getString("dataset"))) {
                        isRelevance = true;
                    }
                    JSONObject nextBind = ReportJsonUtils.attrsOf(nextCellNode).getJSONObject("bindData");
                    if (nextCellNode != null && nextBind != null
                            && Boolean.TRUE.equals(nextBind.getBoolean("dynamicCell"))
                            && dynamicCellName.equals(nextBind.getString("dataset"))) {
                        isRelevance = true;
                    }
                    // When the left or right neighbour is a dynamic cell of the same dataset, the
                    // cell is part of a run of such cells and gets no entry of its own.
                    if (isRelevance) {
                        continue;
                    }
                    boolean hasDataBind = false;
                    JSONArray cellContent = cellNode.getJSONArray("content");
                    if (cellContent != null) {
                        for (int p = 0; p < cellContent.size(); p++) {
                            JSONArray parContent = cellContent.getJSONObject(p) == null ? null : cellContent.getJSONObject(p).getJSONArray("content");
                            if (parContent == null) {
                                continue;
                            }
                            for (int t = 0; t < parContent.size(); t++) {
                                JSONObject textItem = parContent.getJSONObject(t);
                                JSONObject textAttrs = ReportJsonUtils.attrsOf(textItem);
                                JSONObject textBind = textAttrs == null ? null : textAttrs.getJSONObject("bindData");
                                Object firstText = textItem != null && textItem.getJSONArray("content") != null
                                        && !textItem.getJSONArray("content").isEmpty()
                                        && textItem.getJSONArray("content").get(0) instanceof JSONObject
                                        ? textItem.getJSONArray("content").getJSONObject(0).get("text") : null;
                                if (textItem != null && "databind".equals(textItem.getString("type"))
                                        && textBind != null
                                        && Boolean.TRUE.equals(textBind.getBoolean("isBindData"))
                                        && firstText != null && !String.valueOf(firstText).isEmpty()) {
                                    hasDataBind = true;
                                }
                            }
                        }
                    }
                    // Entries are made only in header rows, for cells without bound text, and only
                    // when data exists.
                    if (hasDataBind || dynamicCellData == null || dynamicCellData.isEmpty() || rowIndex >= headerRowCount) {
                        continue;
                    }
                    // Width is scaled by leaf count, not array length. Example: data
                    // [{months:[a,b]},{}] has 2 + 1 = 3 leaves, so a template colspan of 1 becomes
                    // 3.
                    int totalLeafCount = 0;
                    Iterator<Object> sit = dynamicCellData.iterator();
                    while (sit.hasNext()) {
                        Object item = sit.next();
                        totalLeafCount += countLeafItems(item);
                    }
                    JSONObject entry = new JSONObject(true);
                    entry.put("cellId", cellAttrs.getString("id"));
                    entry.put("colspan", (cellAttrs.get("colspan") != null ? cellAttrs.getIntValue("colspan") : 1) * totalLeafCount);
                    entry.put("rowspan", cellAttrs.get("rowspan") != null ? cellAttrs.getIntValue("rowspan") : 1);
                    result.add(entry);
                }
            }
            // A row with at least one dynamic cell is measured; any other row is kept with its
            // index so it can be widened later.
            if (!cellList.isEmpty()) {
                rowList.add(cellList);
            } else {
                JSONObject unHandled = new JSONObject(true);
                unHandled.put("rowNode", rowNode);
                unHandled.put("rowIndex", rowIndex);
                unHandleRows.add(unHandled);
            }
        }
        // Widening needs both a measured row and a row to widen.
        if (unHandleRows.isEmpty() || rowList.isEmpty()) {
            return result;
        }
        // addCellNum is the extra columns the first measured row gains. Example: one dynamic cell
        // of colspan 2 with 3 data items has num 2 and adds 4; a header row whose last cell has
        // colspan 1 then gets colspan 5.
        int addCellNum = 0;
        JSONArray firstRowCellList = rowList.getJSONArray(0);
        for (int i = 0; i < firstRowCellList.size(); i++) {
            JSONObject arr = firstRowCellList.getJSONObject(i);
            addCellNum += arr.getIntValue("colspan") * arr.getIntValue("num");
        }
        for (int u = 0; u < unHandleRows.size(); u++) {
            JSONObject unHandled = unHandleRows.getJSONObject(u);
            JSONObject row = unHandled.getJSONObject("rowNode");
            int rowIndex = unHandled.getIntValue("rowIndex");
            // Only header rows are widened; body rows without dynamic cells are left alone.
            if (rowIndex >= headerRowCount) {
                continue;
            }
            JSONArray rowContent = row.getJSONArray("content");
            if (rowContent == null || rowContent.isEmpty()) {
                continue;
            }
            // The extra width goes onto the row's last cell so the row matches the widened rows.
            JSONObject lastCellNode = rowContent.getJSONObject(rowContent.size() - 1);
            JSONObject lastAttrs = ReportJsonUtils.attrsOf(lastCellNode);
            JSONObject entry = new JSONObject(true);
            entry.put("cellId", lastAttrs.getString("id"));
            entry.put("colspan", (lastAttrs.get("colspan") != null ? lastAttrs.getIntValue("colspan") : 1) + addCellNum);
            entry.put("rowspan", lastAttrs.get("rowspan") != null ? lastAttrs.getIntValue("rowspan") : 1);
            result.add(entry);
        }
        return result;
    }

    /**
     * Counts the leaf items of a data value: a scalar (null included) is 1, an array is the sum
     * over its elements, and an object is the sum over the elements of its non-empty array fields,
     * or 1 when it has none. Empty arrays and zero totals count as 1, so every value takes at
     * least one slot.
     */
    static int countLeafItems(Object data) {
        if (!(data instanceof JSONObject) && !(data instanceof JSONArray)) {
            return 1;
        }
        if (data instanceof JSONArray) {
            int total = 0;
            Iterator<Object> it = ((JSONArray) data).iterator();
            while (it.hasNext()) {
                Object item = it.next();
                total += countLeafItems(item);
            }
            return total == 0 ? 1 : total;
        }
        JSONObject jo = (JSONObject) data;
        List<Object> arrays = new ArrayList<>();
        Iterator<Object> vit = jo.values().iterator();
        while (vit.hasNext()) {
            Object v = vit.next();
            if (v instanceof JSONArray && !((JSONArray) v).isEmpty()) {
                arrays.add(v);
            }
        }
        if (arrays.isEmpty()) {
            return 1;
        }
        int total = 0;
        Iterator<Object> ait = arrays.iterator();
        while (ait.hasNext()) {
            Object arr = ait.next();
            Iterator<Object> iit = ((JSONArray) arr).iterator();
            while (iit.hasNext()) {
                total += countLeafItems(iit.next());
            }
        }
        return total == 0 ? 1 : total;
    }

    /**
     * Column-direction counterpart of computeRowTableMergeData, where cells expand downward with
     * data and the rowspan is scaled. Measured cells are bound cells that are not dynamic; their
     * data comes from rowData by dataset name, falling back to the first colData record. Entries
     * multiply the rowspan by the data array length rather than the leaf count, with no header-row
     * limit, and rows without a measured cell get their last cell's colspan raised by the first
     * measured row's extra rows.
     */
    static JSONArray computeColTableMergeData(JSONArray tableNode, JSONObject tableData) {
        JSONArray result = new JSONArray();
        if (tableData == null) {
            return result;
        }
        JSONArray rowList = new JSONArray();
        JSONArray unHandleRows = new JSONArray();
        for (int rowIndex = 0; rowIndex < tableNode.size(); rowIndex++) {
            JSONObject rowNode = tableNode.getJSONObject(rowIndex);
            JSONArray cellList = new JSONArray();
            JSONArray rowContent = rowNode.getJSONArray("content");
            if (rowContent != null) {
                for (int cellIndex = 0; cellIndex < rowContent.size(); cellIndex++) {
                    JSONObject cellNode = rowContent.getJSONObject(cellIndex);
                    JSONObject cellAttrs = ReportJsonUtils.attrsOf(cellNode);
                    JSONObject cellBind = cellAttrs == null ? null : cellAttrs.getJSONObject("bindData");
                    // This test is the reverse of the row version: dynamic cells are skipped and
                    // only cells with isBindData true are measured.
                    if (cellBind == null || Boolean.TRUE.equals(cellBind.getBoolean("dynamicCell")) || !Boolean.TRUE.equals(cellBind.getBoolean("isBindData"))) {
                        continue;
                    }
                    String dynamicCellName = cellBind.getString("dataset");
                    JSONObject rowDataMap = tableData.getJSONObject("rowData");
                    Object rowDataVal = rowDataMap == null ? null : rowDataMap.get(dynamicCellName);
                    JSONArray dynamicCellData = rowDataVal instanceof JSONArray ? (JSONArray) rowDataVal : null;
                    if (dynamicCellData == null || (dynamicCellData.size() == 1 && "{}".equals(JSON.toJSONString(dynamicCellData.get(0))))) {
                        JSONArray colDataArr = tableData.getJSONArray("colData");
                        Object cd0 = colDataArr != null && !colDataArr.isEmpty() && colDataArr.get(0) instanceof JSONObject ? colDataArr.getJSONObject(0).get(dynamicCellName) : null;
                        dynamicCellData = cd0 instanceof JSONArray ? (JSONArray) cd0 : null;
                    }
                    int dataLen = dynamicCellData != null && !dynamicCellData.isEmpty() ? dynamicCellData.size() : 1;
                    JSONObject cellInfo = new JSONObject(true);
                    cellInfo.put("rowspan", cellAttrs != null && cellAttrs.get("rowspan") != null ? cellAttrs.getIntValue("rowspan") : 1);
                    cellInfo.put("num", dataLen - 1);
                    cellList.add(cellInfo);
                    // Neighbours are the cell at the same index in the previous row and in the row
                    // colspan - 1 below; if either is a dynamic cell of the same dataset, no entry
                    // is made. Without a colspan the lower row is this row, so the cell is
                    // compared with itself, which is not dynamic and never matches.
                    JSONObject prevRow = rowIndex - 1 >= 0 ? tableNode.getJSONObject(rowIndex - 1) : null;
                    JSONObject beforeCellNode = prevRow != null && prevRow.getJSONArray("content") != null && cellIndex < prevRow.getJSONArray("content").size()
                            ? prevRow.getJSONArray("content").getJSONObject(cellIndex) : null;
                    int nextRowIndex = rowIndex + (cellAttrs.get("colspan") != null ? cellAttrs.getIntValue("colspan") - 1 : 0);
                    JSONObject nextRow = nextRowIndex < tableNode.size() ? tableNode.getJSONObject(nextRowIndex) : null;
                    JSONObject nextCellNode = nextRow != null && nextRow.getJSONArray("content") != null && cellIndex < nextRow.getJSONArray("content").size()
                            ? nextRow.getJSONArray("content").getJSONObject(cellIndex) : null;
                    boolean isRelevance = false;
                    JSONObject beforeBind = ReportJsonUtils.attrsOf(beforeCellNode).getJSONObject("bindData");
                    if (beforeCellNode != null && beforeBind != null
                            && Boolean.TRUE.equals(beforeBind.getBoolean("dynamicCell"))
                            && dynamicCellName.equals(beforeBind.getString("dataset"))) {
                        isRelevance = true;
                    }
                    JSONObject nextBind = ReportJsonUtils.attrsOf(nextCellNode).getJSONObject("bindData");
                    if (nextCellNode != null && nextBind != null
                            && Boolean.TRUE.equals(nextBind.getBoolean("dynamicCell"))
                            && dynamicCellName.equals(nextBind.getString("dataset"))) {
                        isRelevance = true;
                    }
                    if (isRelevance) {
                        continue;
                    }
                    // Unlike the row version, any databind item with isBindData true counts,
                    // whether or not it has text.
                    boolean hasDataBind = false;
                    JSONArray cellContent = cellNode.getJSONArray("content");
                    if (cellContent != null) {
                        for (int p = 0; p < cellContent.size(); p++) {
                            JSONArray parContent = cellContent.getJSONObject(p) == null ? null : cellContent.getJSONObject(p).getJSONArray("content");
                            if (parContent == null) {
                                continue;
                            }
                            for (int t = 0; t < parContent.size(); t++) {
                                JSONObject textItem = parContent.getJSONObject(t);
                                JSONObject textAttrs = ReportJsonUtils.attrsOf(textItem);
                                JSONObject textBind = textAttrs == null ? null : textAttrs.getJSONObject("bindData");
                                if (textItem != null && "databind".equals(textItem.getString("type"))
                                        && textBind != null
                                        && Boolean.TRUE.equals(textBind.getBoolean("isBindData"))) {
                                    hasDataBind = true;
                                }
                            }
                        }
                    }
                    if (hasDataBind || dynamicCellData == null || dynamicCellData.isEmpty()) {
                        continue;
                    }
                    JSONObject entry = new JSONObject(true);
                    entry.put("cellId", cellAttrs.getString("id"));
                    entry.put("colspan", cellAttrs.get("colspan") != null ? cellAttrs.getIntValue("colspan") : 1);
                    // Example: a cell with rowspan 1 and a data array of 4 records gets rowspan 4.
                    entry.put("rowspan", (cellAttrs.get("rowspan") != null ? cellAttrs.getIntValue("rowspan") : 1) * dynamicCellData.size());
                    result.add(entry);
                }
            }
            // Rows without a measured cell are stored as the row node alone and are all widened,
            // header or not.
            if (!cellList.isEmpty()) {
                rowList.add(cellList);
            } else {
                unHandleRows.add(rowNode);
            }
        }
        if (unHandleRows.isEmpty() || rowList.isEmpty()) {
            return result;
        }
        int addCellNum = 0;
        JSONArray firstRowCellList = rowList.getJSONArray(0);
        for (int i = 0; i < firstRowCellList.size(); i++) {
            JSONObject arr = firstRowCellList.getJSONObject(i);
            // Example: two measured cells of rowspan 1 with 3 and 2 records have num 2 and 1, so
            // addCellNum is 3, and it is added to the last cell's colspan.
            addCellNum += arr.getIntValue("rowspan") * arr.getIntValue("num");
        }
        for (int u = 0; u < unHandleRows.size(); u++) {
            JSONObject row = unHandleRows.getJSONObject(u);
            JSONArray rowContent = row.getJSONArray("content");
            if (rowContent == null || rowContent.isEmpty()) {
                continue;
            }
            JSONObject lastCellNode = rowContent.getJSONObject(rowContent.size() - 1);
            JSONObject lastAttrs = ReportJsonUtils.attrsOf(lastCellNode);
            JSONObject entry = new JSONObject(true);
            entry.put("cellId", lastAttrs.getString("id"));
            entry.put("colspan", (lastAttrs.get("colspan") != null ? lastAttrs.getIntValue("colspan") : 1) + addCellNum);
            entry.put("rowspan", lastAttrs.get("rowspan") != null ? lastAttrs.getIntValue("rowspan") : 1);
            result.add(entry);
        }
        return result;
    }

    /**
     * Collects header leaf nodes into out and returns it: arrays are walked, scalars ignored, and
     * an object with at least one non-empty array field (colspanData and rowspanData excluded) is
     * replaced by the leaves of those arrays in key order, while an object with none is appended.
     * Unlike extractLeafNodes, the node itself is appended rather than a deepClone result, and
     * objects under non-array fields are not visited.
     */
    static List<Object> collectHeaderLeafItems(Object node, List<Object> out) {
        if (!(node instanceof JSONObject) && !(node instanceof JSONArray)) {
            return out;
        }
        if (node instanceof JSONArray) {
            Iterator<Object> it = ((JSONArray) node).iterator();
            while (it.hasNext()) {
                collectHeaderLeafItems(it.next(), out);
            }
            return out;
        }
        JSONObject jo = (JSONObject) node;
        List<String> arrayKeys = new ArrayList<>();
        Iterator<Entry<String, Object>> en = jo.entrySet().iterator();
        while (en.hasNext()) {
            Entry<String, Object> e = en.next();
            if ("colspanData".equals(e.getKey()) || "rowspanData".equals(e.getKey())) {
                continue;
            }
            if (e.getValue() instanceof JSONArray && !((JSONArray) e.getValue()).isEmpty()) {
                arrayKeys.add(e.getKey());
            }
        }
        if (arrayKeys.isEmpty()) {
            out.add(node);
            return out;
        }
        Iterator<String> kit = arrayKeys.iterator();
        while (kit.hasNext()) {
            String k = kit.next();
            Iterator<Object> dit = jo.getJSONArray(k).iterator();
            while (dit.hasNext()) {
                collectHeaderLeafItems(dit.next(), out);
            }
        }
        return out;
    }
}
