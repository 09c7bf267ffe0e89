/*
 * Expands flow-repeat table rows: for each table key it spreads that key's data items across the
 * bound cell slots of the template rows and builds output rows band by band. Each output band
 * holds one copy of every template row. An item either fits in the current band, exactly finishes
 * it, or overflows and starts a new one. buildFlowRepeatOtherCells fills the remaining original
 * cells of a closed band, and processDataItem gives each item its slot span. The finished rows
 * replace the template rows in resultContent. The static DealReport.incrementalReplace is cleared
 * while a table is processed and restored afterwards. fillRepeatEmptyContent separately builds
 * blank copies of a node list.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程重复表节点替换逻辑。
 */
final class FlowRepeatReplacer {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowRepeatReplacer.class);

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private FlowRepeatReplacer() {
    }

    /**
     * 流程重复表节点替换
     *
     * @param tableFlowRepeatList tableFlowRepeatList
     * @param pContent pContent
     * @param dataObj dataObj
     * @param toEmptyFlag toEmptyFlag
     * @param result result
     * @param resultContent resultContent
     */
    static void processFlowRepeats(JSONObject tableFlowRepeatList, JSONArray pContent, JSONObject dataObj, boolean toEmptyFlag, JSONObject result, JSONArray resultContent) {
        // Each value is an array of entries that carry a template "rowItem" and its
        // "currResultRowIndex" position in resultContent.
        for (String tableName : tableFlowRepeatList.keySet()) {
            JSONArray allRows = tableFlowRepeatList.getJSONArray(tableName);
            // Number of template rows; used at the end as the count of resultContent rows replaced
            // by the generated rows.
            int length = allRows.size();
            JSONArray colInfo = new JSONArray();
            JSONArray colwidthInfo = new JSONArray();
            JSONObject flowRepeatBind = null;
            // With an empty entry list, firstEntry and firstRowContent stay null, the column scan
            // is skipped, and colInfo stays empty.
            JSONObject firstEntry = allRows.isEmpty() ? null : allRows.getJSONObject(0);
            JSONArray firstRowContent = firstEntry == null ? null
                : firstEntry.getJSONObject("rowItem").getJSONArray("content");
            // colInfo gets one slot per bound cell of the first row, holding its colspan or 1.
            // colwidthInfo gets every cell's colwidth entries, or a single 10 when a cell has
            // none, so it is indexed by grid column. Example: bound A (colspan 2, colwidth
            // [100,50]) plus unbound B gives colInfo [2] and colwidthInfo [100,50,10].
            for (int c = 0; firstRowContent != null && c < firstRowContent.size(); c++) {
                JSONObject cur = firstRowContent.getJSONObject(c);
                JSONObject fb = ReportJsonUtils.attrsOf(cur).getJSONObject("flowRepeatBind");
                if (fb != null && Boolean.TRUE.equals(fb.getBoolean("isBindData"))) {
                    colInfo.add(ReportJsonUtils.attrsOf(cur).get("colspan") == null ? 1
                        : ReportJsonUtils.attrsOf(cur).get("colspan"));
                    // Only the first bound cell's flowRepeatBind supplies the auto-fill flag and
                    // merge rule.
                    if (flowRepeatBind == null) {
                        flowRepeatBind = fb;
                    }
                }
                JSONArray curColwidth = ReportJsonUtils.attrsOf(cur).getJSONArray("colwidth");
                if (curColwidth != null) {
                    colwidthInfo.addAll(curColwidth);
                } else {
                    colwidthInfo.add(10);
                }
            }
            // Data counts as missing only when dataObj is null or lacks the key; a present value
            // that is not an array becomes an empty array and is not treated as missing.
            boolean repeatDataMissing = (dataObj == null || !dataObj.containsKey(tableName));
            Object repeatDataRaw = repeatDataMissing ? null : dataObj.get(tableName);
            JSONArray repeatData = (repeatDataRaw instanceof JSONArray) ? (JSONArray) repeatDataRaw
                : new JSONArray();
            // In incremental mode a table with no data is left untouched, unless toEmptyFlag asks
            // for it to be blanked.
            if (repeatDataMissing && DealReport.incrementalReplace && !toEmptyFlag) {
                continue;
            }
            // The flag is saved and cleared so the calls below see it as false; it is restored
            // after this table's rows are spliced in.
            boolean incrementalReplaceFlag = DealReport.incrementalReplace;
            DealReport.incrementalReplace = false;
            // Holds one slot span per data item, in the same order as repeatData.
            List<Integer> dataMergeCols = new ArrayList<>();
            // With auto-fill and an empty merge rule, an item count that is smaller than the first
            // pContent row's cell count and divides it evenly gives every item an equal share.
            // Example: 6 cells and 3 items give span 2 each. Any other count falls back to
            // per-item rule evaluation.
            if (flowRepeatBind != null && Boolean.TRUE.equals(flowRepeatBind.getBoolean("isAutoFill"))
                && "".equals(flowRepeatBind.getString("mergeColRule"))) {
                int rowLength = pContent.getJSONObject(0).getJSONArray("content").size();
                if (repeatData.size() < rowLength && repeatData.size() > 0 && rowLength % repeatData.size() == 0) {
                    int mergeSpan = rowLength / repeatData.size();
                    for (int x = 0; x < repeatData.size(); x++) {
                        dataMergeCols.add(mergeSpan);
                    }
                } else {
                    for (Object oneData : repeatData) {
                        dataMergeCols.add(processDataItem(oneData, colInfo, flowRepeatBind));
                    }
                }
            } else {
                for (Object oneData : repeatData) {
                    dataMergeCols.add(processDataItem(oneData, colInfo, flowRepeatBind));
                }
            }
            // newRows collects finished rows. curRows holds the rows of the band being built,
            // keyed by template row index; LinkedHashMap keeps that order. colIndex counts the
            // colInfo slots already used in the band, and curRowIndex counts the bands closed so
            // far.
            JSONArray newRows = new JSONArray();
            Map<Integer, JSONObject> curRows = new LinkedHashMap<>();
            int colIndex = 0;
            int curRowIndex = 0;
            List<Integer> repeatCellIndexList = new ArrayList<>();
            if (!repeatData.isEmpty()) {
                // For each template row, records the index of its first bound cell, or -1 when it
                // has none.
                for (int j = 0; j < allRows.size(); j++) {
                    JSONObject rowItem = allRows.getJSONObject(j).getJSONObject("rowItem");
                    int repeatCell = -1;
                    JSONArray ric = rowItem.getJSONArray("content");
                    for (int c = 0; ric != null && c < ric.size(); c++) {
                        JSONObject fb = ReportJsonUtils.attrsOf(ric.getJSONObject(c)).getJSONObject("flowRepeatBind");
                        if (fb != null && Boolean.TRUE.equals(fb.getBoolean("isBindData"))) {
                            repeatCell = c;
                            break;
                        }
                    }
                    repeatCellIndexList.add(repeatCell);
                }
                for (int dataIndex = 0; dataIndex < repeatData.size(); dataIndex++) {
                    Object oneData = repeatData.get(dataIndex);
                    // otherData copies the item's keys with every value set to "", so bound cells
                    // after the last filled slot are blanked. A non-object item gives an empty
                    // object.
                    JSONObject otherData = new JSONObject(true);
                    if (oneData instanceof JSONObject) {
                        otherData.putAll((JSONObject) oneData);
                        for (String dataKey : otherData.keySet()) {
                            otherData.put(dataKey, "");
                        }
                    }
                    // Three cases: the item overflows the remaining slots, it exactly fills the
                    // band, or it leaves room for more.
                    int ruleSpan = dataMergeCols.get(dataIndex);
                    boolean isLastData = dataIndex == repeatData.size() - 1;
                    if (colIndex + ruleSpan > colInfo.size()) {
                        // Overflow case: the item starts a new band at slot 0. Its width is the
                        // sum of the first ruleSpan colInfo entries, and its widths are the first
                        // colspanNum colwidthInfo entries. Example: colInfo [1,1,1], colIndex 2,
                        // ruleSpan 2 gives 4 > 3 and colspanNum 2.
                        int acc = 0;
                        for (int x = 0; x < Math.min(ruleSpan, colInfo.size()); x++) {
                            acc += colInfo.getIntValue(x);
                        }
                        int colspanNum = acc;
                        JSONArray colwidthValue = new JSONArray();
                        for (int x = 0; x < Math.min(colspanNum, colwidthInfo.size()); x++) {
                            colwidthValue.add(colwidthInfo.get(x));
                        }
                        // Closes the pending band: each accumulated row gets its cells merged with
                        // the template row's remaining original cells.
                        for (int j = 0; j < allRows.size(); j++) {
                            JSONObject rowItem = allRows.getJSONObject(j).getJSONObject("rowItem");
                            // Rows already flagged isRepeatClone are skipped here and in every
                            // later pass, so only original template rows are expanded.
                            if (!ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(rowItem).get("isRepeatClone"))) {
                                JSONObject tempRow = ReportJsonUtils.deepClone(rowItem);
                                int rci = repeatCellIndexList.get(j);
                                JSONObject curRowEntry = curRows.get(j);
                                if (curRowEntry != null) {
                                    curRowEntry.put("content",
                                        ReportJsonUtils.deepClone(buildFlowRepeatOtherCells(tempRow, rci, colIndex, curRows, j,
                                        otherData, newRows, curRowIndex, allRows.size())));
                                }
                            }
                        }
                        newRows.addAll(curRows.values());
                        curRowIndex++;
                        curRows.clear();
                        // Opens the new band. Each template row gets a fresh clone with a new id,
                        // flagged isRepeatClone, whose only content is the bound cell filled with
                        // this item.
                        for (int j = 0; j < allRows.size(); j++) {
                            JSONObject rowItem = allRows.getJSONObject(j).getJSONObject("rowItem");
                            if (!ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(rowItem).get("isRepeatClone"))) {
                                JSONObject tempRow = ReportJsonUtils.deepClone(rowItem);
                                int rci = repeatCellIndexList.get(j);
                                ReportJsonUtils.attrsOf(tempRow).put("id", WordEditorSupport.getUUid());
                                ReportJsonUtils.attrsOf(tempRow).put("isRepeatClone", true);
                                JSONArray trc = tempRow.getJSONArray("content");
                                // A row without a bound cell (index -1) or with an out-of-range
                                // index gets an empty cell object instead.
                                Object replacedCellObj = rci >= 0 && rci < trc.size()
                                    ? TableCellDataReplacer.replaceCellData(ReportJsonUtils.deepClone((JSONObject) trc.get(rci)), oneData)
                                    : new JSONObject(true);
                                tempRow.put("content", new JSONArray());
                                tempRow.getJSONArray("content").add(replacedCellObj);
                                if (replacedCellObj instanceof JSONObject) {
                                    JSONObject cloneRepeatCell = (JSONObject) replacedCellObj;
                                    ReportJsonUtils.attrsOf(cloneRepeatCell).put("id", WordEditorSupport.getUUid());
                                    ReportJsonUtils.attrsOf(cloneRepeatCell).put("colspan", colspanNum);
                                    ReportJsonUtils.attrsOf(cloneRepeatCell).put("colwidth", ReportJsonUtils.deepClone(colwidthValue));
                                }
                                curRows.put(j, tempRow);
                            }
                        }
                        // The new band already holds this item, so the slot count restarts at its
                        // span.
                        colIndex = ruleSpan;
                        // If this was the last item, the new band is closed at once with the
                        // remaining cells blanked.
                        if (isLastData) {
                            for (int j = 0; j < allRows.size(); j++) {
                                JSONObject rowItem = allRows.getJSONObject(j).getJSONObject("rowItem");
                                if (!ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(rowItem).get("isRepeatClone"))) {
                                    JSONObject tempRow = ReportJsonUtils.deepClone(rowItem);
                                    int rci = repeatCellIndexList.get(j);
                                    JSONObject curRowEntry = curRows.get(j);
                                    if (curRowEntry != null) {
                                        curRowEntry.put("content", ReportJsonUtils.deepClone(
                                            buildFlowRepeatOtherCells(tempRow, rci, colIndex, curRows, j, otherData, newRows, curRowIndex, allRows.size())));
                                    }
                                }
                            }
                            newRows.addAll(curRows.values());
                            curRows.clear();
                        }
                    } else if (colIndex + ruleSpan == colInfo.size()) {
                        // Exact-fit case: the width is the sum of the slots from colIndex to the
                        // end of colInfo.
                        int acc = 0;
                        for (int x = colIndex; x < colInfo.size(); x++) {
                            acc += colInfo.getIntValue(x);
                        }
                        int colspanNum = acc;
                        JSONArray colwidthValue = new JSONArray();
                        for (int x = colIndex; x < Math.min(colIndex + colspanNum, colwidthInfo.size()); x++) {
                            colwidthValue.add(colwidthInfo.get(x));
                        }
                        // Advanced before building the other cells, so buildFlowRepeatOtherCells
                        // skips the original cells covered by the whole band.
                        colIndex += ruleSpan;
                        for (int j = 0; j < allRows.size(); j++) {
                            JSONObject rowItem = allRows.getJSONObject(j).getJSONObject("rowItem");
                            if (!ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(rowItem).get("isRepeatClone"))) {
                                JSONObject tempRow = ReportJsonUtils.deepClone(rowItem);
                                int rci = repeatCellIndexList.get(j);
                                JSONArray trc = tempRow.getJSONArray("content");
                                Object replacedCellObj = rci >= 0 && rci < trc.size()
                                    ? TableCellDataReplacer.replaceCellData(ReportJsonUtils.deepClone((JSONObject) trc.get(rci)), oneData)
                                    : new JSONObject(true);
                                if (replacedCellObj instanceof JSONObject) {
                                    JSONObject cloneRepeatCell = (JSONObject) replacedCellObj;
                                    ReportJsonUtils.attrsOf(cloneRepeatCell).put("id", WordEditorSupport.getUUid());
                                    ReportJsonUtils.attrsOf(cloneRepeatCell).put("colspan", colspanNum);
                                    ReportJsonUtils.attrsOf(cloneRepeatCell).put("colwidth", ReportJsonUtils.deepClone(colwidthValue));
                                }
                                // The first item of a band creates the row. Rows of band 0 get
                                // isRepeatClone false, and rows of later bands get true.
                                if (!curRows.containsKey(j)) {
                                    ReportJsonUtils.attrsOf(tempRow).put("id", WordEditorSupport.getUUid());
                                    ReportJsonUtils.attrsOf(tempRow).put("isRepeatClone", curRowIndex != 0);
                                    // A clone is stored because tempRow keeps its original
                                    // content, which buildFlowRepeatOtherCells reads below.
                                    curRows.put(j, ReportJsonUtils.deepClone(tempRow));
                                    curRows.get(j).put("content", new JSONArray());
                                }
                                curRows.get(j).getJSONArray("content").add(replacedCellObj);
                                JSONObject curRowEntry = curRows.get(j);
                                if (curRowEntry != null) {
                                    curRowEntry.put("content",
                                        ReportJsonUtils.deepClone(buildFlowRepeatOtherCells(tempRow, rci, colIndex, curRows, j,
                                        otherData, newRows, curRowIndex, allRows.size())));
                                }
                            }
                        }
                        newRows.addAll(curRows.values());
                        // The band counter is not advanced after the last item, since no band
                        // follows.
                        if (!isLastData) {
                            curRowIndex++;
                        }
                        curRows.clear();
                        colIndex = 0;
                    } else {
                        // Partial case: the width sums the slots from colIndex through colIndex +
                        // ruleSpan - 1.
                        int acc = 0;
                        for (int x = colIndex; x < Math.min(colIndex + ruleSpan, colInfo.size()); x++) {
                            acc += colInfo.getIntValue(x);
                        }
                        int colspanNum = acc;
                        JSONArray colwidthValue = new JSONArray();
                        for (int x = colIndex; x < Math.min(colIndex + colspanNum, colwidthInfo.size()); x++) {
                            colwidthValue.add(colwidthInfo.get(x));
                        }
                        for (int j = 0; j < allRows.size(); j++) {
                            JSONObject rowItem = allRows.getJSONObject(j).getJSONObject("rowItem");
                            if (!ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(rowItem).get("isRepeatClone"))) {
                                JSONObject tempRow = ReportJsonUtils.deepClone(rowItem);
                                int rci = repeatCellIndexList.get(j);
                                JSONArray trc = tempRow.getJSONArray("content");
                                Object replacedCellObj = rci >= 0 && rci < trc.size()
                                    ? TableCellDataReplacer.replaceCellData(ReportJsonUtils.deepClone((JSONObject) trc.get(rci)), oneData)
                                    : new JSONObject(true);
                                if (replacedCellObj instanceof JSONObject) {
                                    JSONObject cloneRepeatCell = (JSONObject) replacedCellObj;
                                    ReportJsonUtils.attrsOf(cloneRepeatCell).put("id", WordEditorSupport.getUUid());
                                    ReportJsonUtils.attrsOf(cloneRepeatCell).put("colspan", colspanNum);
                                    ReportJsonUtils.attrsOf(cloneRepeatCell).put("colwidth", ReportJsonUtils.deepClone(colwidthValue));
                                }
                                if (!curRows.containsKey(j)) {
                                    ReportJsonUtils.attrsOf(tempRow).put("id", WordEditorSupport.getUUid());
                                    ReportJsonUtils.attrsOf(tempRow).put("isRepeatClone", curRowIndex != 0);
                                    // tempRow itself is stored, so clearing its content on the
                                    // next line also clears the map entry.
                                    curRows.put(j, tempRow);
                                    tempRow.put("content", new JSONArray());
                                }
                                curRows.get(j).getJSONArray("content").add(replacedCellObj);
                            }
                        }
                        colIndex += ruleSpan;
                        // After the last item a partial band is closed; bound cells beyond the
                        // filled slots are blanked with otherData.
                        if (isLastData) {
                            for (int j = 0; j < allRows.size(); j++) {
                                JSONObject rowItem = allRows.getJSONObject(j).getJSONObject("rowItem");
                                if (!ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(rowItem).get("isRepeatClone"))) {
                                    JSONObject tempRow = ReportJsonUtils.deepClone(rowItem);
                                    int rci = repeatCellIndexList.get(j);
                                    JSONObject curRowEntry = curRows.get(j);
                                    if (curRowEntry != null) {
                                        curRowEntry.put("content", ReportJsonUtils.deepClone(
                                            buildFlowRepeatOtherCells(tempRow, rci, colIndex, curRows, j, otherData, newRows, curRowIndex, allRows.size())));
                                    }
                                }
                            }
                            newRows.addAll(curRows.values());
                            curRows.clear();
                        }
                    }
                }
            } else {
                // With no data there is one output row per template row, and every cell gets a new
                // id and is replaced with "" data.
                for (int j = 0; j < allRows.size(); j++) {
                    JSONObject rowItem = allRows.getJSONObject(j).getJSONObject("rowItem");
                    if (!ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(rowItem).get("isRepeatClone"))) {
                        JSONObject tempRow = ReportJsonUtils.deepClone(rowItem);
                        JSONArray cloneCells = new JSONArray();
                        JSONArray trc = tempRow.getJSONArray("content");
                        for (int c = 0; trc != null && c < trc.size(); c++) {
                            JSONObject cell = trc.getJSONObject(c);
                            ReportJsonUtils.attrsOf(cell).put("id", WordEditorSupport.getUUid());
                            Object newCell = TableCellDataReplacer.replaceCellData(ReportJsonUtils.deepClone(cell), "");
                            cloneCells.add(newCell);
                        }
                        if (!curRows.containsKey(j)) {
                            ReportJsonUtils.attrsOf(tempRow).put("id", WordEditorSupport.getUUid());
                            curRows.put(j, tempRow);
                            tempRow.put("content", new JSONArray());
                        }
                        curRows.get(j).getJSONArray("content").addAll(cloneCells);
                    }
                }
                newRows.addAll(curRows.values());
                curRows.clear();
            }
            // When bands were closed, the first template row is passed to dealCellRowspan with
            // curRowIndex * template rows + 1. Example: 3 template rows and 2 closed bands give 7.
            if (curRowIndex > 0 && firstEntry != null) {
                TableCoordinateUtils.dealCellRowspan(firstEntry.getJSONObject("rowItem"),
                    result, new JSONArray(), curRowIndex * allRows.size() + 1);
            }
            // The generated rows replace length rows, starting where the first template row sits
            // in resultContent; if no index matches, resultContent is left unchanged.
            for (int resultIndex = 0; resultIndex < resultContent.size(); resultIndex++) {
                if (firstEntry != null && resultIndex == firstEntry.getIntValue("currResultRowIndex")) {
                    ReportJsonUtils.spliceReplace(resultContent, resultIndex, length, newRows);
                    break;
                }
            }
            DealReport.incrementalReplace = incrementalReplaceFlag;
        }
    }

    /**
     * fillRepeatEmptyContent
     *
     * @param pContent pContent
     * @param jsonData jsonData
     * @return JSONArray
     */
    static JSONArray fillRepeatEmptyContent(JSONArray pContent, Object jsonData) {
        // Builds blank copies of pContent nodes. Repeat areas and tables are filled with "" data,
        // rule-hidden nodes are dropped, and paragraph or heading children are blanked or removed.
        JSONArray fillNodes = new JSONArray();
        for (int i = 0; i < pContent.size(); i++) {
            JSONObject item = ReportJsonUtils.deepClone(pContent.getJSONObject(i));
            // A null clone is skipped.
            if (item == null) {
                continue;
            }
            String itemType = item.getString("type");
            if ("repeatarea".equals(itemType)) {
                // When the repeat-area replacement returns null, the unfilled clone is kept.
                JSONObject rep = RepeatDataReplacer.dealRepeatData(item, "");
                if (rep != null) {
                    item = rep;
                }
            }
            if ("table".equals(item.getString("type"))) {
                // Table rules are evaluated against an empty data object, and a hidden table is
                // left out.
                JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(item, new JSONObject(true), DealReport.docRules, false, null);
                if (ruleInfo != null) {
                    ReportJsonUtils.attrsOf(item).put("ruleInfo", ruleInfo);
                }
                JSONObject itemRuleInfo = ReportJsonUtils.attrsOf(item).getJSONObject("ruleInfo");
                if (itemRuleInfo != null && Boolean.TRUE.equals(itemRuleInfo.getBoolean("ruleHidden"))) {
                    continue;
                }
                // A table that comes back null or with no content rows is left out.
                item = TableDataReplacer.dealTableData(item, "", true, null, null);
                if (item == null || item.getJSONArray("content") == null
                    || item.getJSONArray("content").isEmpty()) {
                    continue;
                }
            }
            if ("paragraph".equals(item.getString("type"))
                || "heading".equals(item.getString("type"))) {
                ReportJsonUtils.attrsOf(item).put("id", WordEditorSupport.getUUid());
                ReportJsonUtils.attrsOf(item).put("offsetTop", 0);
                JSONArray itemContentArr = item.getJSONArray("content");
                if (itemContentArr != null) {
                    for (int textIndex = 0; textIndex < itemContentArr.size(); textIndex++) {
                        JSONObject textNode = itemContentArr.getJSONObject(textIndex);
                        if (textNode == null) {
                            continue;
                        }

                        JSONObject tnAttrs = ReportJsonUtils.attrsOf(textNode);
                        JSONObject tnBindData = tnAttrs.getJSONObject("bindData");
                        JSONArray tnContent = textNode.getJSONArray("content");

                        // A bound databind node keeps its place, but its first child's text
                        // becomes a single space.
                        if ("databind".equals(textNode.getString("type")) && tnBindData != null
                            && Boolean.TRUE.equals(tnBindData.getBoolean("isBindData"))
                            && tnContent != null && !tnContent.isEmpty() && tnContent.get(0) instanceof JSONObject) {
                            ((JSONObject) tnContent.get(0)).put("text", " ");
                            boolean databindHidden = false;
                            JSONArray marks0 = ((JSONObject) tnContent.get(0)).getJSONArray("marks");
                            if (marks0 != null) {
                                for (int mi = 0; mi < marks0.size(); mi++) {
                                    JSONObject mitem = marks0.getJSONObject(mi);
                                    if (mitem == null) {
                                        continue;
                                    }
                                    if ("ruleMark".equals(mitem.getString("type"))) {
                                        // Rule marks here are evaluated against
                                        // DealReport.jsonContent, while bookmarks get a copy of
                                        // jsonData as their dynamicData.
                                        JSONObject ruleInfo = RuleEvaluator.getMarkRuleInfo(mitem, DealReport.jsonContent, DealReport.docRules, null, false);
                                        if (ruleInfo != null) {
                                            mitem.put("attrs", ImageNodeReplacer.mergeMarkAttrs(mitem, ruleInfo));
                                        }
                                        if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                                            databindHidden = true;
                                        }
                                    } else if ("bookMark".equals(mitem.getString("type"))) {
                                        ImageNodeReplacer.putMarkAttr(mitem, "dynamicData", ReportJsonUtils.deepClone(jsonData));
                                    }
                                }
                            }

                            // The node gets a new id even when it is removed just below.
                            ReportJsonUtils.attrsOf(itemContentArr.getJSONObject(textIndex)).put("id", WordEditorSupport.getUUid());
                            if (databindHidden) {
                                // Stepping the index back after the splice keeps the element that
                                // shifted into this slot from being skipped.
                                ReportJsonUtils.splice(itemContentArr, textIndex, 1);
                                textIndex--;
                            }
                        }

                        // An image is removed when its rule hides it or when it is data-bound.
                        if ("image".equals(textNode.getString("type"))) {
                            JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(textNode, jsonData, DealReport.docRules, false, null);
                            if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                                ReportJsonUtils.splice(itemContentArr, textIndex, 1);
                                textIndex--;
                            } else if (tnBindData != null && Boolean.TRUE.equals(tnBindData.getBoolean("isBindData"))) {
                                ReportJsonUtils.splice(itemContentArr, textIndex, 1);
                                textIndex--;
                            }
                        }
                        // Only the first ruleMark of a text node is evaluated, against an empty
                        // data object; a hidden text node is removed.
                        if ("text".equals(textNode.getString("type"))) {
                            int markIndex = ImageNodeReplacer.findMarkIndex(textNode, "ruleMark");
                            JSONObject textRuleMark = markIndex >= 0
                                ? textNode.getJSONArray("marks").getJSONObject(markIndex) : null;
                            JSONObject ruleInfo = textRuleMark == null ? null
                                : RuleEvaluator.getMarkRuleInfo(textRuleMark, new JSONObject(true), DealReport.docRules, null, false);
                            if (ruleInfo != null) {
                                textNode.getJSONArray("marks").getJSONObject(markIndex).put("attrs", ImageNodeReplacer.mergeMarkAttrs(
                                    textNode.getJSONArray("marks").getJSONObject(markIndex), ruleInfo));
                            }
                            if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                                ReportJsonUtils.splice(itemContentArr, textIndex, 1);
                                textIndex--;
                            }
                        }
                    }
                }
            }
            // itemType was read before any replacement, so this check uses the node's original
            // type.
            if (WordEditorConstants.RULE_EXTENSION_NODE_TYPES.contains(itemType)
                && ("repeatArea".equals(itemType)
                || "table".equals(itemType))) {
                JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(item, new JSONObject(true),
                    DealReport.docRules, false, null);
                if (ruleInfo != null) {
                    ReportJsonUtils.attrsOf(item).put("ruleInfo", ruleInfo);
                }
                if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                    continue;
                }
            }
            fillNodes.add(item);
        }
        return fillNodes;
    }

    /**
     * buildFlowRepeatOtherCells
     *
     * 拼装顺序：
     *  1. 原始行中索引 [0, repeatCellIndex) 的单元；
     *  2. 原始行中索引 [colIndex + repeatCellIndex, length) 的单元；
     *  3. curRows.get(j) 的 content（若有）插入到位置 min(repeatCellIndex, 当前长度)。
     * 随后对每个单元 deepClone 并刷新 id：索引不小于 repeatCellIndex + colIndex 的绑定单元用 otherData 替换数据；
     * 非绑定单元若 rowspan ≥ allRowsLength 且已有新行、curRowIndex != 0，则把 allRowsLength 累加到
     * newRows 首行同索引单元的 rowspan 上，并不再加入本行。
     *
     * @param tempRow 当前行克隆副本
     * @param repeatCellIndex 重复数据源列索引
     * @param colIndex 当前已累计列的起点
     * @param curRows 当前累积行 Map（key=行索引）
     * @param j 行索引
     * @param otherData 字段被清空的数据副本
     * @param newRows 已生成的新行
     * @param curRowIndex 已追加行数
     * @param allRowsLength 源行定义数组长度
     * @return 构建完毕的新 content 列表
     */
    static JSONArray buildFlowRepeatOtherCells(JSONObject tempRow, int repeatCellIndex, int colIndex,
                                               Map<Integer, JSONObject> curRows, int j,
                                               Object otherData,
                                               JSONArray newRows, int curRowIndex,
                                               int allRowsLength) {
        // Example: content [A,B,C,D,E], repeatCellIndex 1, colIndex 2 gives [A] then [D,E].
        // Inserting the accumulated cells [X,Y] at position 1 gives [A,X,Y,D,E].
        JSONArray trContent = tempRow.getJSONArray("content");
        JSONArray otherCells = new JSONArray();
        for (int x = 0; x < repeatCellIndex && x < trContent.size(); x++) {
            otherCells.add(trContent.get(x));
        }
        for (int x = colIndex + repeatCellIndex; x < trContent.size(); x++) {
            otherCells.add(trContent.get(x));
        }
        JSONObject curRowEntry = curRows.get(j);
        JSONArray curContent = curRowEntry == null ? null
            : curRowEntry.getJSONArray("content");
        if (curContent != null) {
            // Clamped so the insert stays in range when the row has fewer remaining cells than
            // repeatCellIndex.
            int pos = Math.min(repeatCellIndex, otherCells.size());
            for (int x = 0; x < curContent.size(); x++) {
                otherCells.add(pos + x, curContent.get(x));
            }
        }
        JSONArray cloneOtherCells = new JSONArray();
        for (int cellIndex = 0; cellIndex < otherCells.size(); cellIndex++) {
            Object cellObj = otherCells.get(cellIndex);
            // A non-object entry is replaced by an empty cell so every result entry is an object
            // with a fresh id.
            JSONObject newCell = (cellObj instanceof JSONObject)
                ? ReportJsonUtils.deepClone((JSONObject) cellObj)
                : new JSONObject(true);
            ReportJsonUtils.attrsOf(newCell).put("id", WordEditorSupport.getUUid());
            JSONObject fb = ReportJsonUtils.attrsOf(newCell).getJSONObject("flowRepeatBind");
            if (fb != null && Boolean.TRUE.equals(fb.getBoolean("isBindData"))) {
                // In the example above, indices 3 and up (D and E) are blanked with otherData when
                // they are bound. Accumulated cells and bound cells before them pass through
                // unchanged.
                if (cellIndex >= repeatCellIndex + colIndex) {
                    cloneOtherCells.add(TableCellDataReplacer.replaceCellData(newCell, otherData));
                    continue;
                }
            } else {
                Integer rowspan = ReportJsonUtils.attrsOf(newCell)
                    .getInteger("rowspan");
                // A tall unbound cell in a later band is not repeated; instead the cell at the
                // same index in the first output row grows by the template row count. Example:
                // rowspan 2 with 2 template rows becomes 4, and the cell is left out of this row.
                if (rowspan != null && rowspan >= allRowsLength
                    && !newRows.isEmpty() && curRowIndex != 0) {
                    JSONObject nr0 = newRows.getJSONObject(0);
                    JSONArray nr0Content = nr0.getJSONArray("content");
                    if (nr0Content != null && cellIndex < nr0Content.size()) {
                        JSONObject targetCell = nr0Content.getJSONObject(cellIndex);
                        ReportJsonUtils.attrsOf(targetCell).put("rowspan",
                            ReportJsonUtils.attrsOf(targetCell).getIntValue("rowspan") + allRowsLength);
                        continue;
                    }
                }
            }
            cloneOtherCells.add(newCell);
        }
        return cloneOtherCells;
    }

    /**
     * processDataItem
     *
     * 按 mergeColRule 对 oneData 求值得到合并列数：大于 colInfo.size() 取 colInfo.size()；
     * 结果为 NaN 或 0 取 1；其它取 (int) 结果。
     *
     * @param oneData 当前数据项
     * @param colInfo 当前重复区域定义列
     * @param flowRepeatBind 含 mergeColRule 的 flowRepeatBind（可为 null）
     * @return 合并列数
     */
    static int processDataItem(Object oneData, JSONArray colInfo, JSONObject flowRepeatBind) {
        // A null flowRepeatBind passes a null rule to evaluateMergeRule. Example: with colInfo of
        // size 3, a result of 5 gives 3, and 2.7 gives 2 by truncation.
        double mergeColsRaw = RuleEvaluator.numOrNaN(TableCellReplacer.evaluateMergeRule(flowRepeatBind == null ? null
            : flowRepeatBind.getString("mergeColRule"), oneData));
        int mergeCols;
        if (mergeColsRaw > colInfo.size()) {
            mergeCols = colInfo.size();
        } else if (Double.isNaN(mergeColsRaw) || mergeColsRaw == 0) {
            mergeCols = 1;
        } else {
            mergeCols = (int) mergeColsRaw;
        }
        return mergeCols;
    }
}
