/*
 * Decides which report-table columns the visibility rules hide, then removes those columns' cells
 * from a table's JSON tree and their entries from its tableData. preCalculateColumnHidden runs
 * calculateDynamicHeaderHidden first, giving per-dataset keys such as "3" or "3-0", and then
 * calculateStaticColumnHidden, giving column-number keys. stripHiddenDynamicColumns applies the
 * dynamic map to colData and rowData, and deleteStaticHiddenColCells drops the static-hidden cells
 * from rows. handleTableContentNodeHidden walks a subtree recursively and shares DealReport's
 * static tableList stack and currentColumnVisibleRules, saving and restoring the rules around each
 * table. Each column-rule check builds a throwaway node that carries only visibleRuleIds and
 * passes it to RuleEvaluator.getNodeRuleInfo.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表格列级隐藏的预计算，以及隐藏列对应单元格/数据的剔除。
 */
final class ColumnHiddenUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ColumnHiddenUtils.class);

    /**
     * The private constructor keeps this holder of static helpers from being instantiated.
     */
    private ColumnHiddenUtils() {
    }

    /**
     * 递归处理表格内容节点：删除规则隐藏的文本、单元格和行，按当前表格的列可见规则删除隐藏列单元格，
     * 并为单元格重算 vision 坐标、刷新 id；空单元格补一个空段落。
     */
    static void handleTableContentNodeHidden(JSONObject node) {
        // A null node gives a null type and null content, so the check below returns at once.
        String nodeType = node == null ? null : node.getString("type");
        JSONArray content = node == null ? null : node.getJSONArray("content");
        // 空的 tableCell 仍需继续处理，结尾会补空段落
        if (content == null || content.isEmpty()) {
            if (!"tableCell".equals(nodeType)) {
                return;
            }
            // This fresh array is never attached to the node, so an empty cell skips the loop and
            // reaches the placeholder-paragraph branch at the end.
            content = new JSONArray();
        }
        // The caller's rules are saved before a table overrides the shared field, so the exit
        // branch can restore them. Without this, a nested table's rules would still apply to the
        // rest of its outer table.
        JSONObject outerColumnVisibleRules = DealReport.currentColumnVisibleRules;
        // table 节点：入栈并取其列可见规则；已处理过列隐藏的表格使用空规则
        if ("table".equals(nodeType)) {
            // tableList works as a stack. Its top entry is the table that the tableCell branch
            // below uses to compute cell coordinates.
            DealReport.tableList.add(node);
            JSONObject attrs = ReportJsonUtils.attrsOf(node);
            // A table already flagged columnHiddenHandled gets an empty rule map. The row branch
            // then finds no rule ids and deletes no cells a second time.
            if (attrs != null && Boolean.TRUE.equals(attrs.getBoolean("columnHiddenHandled"))) {
                DealReport.currentColumnVisibleRules = new JSONObject(true);
            } else {
                DealReport.currentColumnVisibleRules = (attrs == null || attrs.getJSONObject("columnVisibleRules") == null)
                        ? new JSONObject(true) : attrs.getJSONObject("columnVisibleRules");
            }
        }
        // 正向遍历，删除节点后 index-- 以复查当前位置
        for (int index = 0; index < content.size(); index++) {
            JSONObject childNode = content.getJSONObject(index);
            if (childNode == null) {
                continue;
            }
            String childType = childNode.getString("type");
            JSONArray childMarks = childNode.getJSONArray("marks");
            // 文本节点：按 ruleMark 的 ruleHidden 过滤，命中则从父 content 删除
            if ("text".equals(childType) && childMarks != null && !childMarks.isEmpty()) {
                JSONObject ruleMark = null;
                for (int m = 0; m < childMarks.size(); m++) {
                    JSONObject mark = childMarks.getJSONObject(m);
                    if (mark != null && "ruleMark".equals(mark.getString("type"))) {
                        ruleMark = mark;
                        break;
                    }
                }
                // Only the first ruleMark in the marks list counts, even if later marks are also
                // ruleMarks.
                if (ruleMark != null && ReportJsonUtils.attrsOf(ruleMark) != null && Boolean.TRUE.equals(ReportJsonUtils.attrsOf(ruleMark).getBoolean("ruleHidden"))) {
                    ReportJsonUtils.splice(content, index, 1);
                    index--;
                }
                continue;
            }
            // attrs 命中 ruleHidden/dataSetHidden 即从父 content 删除，不递归
            JSONObject childAttrs = ReportJsonUtils.attrsOf(childNode);
            // The hidden child is removed before any recursion, so its whole subtree is dropped
            // unvisited.
            if (childAttrs != null && (Boolean.TRUE.equals(childAttrs.getBoolean("ruleHidden"))
                    || Boolean.TRUE.equals(childAttrs.getBoolean("dataSetHidden")))) {
                ReportJsonUtils.splice(content, index, 1);
                index--;
                continue;
            }
            // 列规则隐藏：按单元格稳定列号取列可见规则，判定隐藏则从行中删除该单元格
            if ("tableRow".equals(childType) && DealReport.currentColumnVisibleRules != null && childNode.getJSONArray("content") != null) {
                JSONArray cells = childNode.getJSONArray("content");
                // originalCellIndex also counts removed cells. In [A,B,C], if B is removed,
                // cellIndex steps back to 1 for C but C is still looked up at original position 2.
                int originalCellIndex = 0;
                for (int cellIndex = 0; cellIndex < cells.size(); cellIndex++) {
                    JSONObject cell = cells.getJSONObject(cellIndex);
                    // cellIndex is the position after earlier removals in this row, so the cell's
                    // original position in the row is what getStableColIndex receives.
                    int colIndex = TableCoordinateUtils.getStableColIndex(cell, originalCellIndex++);
                    // Keys are stable column numbers written as strings, and values are rule-id
                    // arrays. A missing entry, a non-array value or an empty array leaves the cell
                    // in place.
                    Object colRuleIdsObj = DealReport.currentColumnVisibleRules.get(String.valueOf(colIndex));
                    JSONArray colRuleIds = colRuleIdsObj instanceof JSONArray ? (JSONArray) colRuleIdsObj : null;
                    if (colRuleIds == null || colRuleIds.isEmpty()) {
                        continue;
                    }
                    // Unlike the static precalculation, these rules are evaluated against the
                    // whole document data in DealReport.jsonContent, not against row data.
                    JSONObject tempAttrs = new JSONObject(true);
                    tempAttrs.put("visibleRuleIds", colRuleIds);
                    JSONObject tempNode = new JSONObject(true);
                    tempNode.put("attrs", tempAttrs);
                    JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(tempNode,
                            DealReport.jsonContent, DealReport.docRules, false, null);
                    if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                        ReportJsonUtils.splice(cells, cellIndex, 1);
                        cellIndex--;
                        // 标记当前表格删过单元格
                        if (!(DealReport.currTableRuleHiddenClone)) {
                            DealReport.currTableRuleHiddenClone = true;
                        }
                    }
                }
            }
            // Cells get coordinates when their row is the node being walked. By then the row's
            // hidden-column cells were already spliced in the table-level pass, so coordinates are
            // based on the remaining cells and the table at the top of the stack.
            if ("tableCell".equals(childType)) {
                JSONObject lastTable = DealReport.tableList.isEmpty() ? null : DealReport.tableList.getJSONObject(DealReport.tableList.size() - 1);
                JSONObject coordinate = TableCoordinateUtils.getCellCoordinate(lastTable, childNode);
                childAttrs.put("visionCoordinate", coordinate);
            }
            // Only nodes that already carry an id get a fresh UUID. Nodes without an id are not
            // given one.
            if (childAttrs != null && childAttrs.getString("id") != null) {
                childAttrs.put("id", WordEditorSupport.getUUid());
            }
            JSONArray subContent = childNode.getJSONArray("content");
            // Every tableCell is recursed into, even an empty one, so the recursive call can add
            // the placeholder paragraph.
            if ((subContent != null && !subContent.isEmpty()) || "tableCell".equals(childType)) {
                handleTableContentNodeHidden(childNode);
            }
        }
        // Leaving a table pops the stack and restores the saved rules, which pairs with the push
        // at entry.
        if ("table".equals(nodeType)) {
            // 离开表格：出栈并恢复外层表格的列规则
            if (!DealReport.tableList.isEmpty()) {
                DealReport.tableList.remove(DealReport.tableList.size() - 1);
            }
            DealReport.currentColumnVisibleRules = outerColumnVisibleRules;
        } else if ("tableCell".equals(nodeType) && (content == null || content.isEmpty())) {
            // 空单元格补一个空段落占位
            JSONArray cellContent = new JSONArray();
            // This branch also fires for a cell whose children were all removed in the loop,
            // because the cell's own content array is then empty.
            JSONObject emptyParagraph = new JSONObject(true);
            emptyParagraph.put("type", "paragraph");
            JSONObject emptyAttrs = new JSONObject(true);
            emptyAttrs.put("id", WordEditorSupport.getUUid());
            emptyParagraph.put("attrs", emptyAttrs);
            cellContent.add(emptyParagraph);
            node.put("content", cellContent);
        }
    }

    /**
     * 单元格按稳定列号判断是否属于静态隐藏列。
     */
    static boolean isStaticColHiddenCell(JSONObject cell, int cellIndex, JSONObject staticColumns) {
        // A null map means no static column is hidden.
        if (staticColumns == null) {
            return false;
        }
        int stableCol = TableCoordinateUtils.getStableColIndex(cell, cellIndex);
        // Only an explicit Boolean true hides the cell. For example, {"2": true} hides a cell
        // whose stable column is 2, while a false value or a missing key keeps it.
        return Boolean.TRUE.equals(staticColumns.getBoolean(String.valueOf(stableCol)));
    }

    /**
     * 从各行中删除静态隐藏列的单元格，返回是否有删除。
     */
    static boolean deleteStaticHiddenColCells(JSONArray rows, JSONObject staticColumns) {
        // The method returns true if at least one cell was removed from any row, and false for
        // null rows.
        boolean deleted = false;
        if (rows == null) {
            return deleted;
        }
        for (int r = 0; r < rows.size(); r++) {
            JSONObject row = rows.getJSONObject(r);
            JSONArray rowContent = row == null ? null : row.getJSONArray("content");
            if (rowContent == null) {
                continue;
            }
            // Walking the cells backwards keeps the positions of cells not yet visited unchanged.
            // So the cellIndex passed to isStaticColHiddenCell is always the cell's position
            // before any deletion in that row.
            for (int cellIndex = rowContent.size() - 1; cellIndex >= 0; cellIndex--) {
                JSONObject rcell = rowContent.getJSONObject(cellIndex);
                if (isStaticColHiddenCell(rcell, cellIndex, staticColumns)) {
                    ReportJsonUtils.splice(rowContent, cellIndex, 1);
                    deleted = true;
                }
            }
        }
        return deleted;
    }

    /**
     * 预计算表格列隐藏映射：有动态表头时返回 {hiddenColumns, staticColumns}，否则直接返回静态列隐藏映射。
     */
    static JSONObject preCalculateColumnHidden(JSONArray templateRows, JSONObject tableData, JSONObject docRules,
                                               JSONObject table, JSONArray dynamicHeaderList, JSONObject parentContextData) {
        // The result has two shapes. With a dynamic header it nests hiddenColumns and
        // staticColumns. Otherwise the static column-number keys sit at the top level, so callers
        // must know which shape they received.
        JSONObject columnHiddenMap = new JSONObject(true);
        boolean hasDynamicHeader = dynamicHeaderList != null && !dynamicHeaderList.isEmpty();
        if (hasDynamicHeader) {
            // The dynamic map is computed first because the static step needs a non-null dynamic
            // map before it leaves dynamic-header columns out.
            columnHiddenMap.put("hiddenColumns",
                    calculateDynamicHeaderHidden(dynamicHeaderList, tableData, docRules, table));
            columnHiddenMap.put("staticColumns",
                    calculateStaticColumnHidden(templateRows, tableData, docRules, table,
                            columnHiddenMap.getJSONObject("hiddenColumns"), dynamicHeaderList, parentContextData));
        } else {
            // Passing null for the dynamic map and header list means that no column is left out of
            // static evaluation.
            JSONObject staticColumnHiddenMap = calculateStaticColumnHidden(templateRows, tableData, docRules, table,
                    null, null, parentContextData);
            columnHiddenMap.putAll(staticColumnHiddenMap);
        }
        return columnHiddenMap;
    }

    /**
     * 动态表头列隐藏：结果为 {dataset: {dataIndex | "dataIndex-leafIndex": true}}。
     */
    static JSONObject calculateDynamicHeaderHidden(JSONArray dynamicHeaderList, JSONObject tableData,
                                                    JSONObject docRules, JSONObject table) {
        JSONObject hiddenDynamicCols = new JSONObject(true);
        if (dynamicHeaderList == null) {
            return hiddenDynamicCols;
        }
        // Each bound header cell with a dataset is paired with the table's column rules at its
        // colIndex. Every item of colData[dataset] under that cell is then judged as a whole
        // column or leaf by leaf.
        for (int h = 0; h < dynamicHeaderList.size(); h++) {
            JSONObject headerRow = dynamicHeaderList.getJSONObject(h);
            JSONArray rowContent = headerRow == null ? null : headerRow.getJSONArray("content");
            if (rowContent == null) {
                continue;
            }
            for (int c = 0; c < rowContent.size(); c++) {
                JSONObject cell = rowContent.getJSONObject(c);
                JSONObject bindData = ReportJsonUtils.attrsOf(cell).getJSONObject("bindData");
                boolean isBindData = bindData != null && Boolean.TRUE.equals(bindData.getBoolean("isBindData"));
                if (!isBindData || bindData.getString("dataset") == null) {
                    continue;
                }
                String datasetName = bindData.getString("dataset");
                JSONObject visionCoordinate = ReportJsonUtils.attrsOf(cell).getJSONObject("visionCoordinate");
                // A cell without visionCoordinate.colIndex finds no rules and is skipped.
                Integer colIndex = visionCoordinate == null ? null : visionCoordinate.getInteger("colIndex");
                JSONObject columnVisibleRules = ReportJsonUtils.attrsOf(table) == null ? null
                        : ReportJsonUtils.attrsOf(table).getJSONObject("columnVisibleRules");
                Object colRuleIdsObj = colIndex == null || columnVisibleRules == null ? null
                        : columnVisibleRules.get(String.valueOf(colIndex));
                JSONArray colRuleIds = colRuleIdsObj instanceof JSONArray ? (JSONArray) colRuleIdsObj : new JSONArray();
                if (colRuleIds.isEmpty()) {
                    continue;
                }
                JSONObject colDataObj = tableData == null ? null : tableData.getJSONObject("colData");
                if (colDataObj == null) {
                    continue;
                }
                Object dynamicHeaderDataObj = colDataObj.get(datasetName);
                if (!(dynamicHeaderDataObj instanceof JSONArray) || ((JSONArray) dynamicHeaderDataObj).isEmpty()) {
                    continue;
                }
                JSONArray dynamicHeaderData = (JSONArray) dynamicHeaderDataObj;
                // A missing rowData becomes an empty array, so the row fallback below then finds
                // nothing.
                JSONArray rowDataArray = tableData.getJSONArray("rowData") == null ? new JSONArray() : tableData.getJSONArray("rowData");
                for (int dataIndex = 0; dataIndex < dynamicHeaderData.size(); dataIndex++) {
                    Object headerDataItemObj = dynamicHeaderData.get(dataIndex);
                    if (!(headerDataItemObj instanceof JSONObject)) {
                        continue;
                    }
                    JSONObject headerDataItem = (JSONObject) headerDataItemObj;
                    // Once shouldHideColumn is true, the condition loop breaks and the rule-loop
                    // guard stops, so no further rules are checked for this data item.
                    boolean shouldHideColumn = false;
                    List<Integer> hiddenLeafIndexes = new ArrayList<>();
                    for (int ri = 0; ri < colRuleIds.size() && !shouldHideColumn; ri++) {
                        String ruleId = String.valueOf(colRuleIds.get(ri));
                        JSONObject rule = ReportNodeBuilder.findVisibleRule(docRules, ruleId);
                        if (rule == null) {
                            continue;
                        }
                        JSONArray conditionList = rule.getJSONArray("conditionList");
                        if (conditionList == null || conditionList.isEmpty()) {
                            continue;
                        }
                        // The throwaway node carries a single rule id, so each rule is judged on
                        // its own.
                        JSONObject tempAttrs = new JSONObject(true);
                        JSONArray ids = new JSONArray();
                        ids.add(ruleId);
                        tempAttrs.put("visibleRuleIds", ids);
                        JSONObject tempNode = new JSONObject(true);
                        tempNode.put("attrs", tempAttrs);
                        // Each condition's field is judged alone, because tempData holds only that
                        // one field. A rule with several conditions is therefore tried once per
                        // field, never with all fields together.
                        for (int ci = 0; ci < conditionList.size(); ci++) {
                            JSONObject cond = conditionList.getJSONObject(ci);
                            String ruleFieldName = cond == null ? null : cond.getString("fieldName1");
                            if (ruleFieldName == null || ruleFieldName.isEmpty()) {
                                continue;
                            }
                            Object topValue = headerDataItem.get(ruleFieldName);
                            // A scalar value on the header item itself decides for the whole
                            // column; null, object or array values go to the leaf search instead.
                            boolean isTopLevelField = topValue != null
                                    && !(topValue instanceof JSONObject)
                                    && !(topValue instanceof JSONArray);
                            if (isTopLevelField) {
                                JSONObject tempData = new JSONObject(true);
                                tempData.put(ruleFieldName, topValue);
                                JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(tempNode, tempData, docRules, false, null);
                                if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                                    shouldHideColumn = true;
                                    break;
                                }
                            } else {
                                // 在合并表头结构里收集所有叶子，对每个含该字段的叶子做独立判定。
                                List<Object> leafItems = MergeSpanCalculator.collectHeaderLeafItems(headerDataItem, new ArrayList<>());
                                for (int leafIndex = 0; leafIndex < leafItems.size(); leafIndex++) {
                                    Object leafItem = leafItems.get(leafIndex);
                                    if (!(leafItem instanceof JSONObject)) {
                                        continue;
                                    }
                                    Object leafValue = ((JSONObject) leafItem).get(ruleFieldName);
                                    if (leafValue == null
                                            || leafValue instanceof JSONObject
                                            || leafValue instanceof JSONArray) {
                                        continue;
                                    }
                                    JSONObject tempData = new JSONObject(true);
                                    tempData.put(ruleFieldName, leafValue);
                                    JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(tempNode, tempData, docRules, false, null);
                                    // Leaves are numbered in the order collectHeaderLeafItems
                                    // returns them. The contains check stops a leaf that is hit by
                                    // several conditions or rules from being listed twice.
                                    if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))
                                            && !hiddenLeafIndexes.contains(leafIndex)) {
                                        hiddenLeafIndexes.add(leafIndex);
                                    }
                                }
                                // 未命中合并表头叶子 → 回落到各行数据中该 dataIndex 对应的列数据判定。
                                if (hiddenLeafIndexes.isEmpty()) {
                                    boolean rowHit = false;
                                    for (int rd = 0; rd < rowDataArray.size(); rd++) {
                                        Object rowDataItem = rowDataArray.get(rd);
                                        Object columnData = null;
                                        if (rowDataItem instanceof JSONObject) {
                                            Object dsVal = ((JSONObject) rowDataItem).get(datasetName);
                                            // rowData[rd][dataset][dataIndex] is this header
                                            // item's column data in that row. Rows whose array is
                                            // too short, or that lack the dataset, are skipped.
                                            if (dsVal instanceof JSONArray && dataIndex < ((JSONArray) dsVal).size()) {
                                                columnData = ((JSONArray) dsVal).get(dataIndex);
                                            }
                                        }
                                        if (columnData == null) {
                                            continue;
                                        }
                                        Object fieldValue = NodeFieldLookup.extractFieldValue(columnData, ruleFieldName);
                                        if (fieldValue == null) {
                                            continue;
                                        }
                                        JSONObject tempData = new JSONObject(true);
                                        tempData.put(ruleFieldName, fieldValue);
                                        JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(tempNode, tempData, docRules, false, null);
                                        if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                                            rowHit = true;
                                            break;
                                        }
                                    }
                                    // A single matching row is enough to hide the whole column for
                                    // every row.
                                    if (rowHit) {
                                        shouldHideColumn = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A whole-column hit wins over leaf hits. For dataIndex 3 with hidden leaves
                    // [0,2] the map gets "3-0" and "3-2", but if shouldHideColumn is also true it
                    // gets only "3".
                    if (shouldHideColumn || !hiddenLeafIndexes.isEmpty()) {
                        JSONObject dsMap = hiddenDynamicCols.getJSONObject(datasetName);
                        if (dsMap == null) {
                            dsMap = new JSONObject(true);
                            hiddenDynamicCols.put(datasetName, dsMap);
                        }
                        if (shouldHideColumn) {
                            dsMap.put(String.valueOf(dataIndex), true);
                        } else {
                            // 叶子级隐藏：key 格式 "dataIndex-leafIndex"
                            for (Integer leafIndex : hiddenLeafIndexes) {
                                dsMap.put(dataIndex + "-" + leafIndex, true);
                            }
                        }
                    }
                }
            }
        }
        return hiddenDynamicCols;
    }

    /**
     * 收集表头嵌套结构中所有叶子项的容器引用 {@code Object[]{parentArray, childIndex}}。
     */
    static List<Object[]> collectHeaderLeafRefs(Object node, List<Object[]> out) {
        // Scalars and null contribute no leaves.
        if (!(node instanceof JSONObject) && !(node instanceof JSONArray)) {
            return out;
        }
        // For an array node, only elements that are themselves non-empty arrays are descended
        // into. Other elements of this top array are not recorded.
        if (node instanceof JSONArray) {
            JSONArray nodeArr = (JSONArray) node;
            for (int i = 0; i < nodeArr.size(); i++) {
                Object element = nodeArr.get(i);
                if (element instanceof JSONArray && !((JSONArray) element).isEmpty()) {
                    collectLeafRefsInto((JSONArray) element, out);
                }
            }
            return out;
        }
        JSONObject nodeObj = (JSONObject) node;
        // Every non-empty array value except the span data holds child items. Leaf numbering
        // follows this map's iteration order, which must match collectHeaderLeafItems for leaf
        // indexes to agree.
        for (Map.Entry<String, Object> en : nodeObj.entrySet()) {
            if ("colspanData".equals(en.getKey()) || "rowspanData".equals(en.getKey())) {
                continue;
            }
            if (en.getValue() instanceof JSONArray && !((JSONArray) en.getValue()).isEmpty()) {
                collectLeafRefsInto((JSONArray) en.getValue(), out);
            }
        }
        return out;
    }

    /**
     * Items that still have array children recurse back into collectHeaderLeafRefs. Anything else
     * is recorded as its containing array plus its position, so a caller can splice that exact
     * leaf out of its real parent.
     */
    private static void collectLeafRefsInto(JSONArray arr, List<Object[]> out) {
        for (int pos = 0; pos < arr.size(); pos++) {
            Object item = arr.get(pos);
            if (hasArrayChild(item)) {
                collectHeaderLeafRefs(item, out);
            } else {
                out.add(new Object[]{arr, Integer.valueOf(pos)});
            }
        }
    }

    /** 项是否含非空数组子项（忽略 colspanData/rowspanData）；有即内部项，否则为叶子。 */
    private static boolean hasArrayChild(Object o) {
        // This helper skips the same two span keys as collectHeaderLeafRefs, so an item whose only
        // arrays are colspanData or rowspanData counts as a leaf.
        if (!(o instanceof JSONObject) && !(o instanceof JSONArray)) {
            return false;
        }
        if (o instanceof JSONArray) {
            for (Object element : (JSONArray) o) {
                if (element instanceof JSONArray && !((JSONArray) element).isEmpty()) {
                    return true;
                }
            }
            return false;
        }
        for (Map.Entry<String, Object> en : ((JSONObject) o).entrySet()) {
            if ("colspanData".equals(en.getKey()) || "rowspanData".equals(en.getKey())) {
                continue;
            }
            if (en.getValue() instanceof JSONArray && !((JSONArray) en.getValue()).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按隐藏映射剔除 tableData 中 colData/rowData 对应的动态列分组或叶子；叶子全被隐藏的分组整体删除。
     *
     * @param tableData 缓存 {@code tableData}
     * @param hiddenMap 隐藏列映射 {@code {dataset: {index | "index-leaf": true}}}
     * @return 是否有剔除
     */
    static boolean stripHiddenDynamicColumns(JSONObject tableData, JSONObject hiddenMap) {
        if (tableData == null || hiddenMap == null) {
            return false;
        }
        Object colDataRaw = tableData.get("colData");
        // colData may be an object or an array. Only the object form yields column groups below,
        // but rowData is still stripped for the array form.
        if (!(colDataRaw instanceof JSONObject) && !(colDataRaw instanceof JSONArray)) {
            return false;
        }
        JSONArray rowDataArr = tableData.get("rowData") instanceof JSONArray
                ? tableData.getJSONArray("rowData") : new JSONArray();
        boolean stripped = false;
        // Each dataset's keys are handled on their own, against that dataset's colData entry and
        // row arrays.
        for (String datasetName : hiddenMap.keySet()) {
            Object groupMapRaw = hiddenMap.get(datasetName);
            if (!(groupMapRaw instanceof JSONObject)) {
                continue;
            }
            JSONObject groupMap = (JSONObject) groupMapRaw;
            // Digit-only keys mark whole groups and "g-l" keys mark leaf l of group g; other keys
            // and non-true values are ignored. For example, {"1":true,"3-0":true,"3-2":true} gives
            // wholeSet {1} and leafMap {3:[0,2]}.
            Set<Integer> wholeSet = new HashSet<>();
            Map<Integer, List<Integer>> leafMap = new TreeMap<>();
            for (String k : groupMap.keySet()) {
                if (!Boolean.TRUE.equals(groupMap.getBoolean(k))) {
                    continue;
                }
                if (k.matches("\\d+")) {
                    wholeSet.add(Integer.parseInt(k));
                } else {
                    Matcher m = Pattern.compile("(\\d+)-(\\d+)").matcher(k);
                    if (!m.matches()) {
                        continue;
                    }
                    int g = Integer.parseInt(m.group(1));
                    List<Integer> leafList = leafMap.containsKey(g) ? leafMap.get(g) : new ArrayList<>();
                    leafList.add(Integer.parseInt(m.group(2)));
                    leafMap.put(g, leafList);
                }
            }
            if (wholeSet.isEmpty() && leafMap.isEmpty()) {
                continue;
            }
            JSONArray colGroups = colDataRaw instanceof JSONObject
                    && ((JSONObject) colDataRaw).get(datasetName) instanceof JSONArray
                    ? ((JSONObject) colDataRaw).getJSONArray(datasetName) : null;
            // These are the live per-row arrays for this dataset and are changed in place.
            List<JSONArray> rowGroupLists = new ArrayList<>();
            for (Object rec : rowDataArr) {
                if (rec instanceof JSONObject && ((JSONObject) rec).get(datasetName) instanceof JSONArray) {
                    rowGroupLists.add(((JSONObject) rec).getJSONArray(datasetName));
                }
            }
            // 删除叶子前先记下各分组原叶子数
            Map<Integer, Integer> origLeafCount = new HashMap<>();
            for (Map.Entry<Integer, List<Integer>> en : leafMap.entrySet()) {
                int g = en.getKey();
                Object colGroup = colGroups != null && g >= 0 && g < colGroups.size() ? colGroups.get(g) : null;
                if (colGroup != null) {
                    origLeafCount.put(g, MergeSpanCalculator.collectHeaderLeafItems(colGroup, new ArrayList<>()).size());
                }
            }
            // 叶子按索引倒序删除，避免前面的删除影响后面的索引
            for (Map.Entry<Integer, List<Integer>> en : leafMap.entrySet()) {
                int g = en.getKey();
                // Duplicates are dropped and indexes sorted high to low. For example, [2,0,2]
                // becomes [2,0], so removing leaf 2 first leaves leaf 0's position valid.
                List<Integer> distinctSorted = new ArrayList<>(new TreeSet<>(en.getValue()));
                Collections.reverse(distinctSorted);
                Object colGroup = colGroups != null && g >= 0 && g < colGroups.size() ? colGroups.get(g) : null;
                for (int l : distinctSorted) {
                    if (colGroup != null) {
                        // Refs are collected again for each leaf because an earlier splice may
                        // have shifted positions inside the container arrays. A leaf index past
                        // the current count is ignored.
                        List<Object[]> refs = collectHeaderLeafRefs(colGroup, new ArrayList<>());
                        if (l < refs.size()) {
                            ReportJsonUtils.splice((JSONArray) refs.get(l)[0], (Integer) refs.get(l)[1], 1);
                        }
                    }
                    // The same group and leaf indexes are applied to every row's array for this
                    // dataset, keeping row values aligned with the header leaves.
                    for (JSONArray rg : rowGroupLists) {
                        if (g >= 0 && g < rg.size()) {
                            Object rGroup = rg.get(g);
                            if (rGroup == null) {
                                continue;
                            }
                            List<Object[]> refs = collectHeaderLeafRefs(rGroup, new ArrayList<>());
                            if (l < refs.size()) {
                                ReportJsonUtils.splice((JSONArray) refs.get(l)[0], (Integer) refs.get(l)[1], 1);
                            }
                        }
                    }
                }
            }
            // A group also goes whole when its distinct hidden leaves reach its original total.
            // For example, a group with leaves 0 and 1 and hidden {0,1} gives 2 - 2 = 0 and is
            // removed. Groups with no recorded count are not removed this way.
            Set<Integer> toRemoveGroups = new HashSet<>(wholeSet);
            for (Map.Entry<Integer, List<Integer>> en : leafMap.entrySet()) {
                Integer total = origLeafCount.get(en.getKey());
                if (total != null && total - new HashSet<>(en.getValue()).size() <= 0) {
                    toRemoveGroups.add(en.getKey());
                }
            }
            List<Integer> removeIdxDesc = new ArrayList<>(toRemoveGroups);
            // Groups are removed high to low after all leaf removals. Group indexes in the keys
            // therefore still refer to the original positions, and each splice leaves lower
            // indexes valid.
            Collections.sort(removeIdxDesc, Collections.reverseOrder());
            for (int g : removeIdxDesc) {
                if (colGroups != null && g >= 0 && g < colGroups.size()) {
                    ReportJsonUtils.splice(colGroups, g, 1);
                }
                for (JSONArray rg : rowGroupLists) {
                    if (g >= 0 && g < rg.size()) {
                        ReportJsonUtils.splice(rg, g, 1);
                    }
                }
            }
            // stripped becomes true for any dataset that has at least one parsed key, whether or
            // not one of its indexes was in range.
            stripped = true;
        }
        return stripped;
    }

    /**
     * 计算静态列隐藏（动态表头列之外的列）：对每行数据与模板行的每个单元格，按列可见规则判定是否隐藏。
     * 结果为 {colIndex: true}。
     */
    static JSONObject calculateStaticColumnHidden(JSONArray templateRows, JSONObject tableData, JSONObject docRules,
                                                  JSONObject table, JSONObject hiddenDynamicCols, JSONArray dynamicHeaderList,
                                                  JSONObject parentContextData) {
        JSONObject columnHiddenMap = new JSONObject(true);
        // 收集动态表头绑定单元格所在列，这些列不参与静态判定
        Set<Integer> dynamicHeaderColIndices = new HashSet<>();
        if (hiddenDynamicCols != null && dynamicHeaderList != null) {
            for (int h = 0; h < dynamicHeaderList.size(); h++) {
                JSONObject headerRow = dynamicHeaderList.getJSONObject(h);
                JSONArray rowContent = headerRow == null ? null : headerRow.getJSONArray("content");
                if (rowContent == null) {
                    continue;
                }
                for (int c = 0; c < rowContent.size(); c++) {
                    JSONObject cell = rowContent.getJSONObject(c);
                    JSONObject bindData = ReportJsonUtils.attrsOf(cell).getJSONObject("bindData");
                    if (bindData != null && Boolean.TRUE.equals(bindData.getBoolean("isBindData"))
                            && ReportJsonUtils.isTruthy(bindData.get("dataset"))) {
                        JSONObject visionCoordinate = ReportJsonUtils.attrsOf(cell).getJSONObject("visionCoordinate");
                        if (visionCoordinate != null && visionCoordinate.get("colIndex") != null) {
                            dynamicHeaderColIndices.add(visionCoordinate.getInteger("colIndex"));
                        }
                    }
                }
            }
        }
        JSONArray rowDataArray = tableData != null && tableData.get("rowData") instanceof JSONArray
                ? tableData.getJSONArray("rowData") : new JSONArray();
        for (int r = 0; r < rowDataArray.size(); r++) {
            Object rowDataItemObj = rowDataArray.get(r);
            if (!(rowDataItemObj instanceof JSONObject)) {
                continue;
            }
            JSONObject rowDataItem = (JSONObject) rowDataItemObj;
            // Parent context is copied first and the row second, so a row field overrides a parent
            // field with the same name.
            JSONObject mergedData = new JSONObject(true);
            if (parentContextData != null) {
                mergedData.putAll(parentContextData);
            }
            mergedData.putAll(rowDataItem);
            // Every template cell is checked against every data row, and keys are only ever set to
            // true. So a column is hidden if any single row's data hides it.
            for (int tr = 0; tr < templateRows.size(); tr++) {
                JSONObject templateRow = templateRows.getJSONObject(tr);
                JSONArray rowContent = templateRow == null ? null : templateRow.getJSONArray("content");
                if (rowContent == null) {
                    continue;
                }
                for (int c = 0; c < rowContent.size(); c++) {
                    JSONObject cell = rowContent.getJSONObject(c);
                    JSONObject visionCoordinate = ReportJsonUtils.attrsOf(cell).getJSONObject("visionCoordinate");
                    Integer colIndex = visionCoordinate == null ? null : visionCoordinate.getInteger("colIndex");
                    if (colIndex == null || dynamicHeaderColIndices.contains(colIndex)) {
                        continue;
                    }
                    JSONObject columnVisibleRules = ReportJsonUtils.attrsOf(table) == null ? null
                            : ReportJsonUtils.attrsOf(table).getJSONObject("columnVisibleRules");
                    Object colRuleIdsObj = columnVisibleRules == null ? null
                            : columnVisibleRules.get(String.valueOf(colIndex));
                    JSONArray colRuleIds = colRuleIdsObj instanceof JSONArray ? (JSONArray) colRuleIdsObj : new JSONArray();
                    if (colRuleIds.isEmpty()) {
                        continue;
                    }
                    for (int ri = 0; ri < colRuleIds.size(); ri++) {
                        String ruleId = String.valueOf(colRuleIds.get(ri));
                        JSONObject rule = ReportNodeBuilder.findVisibleRule(docRules, ruleId);
                        if (rule == null) {
                            continue;
                        }
                        JSONArray conditionList = rule.getJSONArray("conditionList");
                        if (conditionList == null) {
                            continue;
                        }
                        JSONObject conditionStyles = rule.getJSONObject("conditionStyles");
                        // Only rules whose conditionStyles mark ruleHidden are considered, because
                        // only those can hide a column.
                        if (conditionStyles == null || !Boolean.TRUE.equals(conditionStyles.getBoolean("ruleHidden"))) {
                            continue;
                        }
                        List<String> fieldNames = new ArrayList<>();
                        for (int ci = 0; ci < conditionList.size(); ci++) {
                            JSONObject cond = conditionList.getJSONObject(ci);
                            String fieldName = cond == null ? null : cond.getString("fieldName1");
                            if (fieldName != null && !fieldName.isEmpty()) {
                                fieldNames.add(fieldName);
                            }
                        }
                        if (fieldNames.isEmpty()) {
                            continue;
                        }
                        // 仅当规则涉及的字段在当前行数据中都存在时才判定
                        boolean allFieldsExist = true;
                        for (String fieldName : fieldNames) {
                            if (!mergedData.containsKey(fieldName)
                                    && NodeFieldLookup.extractFieldValue(mergedData, fieldName) == null) {
                                allFieldsExist = false;
                                break;
                            }
                        }
                        if (!allFieldsExist) {
                            continue;
                        }
                        JSONObject tempAttrs = new JSONObject(true);
                        JSONArray ids = new JSONArray();
                        ids.add(ruleId);
                        tempAttrs.put("visibleRuleIds", ids);
                        JSONObject tempNode = new JSONObject(true);
                        tempNode.put("attrs", tempAttrs);
                        // The first hiding rule marks the column and stops the remaining rules for
                        // this cell.
                        JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(tempNode, mergedData, docRules, false, null);
                        if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                            columnHiddenMap.put(String.valueOf(colIndex), true);
                            break;
                        }
                    }
                }
            }
        }
        return columnHiddenMap;
    }

    /**
     * 查找模板行中绑定了指定数据集的 databind 节点所在列号，找不到返回 -1。
     */
    static int getColIndexByFieldName(JSONArray templateRows, String fieldName) {
        // The argument is compared with bindData.dataset of databind nodes that sit at cell, then
        // paragraph, then node depth. The first match in row-then-cell order wins.
        if (templateRows == null || templateRows.isEmpty()) {
            return -1;
        }
        for (int rowIndex = 0; rowIndex < templateRows.size(); rowIndex++) {
            JSONObject row = templateRows.getJSONObject(rowIndex);
            JSONArray rowContent = row == null ? null : row.getJSONArray("content");
            if (rowContent == null) {
                continue;
            }
            for (int cellIndex = 0; cellIndex < rowContent.size(); cellIndex++) {
                JSONObject cell = rowContent.getJSONObject(cellIndex);
                JSONObject visionCoordinate = ReportJsonUtils.attrsOf(cell).getJSONObject("visionCoordinate");
                // Without visionCoordinate.colIndex the cell's position in its row is used as the
                // column number.
                int colIndex = visionCoordinate != null && visionCoordinate.get("colIndex") != null
                        ? visionCoordinate.getIntValue("colIndex") : cellIndex;
                JSONArray cellContent = cell == null ? null : cell.getJSONArray("content");
                if (cellContent == null) {
                    continue;
                }
                for (int p = 0; p < cellContent.size(); p++) {
                    JSONArray parContent = cellContent.getJSONObject(p) == null ? null
                            : cellContent.getJSONObject(p).getJSONArray("content");
                    if (parContent == null) {
                        continue;
                    }
                    for (int n = 0; n < parContent.size(); n++) {
                        JSONObject node = parContent.getJSONObject(n);
                        JSONObject bindData = ReportJsonUtils.attrsOf(node).getJSONObject("bindData");
                        if (node != null && "databind".equals(node.getString("type"))
                                && bindData != null && fieldName.equals(bindData.getString("dataset"))) {
                            return colIndex;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 动态列数据中按动态单元格所在列的列可见规则（排除行级规则）判定隐藏的数据索引列表。
     */
    static List<Integer> getHiddenColDataIndexes(JSONArray tableRowList, JSONArray colData,
                                                    JSONObject columnVisibleRules, JSONObject docRules) {
        List<Integer> hiddenIdx = new ArrayList<>();
        // With no colData or no visible rules in docRules the method returns an empty list, so
        // nothing is hidden.
        JSONArray visible = docRules == null ? null : docRules.getJSONArray("visible");
        if (tableRowList == null || colData == null || colData.isEmpty()
                || visible == null || visible.isEmpty()) {
            return hiddenIdx;
        }
        int bindColIndex = -1;
        // The first tableRow cell flagged dynamicCell sets the column. If that cell has no
        // colIndex, the value stays -1 and the scan moves on to the next row.
        for (int r = 0; r < tableRowList.size() && bindColIndex == -1; r++) {
            JSONObject row = tableRowList.getJSONObject(r);
            JSONArray rowContent = row == null ? null : row.getJSONArray("content");
            if (row == null || !"tableRow".equals(row.getString("type")) || rowContent == null) {
                continue;
            }
            for (int c = 0; c < rowContent.size(); c++) {
                JSONObject cell = rowContent.getJSONObject(c);
                JSONObject bindData = ReportJsonUtils.attrsOf(cell).getJSONObject("bindData");
                if (bindData != null && Boolean.TRUE.equals(bindData.getBoolean("dynamicCell"))) {
                    JSONObject visionCoordinate = ReportJsonUtils.attrsOf(cell).getJSONObject("visionCoordinate");
                    bindColIndex = (visionCoordinate != null && visionCoordinate.get("colIndex") != null)
                            ? visionCoordinate.getIntValue("colIndex") : -1;
                    break;
                }
            }
        }
        if (bindColIndex == -1) {
            return hiddenIdx;
        }
        // Rule ids attached to the rows themselves are removed from the column's rule list. For
        // example, column rules [r1,r2] with a row carrying r2 leave only [r1].
        Set<String> rowHiddenRuleIds = new HashSet<>();
        for (int r = 0; r < tableRowList.size(); r++) {
            JSONObject row = tableRowList.getJSONObject(r);
            if (row == null || !"tableRow".equals(row.getString("type"))) {
                continue;
            }
            JSONArray visibleRuleIds = ReportJsonUtils.attrsOf(row).getJSONArray("visibleRuleIds");
            if (visibleRuleIds != null) {
                for (Object id : visibleRuleIds) {
                    rowHiddenRuleIds.add(String.valueOf(id));
                }
            }
        }
        Object ruleIdsObj = columnVisibleRules == null ? null : columnVisibleRules.get(String.valueOf(bindColIndex));
        JSONArray colRuleIds = new JSONArray();
        if (ruleIdsObj instanceof JSONArray) {
            for (Object id : (JSONArray) ruleIdsObj) {
                if (!rowHiddenRuleIds.contains(String.valueOf(id))) {
                    colRuleIds.add(id);
                }
            }
        }
        if (colRuleIds.isEmpty()) {
            return hiddenIdx;
        }
        // Each colData element is evaluated on its own as the rule data. Indexes that hide are
        // added in ascending order.
        for (int i = 0; i < colData.size(); i++) {
            JSONObject tempAttrs = new JSONObject(true);
            tempAttrs.put("visibleRuleIds", colRuleIds);
            JSONObject tempNode = new JSONObject(true);
            tempNode.put("attrs", tempAttrs);
            JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(tempNode, colData.get(i), docRules, false, null);
            if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                hiddenIdx.add(i);
            }
        }
        return hiddenIdx;
    }
}
