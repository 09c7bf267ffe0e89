/*
 * Reshapes table nodes of a JSON document tree whose columns or header rows are produced from
 * dynamic header data: it drops columns or header groups whose visible rules say hidden, removes
 * hidden colData records and recomputes their merge spans, and expands template header rows into
 * one copy per header item before filling each copy's cells. dealDynamicHead clones the template
 * rows, then for each copy deep-clones the data source and narrows colData and rowData to that
 * copy's group index before handing cells to TableCellReplacer. The hiding methods change the
 * passed tables and colData in place. Several of them set the shared static flag
 * DealReport.currTableRuleHiddenClone whenever they remove cells or records.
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
import java.util.TreeSet;
import java.util.function.IntPredicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
final class DynamicHeadUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(DynamicHeadUtils.class);

    private DynamicHeadUtils() {}

    /**
     * 按列删除重复记录对应的隐藏列。
     *
     * 先按每列可见规则判定隐藏列，再把隐藏列的单元格从表格中删除。
     *
     */
    static boolean deleteRepeatRecordHiddenCols(JSONObject tableNode, JSONObject recordData, JSONObject docRulesParam) {
        // Returns false without touching the table when the table has no columnVisibleRules, no
        // content array, or empty content.
        JSONObject attrs = ReportJsonUtils.attrsOf(tableNode);
        JSONObject columnVisibleRules = attrs == null ? null : attrs.getJSONObject("columnVisibleRules");
        JSONArray tableContent = tableNode == null ? null : tableNode.getJSONArray("content");
        if (columnVisibleRules == null || tableContent == null || tableContent.isEmpty()) {
            return false;
        }
        // Keys are the column index strings from columnVisibleRules; the fastjson flag true keeps
        // insertion order, so hidden columns stay in rule order.
        JSONObject hiddenCols = new JSONObject(true);
        java.util.Iterator<java.util.Map.Entry<String, Object>> colIt = columnVisibleRules.entrySet().iterator();
        while (colIt.hasNext()) {
            java.util.Map.Entry<String, Object> entry = colIt.next();
            String colIdx = (String) entry.getKey();
            // Entries that are not arrays, and empty rule lists, leave their column visible.
            if (!(entry.getValue() instanceof JSONArray)) {
                continue;
            }
            JSONArray colRuleIds = (JSONArray) entry.getValue();
            if (colRuleIds.isEmpty()) {
                continue;
            }
            // Puts the column's rule ids in a throwaway node's attrs.visibleRuleIds, so the
            // node-level rule evaluator can judge a whole column. A null record is replaced by an
            // empty object, so the rules are still evaluated.
            JSONObject tempAttrs = new JSONObject(true);
            tempAttrs.put("visibleRuleIds", colRuleIds);
            JSONObject tempNode = new JSONObject(true);
            tempNode.put("attrs", tempAttrs);
            JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(tempNode, recordData == null ? new JSONObject(true) : recordData, docRulesParam, false, null);
            // Only an explicit true ruleHidden hides the column; a null result or a missing flag
            // keeps it.
            if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                hiddenCols.put(colIdx, true);
            }
        }
        if (hiddenCols.isEmpty()) {
            return false;
        }
        // columnHiddenHandled is set only when cells were actually deleted, so a call that finds
        // hidden columns but deletes nothing leaves the flag unset.
        boolean deleted = ColumnHiddenUtils.deleteStaticHiddenColCells(tableContent, hiddenCols);
        if (deleted && attrs != null) {
            attrs.put("columnHiddenHandled", true);
        }
        return deleted;
    }

    /**
     * Returns a new array: non-object entries are copied as they are, and each object is rebuilt
     * field by field, with every array-valued field replaced by the flat list of leaves that
     * MergeSpanCalculator.extractLeafNodes collects from it. A null input gives an empty array.
     */
    static JSONArray simplifyDynamicHeadData(JSONArray data){
        JSONArray result = new JSONArray();
        if(data == null) {
            return result;
        }
        for(Object o : data) {
            if(!(o instanceof JSONObject)) {
                result.add(o);
                continue;
            }
            JSONObject item = (JSONObject) o;
            JSONObject out = new JSONObject(true);
            for(Map.Entry<String, Object> en : item.entrySet()) {
                String key = en.getKey();
                Object value = en.getValue();
                if(value instanceof JSONArray) {
                    List<Object> list = new ArrayList<>();
                    MergeSpanCalculator.extractLeafNodes(value, list);
                    JSONArray arr = new JSONArray();
                    arr.addAll(list);
                    out.put(key, arr);
                }else{
                    out.put(key, value);
                }
            }
            result.add(out);
        }
        return result;
    }

    /**
     * Flattens a nested header item into one object. It starts from all of the item's fields, then
     * descends into the first object of every non-empty array field except colspanData,
     * rowspanData and the current dataset key. Deeper fields overwrite shallower ones. Example:
     * {name:A, sub:[{name:B, leaf:[{v:1}]}]} gives {name:B, sub:[...], leaf:[...], v:1}. A null
     * item gives an empty object.
     */
    static JSONObject mergeMultiLevelHeaderData(JSONObject headerDataItem, String currentDatasetName, JSONObject colDataObj){
        JSONObject mergedData = new JSONObject(true);
        if (headerDataItem != null) {
            mergedData.putAll(headerDataItem);
        }
        if (headerDataItem == null) {
            return mergedData;
        }
        java.util.Iterator<java.util.Map.Entry<String, Object>> headerIt = headerDataItem.entrySet().iterator();
        while (headerIt.hasNext()) {
            java.util.Map.Entry<String, Object> en = headerIt.next();
            String key = (String) en.getKey();
            if(!"colspanData".equals(key) && !"rowspanData".equals(key) && !key.equals(currentDatasetName)){
                Object nestedData = en.getValue();
                if(nestedData instanceof JSONArray && !((JSONArray) nestedData).isEmpty() && ((JSONArray) nestedData).get(0) instanceof JSONObject){
                    JSONObject firstNested = ((JSONArray) nestedData).getJSONObject(0);
                    mergedData.putAll(firstNested);
                    // The recursion passes the nested key as the new current dataset, so when that
                    // level is walked, a field carrying the same name is skipped rather than
                    // descended into again.
                    mergedData.putAll(mergeMultiLevelHeaderData(firstNested, key, colDataObj));
                }
            }
        }
        return mergedData;
    }

    // 对列表模板（列下钻）的动态表头单元，删除不满足可见规则的列。
    static JSONObject deleteHiddenColsForColTableAfterReplace(JSONObject tableNode, JSONArray colData, JSONObject docRules) {
        // Returns the node unchanged when it has no content or when colData is null or empty.
        JSONArray tableContent = tableNode == null ? null : tableNode.getJSONArray("content");
        if (tableContent == null || colData == null || colData.isEmpty()) {
            return tableNode;
        }
        // 找出动态单元格所在的列下标（visionCoordinate.colIndex）
        int bindColIndex = -1;
        // The outer condition stops the row scan at the first dynamic cell found; a dynamic cell
        // without a colIndex in visionCoordinate leaves bindColIndex at -1, and the method then
        // returns unchanged.
        for (int r = 0; r < tableContent.size() && bindColIndex == -1; r++) {
            JSONObject row = tableContent.getJSONObject(r);
            JSONArray rowContent = row == null ? null : row.getJSONArray("content");
            if (row == null || !"tableRow".equals(row.getString("type")) || rowContent == null) {
                continue;
            }
            for (int c = 0; c < rowContent.size(); c++) {
                JSONObject cell = rowContent.getJSONObject(c);
                JSONObject bindData = ReportJsonUtils.attrsOf(cell).getJSONObject("bindData");
                if (bindData != null && Boolean.TRUE.equals(bindData.getBoolean("dynamicCell"))) {
                    JSONObject visionCoordinate = ReportJsonUtils.attrsOf(cell).getJSONObject("visionCoordinate");
                    bindColIndex = visionCoordinate != null && visionCoordinate.get("colIndex") != null ? visionCoordinate.getIntValue("colIndex") : -1;
                    break;
                }
            }
        }
        // 收集该列可见规则中不属于行可见规则的规则 id
        JSONArray colRuleIds = new JSONArray();
        if (bindColIndex != -1) {
            // Any rule id listed on any row's visibleRuleIds is excluded from the column rules, so
            // row-level rules are not evaluated again per column. Example: column rules [r1, r2]
            // with row rules [r2] leave [r1]. Ids are compared as strings, so numeric and string
            // ids match.
            Set<String> rowHiddenRuleIds = new HashSet<>();
            for (int r = 0; r < tableContent.size(); r++) {
                JSONObject row = tableContent.getJSONObject(r);
                if (row != null && "tableRow".equals(row.getString("type"))) {
                    JSONArray visibleRuleIds = ReportJsonUtils.attrsOf(row).getJSONArray("visibleRuleIds");
                    if (visibleRuleIds != null) {
                        for (Object id : visibleRuleIds) {
                            rowHiddenRuleIds.add(String.valueOf(id));
                        }
                    }
                }
            }
            JSONObject columnVisibleRules = ReportJsonUtils.attrsOf(tableNode).getJSONObject("columnVisibleRules");
            Object ruleIdsObj = columnVisibleRules == null ? null : columnVisibleRules.get(String.valueOf(bindColIndex));
            if (ruleIdsObj instanceof JSONArray) {
                for (Object id : (JSONArray) ruleIdsObj) {
                    if (!rowHiddenRuleIds.contains(String.valueOf(id))) {
                        colRuleIds.add(id);
                    }
                }
            }
        }
        // No column-only rules means nothing to evaluate per record.
        if (colRuleIds.isEmpty()) {
            return tableNode;
        }
        // The TreeSet keeps the hidden record indexes unique and ascending even when cells in
        // several rows point at the same record.
        Set<Integer> hiddenColDataIndices = new TreeSet<>();
        for (int r = 0; r < tableContent.size(); r++) {
            JSONObject row = tableContent.getJSONObject(r);
            JSONArray rowContent = row == null ? null : row.getJSONArray("content");
            if (rowContent == null || !"tableRow".equals(row.getString("type"))) {
                continue;
            }
            // Walks the cells from the end so that splicing out a cell does not shift the
            // positions of cells not yet visited.
            for (int cellIndex = rowContent.size() - 1; cellIndex >= 0; cellIndex--) {
                JSONObject cell = rowContent.getJSONObject(cellIndex);
                Integer colDataIndex = ReportJsonUtils.attrsOf(cell).getInteger("_colDataIndex");
                // Cells without _colDataIndex, or pointing past colData or at a null record, are
                // kept as they are.
                if (colDataIndex == null || colDataIndex >= colData.size() || colData.get(colDataIndex) == null) {
                    continue;
                }
                Object actualColData = colData.get(colDataIndex);
                JSONObject tempAttrs = new JSONObject(true);
                tempAttrs.put("visibleRuleIds", colRuleIds);
                JSONObject tempNode = new JSONObject(true);
                tempNode.put("attrs", tempAttrs);
                // Evaluates against the cell's own colData record, so each generated column is
                // hidden or kept on its own values.
                JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(tempNode, actualColData, docRules, false, null);
                if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                    hiddenColDataIndices.add(colDataIndex);
                    ReportJsonUtils.splice(rowContent, cellIndex, 1);
                    // Shared static flag that records that rule hiding removed cells from the
                    // current table.
                    DealReport.currTableRuleHiddenClone = true;
                }
            }
        }
        if (hiddenColDataIndices.isEmpty()) {
            return tableNode;
        }
        // 调整数据与索引
        Map<Integer, Integer> colDataIndexMap = new HashMap<>();
        int newIdx = 0;
        for (int i = 0; i < colData.size(); i++) {
            if (!hiddenColDataIndices.contains(i)) {
                colDataIndexMap.put(i, newIdx++);
            }
        }
        // Removes records from the highest index down, so earlier removals do not shift indexes
        // still to be removed.
        List<Integer> sortedDesc = new ArrayList<>(hiddenColDataIndices);
        Collections.sort(sortedDesc, Collections.reverseOrder());
        for (int idx : sortedDesc) {
            ReportJsonUtils.splice(colData, idx, 1);
        }
        // Renumbers the remaining cells to match the shortened colData; an index with no entry in
        // the map is left unchanged.
        for (int r = 0; r < tableContent.size(); r++) {
            JSONObject row = tableContent.getJSONObject(r);
            JSONArray rowContent = row == null ? null : row.getJSONArray("content");
            if (rowContent == null || !"tableRow".equals(row.getString("type"))) {
                continue;
            }
            for (int c = 0; c < rowContent.size(); c++) {
                JSONObject cell = rowContent.getJSONObject(c);
                Integer oldIdx = ReportJsonUtils.attrsOf(cell).getInteger("_colDataIndex");
                if (oldIdx != null && colDataIndexMap.containsKey(oldIdx)) {
                    ReportJsonUtils.attrsOf(cell).put("_colDataIndex", colDataIndexMap.get(oldIdx));
                }
            }
        }
        return tableNode;
    }

    /**
     * 动态表头多层单元按组隐藏。
     *
     * rowData 中的表头组与各 colData 记录中同一数据集的组按下标对应。
     * 单元命中隐藏规则时，其覆盖的叶子在表头及所有列记录中一并删除，叶子全被删除的组整体移除。
     */
    static void filterHiddenDynamicHeaderGroups(JSONArray tableRowList, JSONObject tableData,
                                                JSONObject docRules, JSONObject columnVisibleRules) {
        // Nothing is done unless docRules has a non-empty visible rule list and both rowData and
        // colData exist.
        JSONArray visible = docRules == null ? null : docRules.getJSONArray("visible");
        if (tableRowList == null || tableData == null || visible == null || visible.isEmpty()) {
            return;
        }
        JSONObject rowData = tableData.getJSONObject("rowData");
        JSONArray colData = tableData.getJSONArray("colData");
        if (rowData == null || colData == null) {
            return;
        }

        // 按列可见规则判定为隐藏的 colData 下标。
        Set<Integer> hiddenColIdx = new HashSet<>(
                ColumnHiddenUtils.getHiddenColDataIndexes(tableRowList, colData, columnVisibleRules, docRules));
        // Only tableRow rows that carry their own visibleRuleIds, and whose ids resolve to at
        // least one rule, are considered.
        for (int r = 0; r < tableRowList.size(); r++) {
            JSONObject row = tableRowList.getJSONObject(r);
            JSONArray rowContent = row == null ? null : row.getJSONArray("content");
            if (row == null || !"tableRow".equals(row.getString("type")) || rowContent == null) {
                continue;
            }
            JSONArray rowRuleIds = ReportJsonUtils.attrsOf(row).getJSONArray("visibleRuleIds");
            if (rowRuleIds == null || rowRuleIds.isEmpty()) {
                continue;
            }
            // The rules are applied in this returned order, and each rule writes its result into
            // states after the rules before it.
            List<JSONObject> rules = HeaderRowHiddenUtils.sortVisibleRulesByPriority(rowRuleIds, docRules);
            if (rules.isEmpty()) {
                continue;
            }
            for (int c = 0; c < rowContent.size(); c++) {
                JSONObject cell = rowContent.getJSONObject(c);
                JSONObject bindData = ReportJsonUtils.attrsOf(cell).getJSONObject("bindData");
                // Only header-area cells are handled; their dataset names the group array in
                // rowData and in each colData record.
                if (bindData == null || !"header".equals(bindData.getString("bindArea"))) {
                    continue;
                }
                String headTable = bindData.getString("dataset");
                Object groupsObj = headTable == null ? null : rowData.get(headTable);
                if (!(groupsObj instanceof JSONArray) || ((JSONArray) groupsObj).isEmpty()) {
                    continue;
                }
                JSONArray groups = (JSONArray) groupsObj;

                // 各列记录中该数据集的组数须与 rowData 一致，否则无法按下标取组成员。
                boolean aligned = true;
                // A single record that is not an object, or whose array for this dataset has a
                // different length, skips this cell for every rule. Example: rowData has 3 groups
                // and one record has 2.
                for (Object rec : colData) {
                    Object ht = rec instanceof JSONObject ? ((JSONObject) rec).get(headTable) : null;
                    if (!(ht instanceof JSONArray) || ((JSONArray) ht).size() != groups.size()) {
                        aligned = false;
                        break;
                    }
                }
                if (!aligned) {
                    continue;
                }

                // 逐组判定并删除隐藏叶子，记录需整体移除的组。
                List<Integer> goneGroups = new ArrayList<>();
                for (int g = 0; g < groups.size(); g++) {
                    Object groupObj = groups.get(g);
                    // A header group with no leaves is left alone.
                    List<Object> leaves = MergeSpanCalculator.collectHeaderLeafItems(groupObj, new ArrayList<>());
                    if (leaves.isEmpty()) {
                        continue;
                    }
                    // recGroups.get(i) is column i's member of group g, so its index lines up with
                    // colData and with hiddenColIdx; the casts hold because the alignment check
                    // passed.
                    List<Object> recGroups = new ArrayList<>();
                    for (Object rec : colData) {
                        Object ht = ((JSONObject) rec).get(headTable);
                        recGroups.add(((JSONArray) ht).get(g));
                    }
                    // 各列该组叶子数都相同才按层判定；否则退化为整组判定。
                    boolean leafAligned = true;
                    for (Object recGroup : recGroups) {
                        // A scalar member has no leaves to match, so the group falls back to one
                        // whole-group decision.
                        if (!(recGroup instanceof JSONObject) && !(recGroup instanceof JSONArray)) {
                            leafAligned = false;
                            break;
                        }
                        if (MergeSpanCalculator.collectHeaderLeafItems(recGroup, new ArrayList<>()).size() != leaves.size()) {
                            leafAligned = false;
                            break;
                        }
                    }
                    // 每叶子的隐藏状态，按规则优先级顺序写入。
                    boolean[] states = new boolean[leafAligned ? leaves.size() : 1];
                    boolean[] changedFlag = new boolean[1];
                    for (JSONObject rule : rules) {
                        // Depth is only looked up when the leaves line up; otherwise 0 forces the
                        // whole-group branch below.
                        int depth = leafAligned ? HeaderRowHiddenUtils.getDynamicHeaderRuleDepth(rule, groupObj) : 0;
                        if (depth <= 0) {
                            // 无有效深度或叶子形状不一致：整组判定一次。
                            // 未隐藏列的对应组成员放入 __rowRuleLeaves，供规则按值判断。
                            JSONArray ruleLeaves = new JSONArray();
                            for (int i = 0; i < recGroups.size(); i++) {
                                if (!hiddenColIdx.contains(i)) {
                                    ruleLeaves.add(recGroups.get(i));
                                }
                            }
                            Object evalData;
                            // The evaluated data holds the group's own fields, or an array group's
                            // elements under "0", "1" and so on, plus the visible columns' members
                            // under __rowRuleLeaves. Example: [x, y] becomes {"0":x, "1":y,
                            // "__rowRuleLeaves":[...]}. When every column is hidden, the bare
                            // group is evaluated.
                            if (!ruleLeaves.isEmpty()) {
                                JSONObject merged = new JSONObject(true);
                                if (groupObj instanceof JSONObject) {
                                    merged.putAll((JSONObject) groupObj);
                                } else if (groupObj instanceof JSONArray) {
                                    JSONArray groupArr = (JSONArray) groupObj;
                                    for (int z = 0; z < groupArr.size(); z++) {
                                        merged.put(String.valueOf(z), groupArr.get(z));
                                    }
                                }
                                merged.put("__rowRuleLeaves", ruleLeaves);
                                evalData = merged;
                            } else {
                                evalData = groupObj;
                            }
                            boolean hidden = HeaderRowHiddenUtils.isDynamicHeaderUnitHidden(rule.getString("ruleId"), evalData, docRules);
                            // The single decision is written over every slot, from 0 to
                            // states.length.
                            HeaderRowHiddenUtils.writeStates(states, 0, states.length, hidden, changedFlag);
                            continue;
                        }
                        // 按深度层单元逐个判定，结果写入该单元覆盖的叶子区段。
                        int offset = 0;
                        // The units at this depth are taken in order, and offset moves forward by
                        // each unit's leaf count, so each unit covers a run of leaf slots.
                        // Example: units with 2, 1 and 3 leaves cover slots [0,2), [2,3) and
                        // [3,6).
                        List<Object[]> units = HeaderRowHiddenUtils.collectHeaderNodesAtDepth(groupObj, depth, new ArrayList<>(), 0, null, -1);
                        for (int uIdx = 0; uIdx < units.size(); uIdx++) {
                            Object unitNode = units.get(uIdx)[0];
                            int leafCount = MergeSpanCalculator.collectHeaderLeafItems(unitNode, new ArrayList<>()).size();
                            // A unit with no leaves still takes one slot, so the offset keeps
                            // advancing.
                            if (leafCount == 0) {
                                leafCount = 1;
                            }
                            JSONArray ruleLeaves = new JSONArray();
                            for (int i = 0; i < recGroups.size(); i++) {
                                if (!hiddenColIdx.contains(i)) {
                                    Object recGroup = recGroups.get(i);
                                    List<Object[]> recUnits = HeaderRowHiddenUtils.collectHeaderNodesAtDepth(recGroup, depth, new ArrayList<>(), 0, null, -1);
                                    // A column adds its counterpart unit only when it has the same
                                    // number of units at this depth; otherwise it adds nothing for
                                    // this unit.
                                    if (recUnits.size() == units.size()) {
                                        Object counterpart = recUnits.get(uIdx) == null ? null : recUnits.get(uIdx)[0];
                                        if (counterpart != null) {
                                            ruleLeaves.add(counterpart);
                                        }
                                    }
                                }
                            }
                            Object evalData;
                            if (!ruleLeaves.isEmpty()) {
                                JSONObject merged = new JSONObject(true);
                                if (unitNode instanceof JSONObject) {
                                    merged.putAll((JSONObject) unitNode);
                                } else if (unitNode instanceof JSONArray) {
                                    JSONArray unitArr = (JSONArray) unitNode;
                                    for (int z = 0; z < unitArr.size(); z++) {
                                        merged.put(String.valueOf(z), unitArr.get(z));
                                    }
                                }
                                merged.put("__rowRuleLeaves", ruleLeaves);
                                evalData = merged;
                            } else {
                                evalData = unitNode;
                            }
                            boolean hidden = HeaderRowHiddenUtils.isDynamicHeaderUnitHidden(rule.getString("ruleId"), evalData, docRules);
                            HeaderRowHiddenUtils.writeStates(states, offset, leafCount, hidden, changedFlag);
                            offset += leafCount;
                        }
                    }
                    // When no rule changed any state, the group and its column members are left
                    // untouched.
                    if (!changedFlag[0]) {
                        continue;
                    }
                    if (!leafAligned) {
                        // 叶子形状不一致无法逐叶删除：按整组判定结果移除。
                        if (states[0]) {
                            goneGroups.add(g);
                        }
                        continue;
                    }
                    // A leaf index outside states counts as visible.
                    IntPredicate isLeafHidden = leafIndex -> leafIndex >= 0 && leafIndex < states.length && states[leafIndex];
                    // Each tree gets a fresh counter starting at 0, so leaf numbering in the
                    // header group and in every column member lines up with the same states. The
                    // group is marked gone if the header tree or any column tree reports it so.
                    boolean groupGone = HeaderRowHiddenUtils.removeHiddenHeaderLeaves(groupObj, isLeafHidden, new int[]{0});
                    for (Object recGroup : recGroups) {
                        if (HeaderRowHiddenUtils.removeHiddenHeaderLeaves(recGroup, isLeafHidden, new int[]{0})) {
                            groupGone = true;
                        }
                    }
                    if (groupGone) {
                        goneGroups.add(g);
                    }
                }
                // 自末尾向前移除整组，避免下标偏移。
                for (int k = goneGroups.size() - 1; k >= 0; k--) {
                    int g = goneGroups.get(k);
                    ReportJsonUtils.splice(groups, g, 1);
                    for (Object rec : colData) {
                        Object ht = rec instanceof JSONObject ? ((JSONObject) rec).get(headTable) : null;
                        // The size guard skips a record whose array no longer reaches index g.
                        if (ht instanceof JSONArray && g < ((JSONArray) ht).size()) {
                            ReportJsonUtils.splice((JSONArray) ht, g, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除按列可见规则隐藏的 colData 记录，并按剩余记录重新计算合并数据。
     */
    static void filterHiddenColDataRecords(JSONArray tableRowList, JSONObject tableData,
                                           JSONObject columnVisibleRules, JSONObject docRules) {
        // Nothing is done without visible rules, a table row list, or a non-empty colData.
        JSONArray visible = docRules == null ? null : docRules.getJSONArray("visible");
        if (tableRowList == null || tableData == null || visible == null || visible.isEmpty()) {
            return;
        }
        JSONArray colData = tableData.getJSONArray("colData");
        if (colData == null || colData.isEmpty()) {
            return;
        }
        // The indexes come from the same column-rule evaluation that
        // filterHiddenDynamicHeaderGroups uses.
        List<Integer> hiddenIdx = ColumnHiddenUtils.getHiddenColDataIndexes(tableRowList, colData, columnVisibleRules, docRules);
        if (hiddenIdx.isEmpty()) {
            return;
        }
        // Set before the removal, since at least one record is about to be removed.
        DealReport.currTableRuleHiddenClone = true;
        // Removes from the end of the index list backward, so with ascending indexes each removal
        // leaves the positions still to be removed unchanged.
        for (int k = hiddenIdx.size() - 1; k >= 0; k--) {
            ReportJsonUtils.splice(colData, hiddenIdx.get(k), 1);
        }
        // When every record was hidden, colData is left empty and no merge data is computed.
        if (colData.isEmpty()) {
            return;
        }
        // 去掉旧的合并数据后按剩余记录重新计算合并。
        JSONArray cleanRecords = new JSONArray();
        // Uses copies without rowspanData and colspanData so that stale span data is not fed into
        // handleCellMerge; the records in colData keep all their other fields.
        for (int i = 0; i < colData.size(); i++) {
            JSONObject rest = new JSONObject(true);
            rest.putAll(colData.getJSONObject(i));
            rest.remove("rowspanData");
            rest.remove("colspanData");
            cleanRecords.add(rest);
        }
        JSONObject cellMergeData = TableMergeUtils.handleCellMerge(cleanRecords);
        JSONArray rsArr = cellMergeData.getJSONArray("rowspanData");
        JSONArray csArr = cellMergeData.getJSONArray("colspanData");
        // Writes the i-th entries of the recomputed arrays back onto record i, relying on
        // handleCellMerge returning one entry per record in the same order.
        for (int i = 0; i < colData.size(); i++) {
            colData.getJSONObject(i).put("colspanData", rsArr.get(i));
            colData.getJSONObject(i).put("rowspanData", csArr.get(i));
        }
    }

    /**
     * 动态表头填充
     * @param rowList 表格行
     * @param headTable 动态表头数据集
     * @param datas 表格数据源
     * @param colNum 透传给单元格替换的列参数
     * @param headerLevelPath 多层表头的嵌套数据集路径，长度大于 1 时按该路径下的叶子分组
     */
    public static JSONArray dealDynamicHead(JSONArray rowList, String headTable, JSONObject datas, int colNum, JSONArray headerLevelPath) {
        // Collects the expanded template rows; cells are filled in the second loop below.
        JSONArray result = new JSONArray();
        JSONArray colData = datas == null ? null : datas.getJSONArray("colData");
        // Without colData, the template rows are kept once and go straight to filling.
        if(colData == null || colData.isEmpty()){
            result.addAll(rowList);
        } else {
            // Three expansion modes. A level path longer than one clones the rows once per leaf of
            // the widest record. Otherwise, several template rows are cloned per item of the first
            // record's data. A single template row is cloned per item of the first record's
            // headTable array.
            boolean isColTableMultiLevel = headerLevelPath != null && headerLevelPath.size() > 1;
            boolean isMultiLevel = isColTableMultiLevel || rowList.size() > 1;
            if (isColTableMultiLevel) {
                // 按各列记录在层级路径下的最大叶子数复制表头行组
                String l0Key = headerLevelPath.getString(0);
                // Example: path [a, b], where record 1 has a:[{b:[x, y]}, {b:[z]}] (3 leaves) and
                // record 2 has 2 leaves, so maxLeaf is 3 and three copies are made.
                int maxLeaf = 0;
                for (int d = 0; d < colData.size(); d++) {
                    JSONObject oneData = colData.getJSONObject(d);
                    Object l0Raw = oneData == null ? null : oneData.get(l0Key);
                    JSONArray l0Items = l0Raw instanceof JSONArray ? (JSONArray) l0Raw : new JSONArray();
                    int leaves = countPathLeaves(l0Items, headerLevelPath, 0);
                    if (leaves > maxLeaf) {
                        maxLeaf = leaves;
                    }
                }
                // At least one copy is made, even when no record has leaves.
                int cloneCount = Math.max(maxLeaf, 1);
                for (int j = 0; j < cloneCount; j++) {
                    JSONArray cloneRowList = ReportJsonUtils.deepClone(rowList);
                    // Every copy after the first has its rows flagged isRepeatClone in their
                    // attrs.
                    if (j != 0) {
                        for (int r = 0; r < cloneRowList.size(); r++) {
                            ReportJsonUtils.attrsOf(cloneRowList.getJSONObject(r)).put("isRepeatClone", true);
                        }
                    }
                    result.addAll(cloneRowList);
                }
            } else if (isMultiLevel) {
                // The dataset bound to the first cell of the last template row is preferred as the
                // source of the clone count, falling back to headTable when a record lacks that
                // field.
                JSONObject lastRow = rowList.isEmpty() ? null : rowList.getJSONObject(rowList.size() - 1);
                String lastHeadTable = null;
                JSONArray lrContent = lastRow == null ? null : lastRow.getJSONArray("content");
                if (lrContent != null && !lrContent.isEmpty() && lrContent.get(0) instanceof JSONObject) {
                    JSONObject c0Bind = ReportJsonUtils.attrsOf((JSONObject) lrContent.get(0)).getJSONObject("bindData");
                    lastHeadTable = c0Bind == null ? null : c0Bind.getString("dataset");
                }
                for(int i = 0; i < colData.size(); i++) {
                    JSONObject oneData = colData.getJSONObject(i);
                    Object dataRaw = oneData == null ? null
                            : oneData.get(lastHeadTable) != null ? oneData.get(lastHeadTable) : oneData.get(headTable);
                    // Only the first record decides how many copies are made; later records do not
                    // change the count.
                    if (i == 0 && dataRaw instanceof JSONArray) {
                        JSONArray data = (JSONArray) dataRaw;
                        for (int j = 0; j < data.size(); j++) {
                            JSONArray cloneRowList = ReportJsonUtils.deepClone(rowList);
                            if (j != 0) {
                                for (int r = 0; r < cloneRowList.size(); r++) {
                                    ReportJsonUtils.attrsOf(cloneRowList.getJSONObject(r)).put("isRepeatClone", true);
                                }
                            }
                            result.addAll(cloneRowList);
                        }
                    }
                }
            } else {
                for(int i = 0; i < colData.size(); i++) {
                    JSONObject oneData = colData.getJSONObject(i);
                    if(oneData != null && oneData.containsKey(headTable)){
                        Object dataRaw = oneData.get(headTable);
                        if (i == 0 && dataRaw instanceof JSONArray) {
                            JSONArray data = (JSONArray) dataRaw;
                            for (int j = 0; j < data.size(); j++) {
                                JSONArray cloneRowList = ReportJsonUtils.deepClone(rowList);
                                if (j != 0) {
                                    for (int r = 0; r < cloneRowList.size(); r++) {
                                        ReportJsonUtils.attrsOf(cloneRowList.getJSONObject(r)).put("isRepeatClone", true);
                                    }
                                }
                                result.addAll(cloneRowList);
                            }
                        }
                    }
                }
                // When the first record has no headTable array, the template rows are kept once.
                if(result.isEmpty()){
                    result.addAll(rowList);
                }
            }
        }
        // Each output row gets its own deep copy of the data source, narrowed to its group, before
        // its cells are replaced.
        JSONArray newResult = new JSONArray();
        int num = rowList.size();
        for(int rowIndex = 0; rowIndex < result.size(); rowIndex++){
            JSONObject row = result.getJSONObject(rowIndex);
            JSONObject newRow = ReportJsonUtils.deepClone(row);
            JSONArray cols = new JSONArray();
            int spliceIndex = -1;
            // Groups rows by template size. Example: 2 template rows and rowIndex 5 give group 2,
            // the third copy.
            int groupNum = num > 0 ? rowIndex / num : 0;
            JSONObject newData = ReportJsonUtils.deepClone(datas);
            boolean isColTableMulti = headerLevelPath != null && headerLevelPath.size() > 1;
            JSONArray ndColData = newData == null ? null : newData.getJSONArray("colData");
            if (ndColData != null && !ndColData.isEmpty()) {
                // Same condition as isColTableMultiLevel above, so the narrowing follows the same
                // path-based grouping used to clone.
                if (isColTableMulti) {
                    // 按当前组号取路径下的叶子，再沿路径逐层包装回嵌套结构
                    for (int index = 0; index < ndColData.size(); index++) {
                        JSONObject item = ndColData.getJSONObject(index);
                        Object l0Raw = item == null ? null : item.get(headTable);
                        if (l0Raw instanceof JSONArray) {
                            // Picks this group's leaf, or else the first leaf, or else an empty
                            // object, then wraps it back up the path. Example: path [a, b, c] and
                            // leaf L give {c:[L]}, then {b:[{c:[L]}]}, which is stored as
                            // [{b:[{c:[L]}]}].
                            JSONArray leaves = collectNestedLeaves((JSONArray) l0Raw, headerLevelPath, 0);
                            Object leaf = groupNum < leaves.size() ? leaves.get(groupNum)
                                    : !leaves.isEmpty() ? leaves.get(0) : new JSONObject(true);
                            Object rebuilt = leaf;
                            for (int d = headerLevelPath.size() - 1; d >= 1; d--) {
                                JSONObject wrap = new JSONObject(true);
                                JSONArray wrapArr = new JSONArray();
                                wrapArr.add(rebuilt);
                                wrap.put(headerLevelPath.getString(d), wrapArr);
                                rebuilt = wrap;
                            }
                            JSONArray rebuiltArr = new JSONArray();
                            rebuiltArr.add(rebuilt);
                            item.put(headTable, rebuiltArr);
                        }
                    }
                } else {
                    for (int index = 0; index < ndColData.size(); index++) {
                        Object item = ndColData.get(index);
                        // Only records with a truthy headTable value are narrowed; the group's
                        // element is read from the original datas, deep-cloned, and becomes null
                        // when the record has fewer items than groupNum.
                        if (item instanceof JSONObject && ReportJsonUtils.isTruthy(((JSONObject) item).get(headTable))) {
                            JSONArray srcColData = datas.getJSONArray("colData");
                            Object srcItem = srcColData != null && index < srcColData.size()
                                    && srcColData.get(index) instanceof JSONObject
                                    ? ((JSONObject) srcColData.get(index)).get(headTable) : null;
                            Object groupVal = null;
                            if (srcItem instanceof JSONArray && groupNum < ((JSONArray) srcItem).size()) {
                                groupVal = ((JSONArray) srcItem).get(groupNum);
                            }
                            ((JSONObject) item).put(headTable, ReportJsonUtils.deepClone(groupVal));
                        }
                    }
                }
            }
            if (newData != null && newData.get("rowData") instanceof JSONObject) {
                JSONObject ndRowData = newData.getJSONObject("rowData");
                // rowData's headTable value is narrowed to the same group, read from the original
                // datas.
                if (ReportJsonUtils.isTruthy(ndRowData.get(headTable))) {
                    Object rowL0Arr = datas.getJSONObject("rowData").get(headTable);
                    Object[] chain = null;
                    if (isColTableMulti) {
                        List<Object[]> chains = new ArrayList<>();
                        // Each chain holds the ancestor items along the path in chain[0] and the
                        // leaf in chain[1], one chain per leaf, so the leaf index matches the
                        // group number.
                        HeaderLeafChainUtils.collectRowHeaderChains(rowL0Arr, headerLevelPath, 0, new ArrayList<>(), new ArrayList<>(), chains);
                        chain = groupNum >= 0 && groupNum < chains.size() ? chains.get(groupNum) : null;
                    }
                    if (chain != null) {
                        @SuppressWarnings("unchecked")
                        List<Object> ancestors = (List<Object>) chain[0];
                        Object rebuiltRow = chain[1];
                        // Unlike the colData rebuild, each wrapper here copies the ancestor item's
                        // own fields before nesting the child under the path key.
                        for (int d = headerLevelPath.size() - 1; d >= 1; d--) {
                            JSONObject wrap = new JSONObject(true);
                            Object anc = d - 1 < ancestors.size() ? ancestors.get(d - 1) : null;
                            if (anc instanceof JSONObject) {
                                wrap.putAll((JSONObject) anc);
                            }
                            JSONArray wrapArr = new JSONArray();
                            wrapArr.add(rebuiltRow);
                            wrap.put(headerLevelPath.getString(d), wrapArr);
                            rebuiltRow = wrap;
                        }
                        // 将非锚点分组表头的 span 归零
                        HeaderLeafChainUtils.zeroNonAnchorGroupHeaderSpans(rebuiltRow, chain, headerLevelPath, rowList);
                        ndRowData.put(headTable, ReportJsonUtils.deepClone(rebuiltRow));
                    } else {
                        // Without a chain, the plain group element is used, or null when groupNum
                        // is past the end.
                        ndRowData.put(headTable, ReportJsonUtils.deepClone(
                                rowL0Arr instanceof JSONArray && groupNum < ((JSONArray) rowL0Arr).size() ? ((JSONArray) rowL0Arr).get(groupNum) : null));
                    }
                }
            }
            // 每行只处理第一个动态单元格，其余单元格按 rowData 替换；带 isRepeatClone 标记的单元格跳过
            JSONArray newRowContent = newRow.getJSONArray("content");
            if (newRowContent != null) {
                // The row's content is replaced by cols, so cells never handed to dealColTableCell
                // are not carried over from the template: cells flagged isRepeatClone, and dynamic
                // cells after the first one. The first dynamic cell gets the whole narrowed data
                // and colNum; other cells get only rowData.
                for (int cellIndex = 0; cellIndex < newRowContent.size(); cellIndex++) {
                    Object cellObj = newRowContent.get(cellIndex);
                    if (cellObj instanceof JSONObject) {
                        // Each cell is deep-cloned before replacement.
                        JSONObject curCell = ReportJsonUtils.deepClone((JSONObject) cellObj);
                        JSONObject curAttrs = ReportJsonUtils.attrsOf(curCell);
                        if (!ReportJsonUtils.isTruthy(curAttrs.get("isRepeatClone"))) {
                            JSONObject curBind = curAttrs.getJSONObject("bindData");
                            if (curBind != null && ReportJsonUtils.isTruthy(curBind.get("dynamicCell"))) {
                                if(spliceIndex == -1){
                                    spliceIndex = cellIndex;
                                    JSONObject ndRowData = newData == null ? null : newData.getJSONObject("rowData");
                                    JSONObject mergedRuleData = new JSONObject(true);
                                    // __rowDataCtx passes this group's row-header slice to the
                                    // rule evaluation of the dynamic cell.
                                    mergedRuleData.put("__rowDataCtx", ndRowData == null ? null : ndRowData.get(headTable));
                                    TableCellReplacer.dealColTableCell(curCell, newData, cols, colNum, rowIndex, true, mergedRuleData);
                                }
                            } else {
                                JSONObject ndRowData = newData == null ? null : newData.getJSONObject("rowData");
                                TableCellReplacer.dealColTableCell(curCell, ndRowData, cols, null, null, true, null);
                            }
                        }
                    }
                }
            }
            newRow.put("content", cols);
            newResult.add(newRow);
        }
        return newResult;
    }

    /**
     * Walks the level path and returns the items at its last level in document order. Items that
     * are not objects, or lack the next key, contribute nothing. Example: path [a, b] with [{b:[x,
     * y]}, {b:[z]}] gives [x, y, z].
     */
    static JSONArray collectNestedLeaves(JSONArray items, JSONArray headerLevelPath, int depth) {
        JSONArray leaves = new JSONArray();
        if (items == null) {
            return leaves;
        }
        if (depth >= headerLevelPath.size() - 1) {
            leaves.addAll(items);
            return leaves;
        }
        String nextKey = headerLevelPath.getString(depth + 1);
        for (int i = 0; i < items.size(); i++) {
            Object it = items.get(i);
            Object sub = it instanceof JSONObject ? ((JSONObject) it).get(nextKey) : null;
            if (sub instanceof JSONArray) {
                leaves.addAll(collectNestedLeaves((JSONArray) sub, headerLevelPath, depth + 1));
            }
        }
        return leaves;
    }

    /**
     * Counts leaves by the same walk as collectNestedLeaves, so the count equals the size of the
     * list that method returns for the same input.
     */
    static int countPathLeaves(JSONArray items, JSONArray headerLevelPath, int depth) {
        if (items == null) {
            return 0;
        }
        if (depth >= headerLevelPath.size() - 1) {
            return items.size();
        }
        String nextKey = headerLevelPath.getString(depth + 1);
        int leaves = 0;
        for (int i = 0; i < items.size(); i++) {
            Object it = items.get(i);
            Object sub = it instanceof JSONObject ? ((JSONObject) it).get(nextKey) : null;
            if (sub instanceof JSONArray) {
                leaves += countPathLeaves((JSONArray) sub, headerLevelPath, depth + 1);
            }
        }
        return leaves;
    }

    /**
     * Replaces colwidth with num copies of its first width, or num nulls when there is none; num 0
     * leaves an empty array. Example: [120, 80] with num 3 gives [120, 120, 120].
     */
    static void fillColwidthCopies(JSONObject attrs, int num) {
        JSONArray cw = attrs.getJSONArray("colwidth");
        Object firstCw = cw != null && !cw.isEmpty() ? cw.get(0) : null;
        JSONArray newCw = new JSONArray();
        for (int z = 0; z < num; z++) {
            newCw.add(firstCw);
        }
        attrs.put("colwidth", newCw);
    }
}
