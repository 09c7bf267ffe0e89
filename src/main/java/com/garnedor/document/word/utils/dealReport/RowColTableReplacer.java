/*
 * Expands template tables in a document's JSON tree into rendered rows, using per-table data held
 * in dataObj, and splices the result back into the document content. processRowTables handles
 * tables that grow downward. It filters data records through the document's visible rules,
 * recomputes cell merges, clones the dynamic template rows once per record, then removes hidden
 * columns. processColTables handles tables that grow sideways: it groups dynamic header rows,
 * builds each row from its cells, and widens unbound nodes to fit the column data. Both methods
 * read and write DealReport's static fields docRules, currTableReplaceType, incrementalReplace and
 * currTableRuleHiddenClone, so calls that run at the same time would see each other's changes.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods; the private constructor prevents instances. tableRowList and
 * tableColList map each table name to its template rows, and dataObj maps the same names to the
 * data used to fill them.
 */
final class RowColTableReplacer {
    private static final Logger LOGGER = LoggerFactory.getLogger(RowColTableReplacer.class);

    private RowColTableReplacer() {
    }

    /**
     * Processes each row table in order: it filters records, computes merges, builds the new rows,
     * strips hidden columns and replaces the table's nodes in resultContent. data is the context
     * for rules on static rows, while each dynamic row is evaluated against its own record.
     * columnRuleIdSet lists rule ids that must not drop records. Returns the static hidden columns
     * gathered from every table, or null when no table had any.
     */
    static JSONObject processRowTables(JSONObject tableRowList,
                                       JSONObject dataObj,
                                       Object data,
                                       boolean toEmptyFlag,
                                       JSONObject result,
                                       JSONArray resultContent,
                                       Set<String> columnRuleIdSet,
                                       Object parentContextData,
                                       JSONObject tableCellPaste) {
        // Stays null until a table reports static hidden columns. Entries from later tables
        // overwrite entries from earlier ones that share the same key.
        JSONObject rowTableStaticHiddenCols = null;
        for (String tableName : tableRowList.keySet()) {
            JSONArray tableRows = tableRowList.getJSONArray(tableName);
            // Collects the visibleRuleIds of this table's dynamic rows. Only these rules may drop
            // data records in the filter below.
            Set<String> dynamicRowRuleIdSet = new LinkedHashSet<>();
            for (int r = 0; r < tableRows.size(); r++) {
                JSONObject ruleScopeRow = tableRows.getJSONObject(r);
                JSONObject scopeBind = ReportJsonUtils.attrsOf(ruleScopeRow).getJSONObject("bindData");
                if (scopeBind == null || !Boolean.TRUE.equals(scopeBind.getBoolean("dynamicRow"))) {
                    continue;
                }
                JSONArray scopeRuleIds = ReportJsonUtils.attrsOf(ruleScopeRow).getJSONArray("visibleRuleIds");
                for (int v = 0; scopeRuleIds != null && v < scopeRuleIds.size(); v++) {
                    if (ReportJsonUtils.isTruthy(scopeRuleIds.get(v))) {
                        dynamicRowRuleIdSet.add(String.valueOf(scopeRuleIds.get(v)));
                    }
                }
            }
            // Missing means the key is absent. A key that is present but holds something other
            // than an object still counts as present, although tableDataObj is then null.
            boolean tableDataMissing = dataObj == null || !dataObj.containsKey(tableName);
            JSONObject tableDataObj = dataObj == null ? null : dataObj.get(tableName) instanceof JSONObject ? dataObj.getJSONObject(tableName) : null;
            JSONArray visibleRulesArr = DealReport.docRules == null ? null : DealReport.docRules.getJSONArray("visible");
            // Record filtering runs only when the table's data has a rowData array and the
            // document defines visible rules.
            if (tableDataObj != null && tableDataObj.get("rowData") instanceof JSONArray && visibleRulesArr != null) {
                JSONArray originalRowData = tableDataObj.getJSONArray("rowData");
                JSONArray visibleRowData = new JSONArray();
                for (Object rowData : originalRowData) {
                    boolean shouldHideRow = false;
                    // A record is dropped by the first rule that has a conditionList array, sets
                    // conditionStyles.ruleHidden, is not a column rule, belongs to a dynamic row,
                    // and evaluates to hidden against that record.
                    for (int ri = 0; ri < visibleRulesArr.size() && !shouldHideRow; ri++) {
                        JSONObject rule = visibleRulesArr.getJSONObject(ri);
                        if (rule == null || !(rule.get("conditionList") instanceof JSONArray)) {
                            continue;
                        }
                        JSONObject conditionStyles = rule.getJSONObject("conditionStyles");
                        if (conditionStyles == null || !Boolean.TRUE.equals(conditionStyles.getBoolean("ruleHidden"))) {
                            continue;
                        }
                        String ruleId = String.valueOf(rule.get("ruleId"));
                        if (columnRuleIdSet.contains(ruleId) || !dynamicRowRuleIdSet.contains(ruleId)) {
                            continue;
                        }
                        // Wraps the rule in a throwaway node whose only attribute is this single
                        // rule id, so that getNodeRuleInfo checks just this rule against the
                        // record.
                        JSONObject tempAttrs = new JSONObject(true);
                        JSONArray ids = new JSONArray();
                        ids.add(rule.get("ruleId"));
                        tempAttrs.put("visibleRuleIds", ids);
                        JSONObject tempNode = new JSONObject(true);
                        tempNode.put("attrs", tempAttrs);
                        JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(tempNode, rowData, DealReport.docRules, true, null);
                        if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                            shouldHideRow = true;
                            break;
                        }
                    }
                    if (!shouldHideRow) {
                        visibleRowData.add(rowData);
                    }
                }
                // rowData is rewritten only when records were removed. The filtered array replaces
                // the original inside dataObj itself, so later steps and callers see the shorter
                // list.
                if (visibleRowData.size() != originalRowData.size()) {
                    tableDataObj.put("rowData", visibleRowData);
                    if (!visibleRowData.isEmpty()) {
                        // Merge spans are recomputed from copies that lack the old rowspanData and
                        // colspanData, so spans left over from removed records are not used.
                        // Non-object records become empty objects in the copy. The new spans are
                        // then written back by position. For example, with 5 records and 2 hidden,
                        // indexes 0 to 2 receive the recomputed values. When every record is
                        // hidden, no recomputation happens.
                        JSONArray cleanRows = new JSONArray();
                        for (Object r : visibleRowData) {
                            JSONObject rest = new JSONObject(true);
                            if (r instanceof JSONObject) {
                                rest.putAll((JSONObject) r);
                                rest.remove("rowspanData");
                                rest.remove("colspanData");
                            }
                            cleanRows.add(rest);
                        }
                        JSONObject cellMergeData = TableMergeUtils.handleCellMerge(cleanRows);
                        for (int rowIndex = 0; rowIndex < visibleRowData.size(); rowIndex++) {
                            visibleRowData.getJSONObject(rowIndex).put("rowspanData", cellMergeData.getJSONArray("rowspanData").get(rowIndex));
                            visibleRowData.getJSONObject(rowIndex).put("colspanData", cellMergeData.getJSONArray("colspanData").get(rowIndex));
                        }
                    }
                }
            }

            JSONArray dynamicHeaderList = WordEditorSupport.getTableHeaderRows(tableRows);
            boolean hasDynHeaderForMerge = tableDataObj != null && dynamicHeaderList != null && !dynamicHeaderList.isEmpty();
            // Dynamic header hiding is computed only when the table has data and header rows.
            // Otherwise an empty map is used.
            JSONObject hiddenDynamicColsForMerge = hasDynHeaderForMerge ? ColumnHiddenUtils.calculateDynamicHeaderHidden(dynamicHeaderList, tableDataObj, DealReport.docRules, result) : new JSONObject(true);
            // When hidden columns are stripped from the data itself, the hidden map is computed
            // again against the stripped data, so its indexes match what remains.
            if (ColumnHiddenUtils.stripHiddenDynamicColumns(tableDataObj, hiddenDynamicColsForMerge)) {
                hiddenDynamicColsForMerge = hasDynHeaderForMerge ? ColumnHiddenUtils.calculateDynamicHeaderHidden(dynamicHeaderList, tableDataObj, DealReport.docRules, result) : new JSONObject(true);
            }
            // Merge data is computed from the data before handleCellMgeRule replaces it, and is
            // stored as colspanData below.
            JSONArray mergeList = MergeSpanCalculator.computeRowTableMergeData(tableRows, tableDataObj);
            if (tableDataObj != null) {
                // Cell merge rules are applied only when the replace type is null, empty or
                // "tableArea". The returned object replaces the table's entry in dataObj, and
                // tableDataObj is read again so later steps use it.
                if (DealReport.currTableReplaceType == null || DealReport.currTableReplaceType.isEmpty() || "tableArea".equals(DealReport.currTableReplaceType)) {
                    dataObj.put(tableName, TableMergeUtils.handleCellMgeRule(tableRows, tableDataObj, true, hiddenDynamicColsForMerge));
                    tableDataObj = dataObj.get(tableName) instanceof JSONObject ? dataObj.getJSONObject(tableName) : null;
                }
            }
            int length = tableRows.size();
            if (tableDataObj != null) {
                tableDataObj.put("colspanData", mergeList);
            }
            JSONObject datas = tableDataObj;
            // In incremental mode, a table absent from the data is left untouched unless
            // toEmptyFlag asks for emptying. Nothing is spliced, so the template rows stay in
            // resultContent.
            if (tableDataMissing && DealReport.incrementalReplace && !toEmptyFlag) {
                continue;
            }

            // Supplies two maps used below: staticColumns for template columns and hiddenColumns
            // for columns that come from the data.
            JSONObject columnHiddenMap = ColumnHiddenUtils.preCalculateColumnHidden(tableRows, datas, DealReport.docRules, result, dynamicHeaderList,
                    parentContextData instanceof JSONObject ? (JSONObject) parentContextData : null);
            if (columnHiddenMap != null && columnHiddenMap.get("staticColumns") instanceof JSONObject && !columnHiddenMap.getJSONObject("staticColumns").isEmpty()) {
                if (rowTableStaticHiddenCols == null) {
                    rowTableStaticHiddenCols = new JSONObject(true);
                }
                rowTableStaticHiddenCols.putAll(columnHiddenMap.getJSONObject("staticColumns"));
            }

            // In "first" mode the type switches to "needTableArea", which remains set for later
            // tables, and the rows are built with no data. Every dynamic row then has an empty
            // list and takes the static path.
            if ("first".equals(DealReport.currTableReplaceType) || "needTableArea".equals(DealReport.currTableReplaceType)) {
                DealReport.currTableReplaceType = "needTableArea";
                datas = null;
            }

            // Counts the template's dynamic rows, leaving out clones from an earlier expansion. A
            // count above 1 means each record fills a different template row.
            int rowNum = 0;
            for (int r = 0; r < tableRows.size(); r++) {
                JSONObject item = tableRows.getJSONObject(r);
                JSONObject itemBind = ReportJsonUtils.attrsOf(item).getJSONObject("bindData");
                if (itemBind != null && Boolean.TRUE.equals(itemBind.getBoolean("dynamicRow")) && !ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(item).get("isRepeatClone"))) {
                    rowNum++;
                }
            }
            JSONArray rows = new JSONArray();
            // Stays -1 until the first dynamic row with data is expanded. Later dynamic rows then
            // add nothing, because that expansion already produced them.
            int spliceIndex = -1;
            for (int i = 0; i < tableRows.size(); i++) {
                JSONObject curRow = tableRows.getJSONObject(i);
                if (curRow == null || ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(curRow).get("isRepeatClone"))) {
                    // 跳过重复克隆行
                    continue;
                }
                // A deep copy is made per row, so filling cells never alters the records in datas.
                JSONArray rowDataArr = datas == null ? null : datas.get("rowData") instanceof JSONArray ? datas.getJSONArray("rowData") : null;
                JSONArray list = rowDataArr == null ? new JSONArray() : ReportJsonUtils.deepClone(rowDataArr);
                JSONObject curBind = ReportJsonUtils.attrsOf(curRow).getJSONObject("bindData");
                if (curBind == null || !Boolean.TRUE.equals(curBind.getBoolean("dynamicRow")) || list.isEmpty()) {
                    // 静态行处理 或者 没有数据的情况下 动态行作为静态行处理
                    boolean incrementalReplaceFlag = DealReport.incrementalReplace;
                    DealReport.incrementalReplace = false;
                    JSONObject curRowClone = ReportJsonUtils.deepClone(curRow);
                    // Static rows are evaluated against the method's data argument with the flag
                    // false, whereas dynamic rows below use their own record and the flag true.
                    JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(curRowClone, data, DealReport.docRules, false, null);
                    boolean rowHidden = ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"));
                    ReportJsonUtils.attrsOf(curRowClone).put("ruleHidden", rowHidden);
                    // currTableRuleHiddenClone latches: it only goes from false to the row's
                    // hidden state and is never reset here.
                    if (!DealReport.currTableRuleHiddenClone) {
                        DealReport.currTableRuleHiddenClone = rowHidden;
                    }
                    JSONObject staticColumns = columnHiddenMap != null && columnHiddenMap.get("staticColumns") instanceof JSONObject ? columnHiddenMap.getJSONObject("staticColumns") : null;
                    boolean hasStaticHidden = staticColumns != null && !staticColumns.isEmpty();
                    if (hasStaticHidden && curRowClone.get("content") instanceof JSONArray) {
                        JSONArray crc = curRowClone.getJSONArray("content");
                        // The loop walks backward so that removing a cell does not shift cells not
                        // yet visited, and each check receives the cell's original index. Dynamic
                        // cells are never removed here.
                        for (int cellIndex = crc.size() - 1; cellIndex >= 0; cellIndex--) {
                            JSONObject cell = crc.getJSONObject(cellIndex);
                            JSONObject cellBind = ReportJsonUtils.attrsOf(cell).getJSONObject("bindData");
                            if (cellBind != null && ReportJsonUtils.isTruthy(cellBind.get("dynamicCell"))) {
                                continue;
                            }
                            if (ColumnHiddenUtils.isStaticColHiddenCell(cell, cellIndex, staticColumns)) {
                                ReportJsonUtils.splice(crc, cellIndex, 1);
                                if (!DealReport.currTableRuleHiddenClone) {
                                    DealReport.currTableRuleHiddenClone = true;
                                }
                            }
                        }
                    }
                    // A static row receives the whole table data, the header rows, its template
                    // index and the column-hidden map, unlike dynamic rows, which receive one
                    // record.
                    TableCellReplacer.dealRowCellData(curRowClone, datas, false, tableCellPaste, dynamicHeaderList, i, columnHiddenMap, null);
                    // Every emitted row gets a fresh id, so rows cloned from the same template do
                    // not share one.
                    ReportJsonUtils.attrsOf(curRowClone).put("id", WordEditorSupport.getUUid());
                    rows.add(curRowClone);
                    DealReport.incrementalReplace = incrementalReplaceFlag;
                    continue;
                }
                if (spliceIndex == -1) {
                    // 第一次处理
                    if (rowNum > 1) {
                        // 表格里可能有多个动态行， 需要多个数组放入 同一行动态单元格
                        // 这里修正下数组长度
                        if (list.size() > rowNum) {
                            // For example, with rowNum 3 and 5 records, only the first 3 are kept.
                            // With 2 records, the loop below pads the list with one empty object.
                            JSONArray trimmed = new JSONArray();
                            for (int t = 0; t < rowNum; t++) {
                                trimmed.add(list.get(t));
                            }
                            list = trimmed;
                        } else {
                            while (list.size() < rowNum) {
                                list.add(new JSONObject(true));
                            }
                        }
                        // Record number index fills template row i plus index. If that goes past
                        // the template's last row, an empty row object is used instead.
                        for (int index = 0; index < list.size(); index++) {
                            Object curTable = list.get(index);
                            int srcIdx = i + index;
                            JSONObject newRow = srcIdx < tableRows.size()
                                ? ReportJsonUtils.deepClone(tableRows.getJSONObject(srcIdx))
                                : new JSONObject(true);
                            // Rows after the first are flagged isRepeatClone so the loops in this
                            // method skip them on later passes.
                            if (index != 0) {
                                ReportJsonUtils.attrsOf(newRow).put("isRepeatClone", true);
                            }
                            JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(newRow, curTable, DealReport.docRules, true, null);
                            ReportJsonUtils.attrsOf(newRow).put("ruleHidden", ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden")));
                            // Unlike the other paths, this branch sets the latch to true for every
                            // expanded row, whether or not it is hidden.
                            if (!DealReport.currTableRuleHiddenClone) {
                                DealReport.currTableRuleHiddenClone = true;
                            }
                            // In the later rows, a cell that holds a paragraph with no content is
                            // replaced by a copy of the first dynamic row's cell at the same
                            // colIndex. A missing colIndex matches another missing one.
                            if (index > 0) {
                                JSONArray newRowContent = newRow.getJSONArray("content");
                                JSONArray curRowContent = curRow.getJSONArray("content");
                                for (int j = 0; newRowContent != null && j < newRowContent.size(); j++) {
                                    JSONObject cell = newRowContent.getJSONObject(j);
                                    if (cell == null || !(cell.get("content") instanceof JSONArray)) {
                                        continue;
                                    }
                                    JSONArray cellContent = cell.getJSONArray("content");
                                    for (int k = 0; k < cellContent.size(); k++) {
                                        JSONObject par = cellContent.getJSONObject(k);
                                        if (par != null && par.get("content") != null) continue;
                                        JSONObject vision = ReportJsonUtils.attrsOf(cell).getJSONObject("visionCoordinate");
                                        Integer colIndex = vision == null ? null : vision.getInteger("colIndex");
                                        for (int ic = 0; curRowContent != null && ic < curRowContent.size(); ic++) {
                                            JSONObject icell = curRowContent.getJSONObject(ic);
                                            JSONObject ivision = ReportJsonUtils.attrsOf(icell).getJSONObject("visionCoordinate");
                                            Integer icol = ivision == null ? null : ivision.getInteger("colIndex");
                                            if (Objects.equals(icol, colIndex)) {
                                                newRowContent.set(j, ReportJsonUtils.deepClone(icell));
                                            }
                                        }
                                    }
                                }
                            }
                            // Each row is filled from its own record, with the whole table data
                            // passed as the last argument.
                            TableCellReplacer.dealRowCellData(newRow, curTable, true, tableCellPaste, null, null, null, datas);
                            ReportJsonUtils.attrsOf(newRow).put("id", WordEditorSupport.getUUid());
                            rows.add(newRow);
                        }
                    } else {
                        // Rowspans are adjusted against the rows built so far, using the record
                        // count.
                        if (list.size() > 1) {
                            // 存在多个动态数据内容行 需要合并单元格
                            TableCoordinateUtils.dealCellRowspan(curRow, result, rows, list.size());
                        }
                        // There is exactly one dynamic row here, and it is cloned once per record.
                        for (int index = 0; index < list.size(); index++) {
                            Object curTable = list.get(index);
                            JSONObject newRow = ReportJsonUtils.deepClone(curRow);
                            if (index != 0) {
                                ReportJsonUtils.attrsOf(newRow).put("isRepeatClone", true);
                            }
                            JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(newRow, curTable, DealReport.docRules, true, null);
                            boolean rowHidden = ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"));
                            ReportJsonUtils.attrsOf(newRow).put("ruleHidden", rowHidden);
                            if (!DealReport.currTableRuleHiddenClone) {
                                DealReport.currTableRuleHiddenClone = rowHidden;
                            }
                            JSONArray newRowContent = newRow.getJSONArray("content");
                            for (int cellIndex = 0; newRowContent != null && cellIndex < newRowContent.size(); cellIndex++) {
                                JSONObject cellItem = newRowContent.getJSONObject(cellIndex);
                                // Cells that span rows are kept only on the first clone and grow
                                // to cover the other clones. For example, rowspan 2 with 4 records
                                // becomes 5 on the first clone and is removed from clones 2 to 4.
                                // The decrement revisits the index a removal shifted into.
                                if (cellItem != null && ReportJsonUtils.attrsOf(cellItem).getIntValue("rowspan") > 1) {
                                    if (index != 0) {
                                        ReportJsonUtils.splice(newRowContent, cellIndex--, 1);
                                    } else {
                                        ReportJsonUtils.attrsOf(cellItem).put("rowspan", ReportJsonUtils.attrsOf(cellItem).getIntValue("rowspan") + list.size() - 1);
                                    }
                                }
                            }
                            TableCellReplacer.dealRowCellData(newRow, curTable, true, tableCellPaste, dynamicHeaderList, i, null, datas);
                            ReportJsonUtils.attrsOf(newRow).put("id", WordEditorSupport.getUUid());

                            // Every clone except the last has entry 2 of its border arrays
                            // replaced by entry 0, only in cells with a truthy borderWidth.
                            if (index != list.size() - 1 && newRow.get("content") instanceof JSONArray && !newRow.getJSONArray("content").isEmpty()) {
                                // 为动态行的除最后一行的其他行的border属性重置
                                JSONArray newRowCells = newRow.getJSONArray("content");
                                for (int nc = 0; nc < newRowCells.size(); nc++) {
                                    JSONObject newCell = newRowCells.getJSONObject(nc);
                                    JSONObject na = ReportJsonUtils.attrsOf(newCell);
                                    if (ReportJsonUtils.isTruthy(na.get("borderWidth"))) {
                                        if (na.get("borderColor") instanceof JSONArray) {
                                            JSONArray borderColor = na.getJSONArray("borderColor");
                                            Object bc0 = !borderColor.isEmpty() ? borderColor.get(0) : null;
                                            // If entry 0 is falsy, the defaults are "" for colour,
                                            // 0.75 for width and 0 for padding.
                                            borderColor.set(2, ReportJsonUtils.isTruthy(bc0) ? bc0 : "");
                                        }
                                        JSONArray borderWidth = na.getJSONArray("borderWidth");
                                        Object bw0 = borderWidth == null || borderWidth.isEmpty() ? null : borderWidth.get(0);
                                        if (borderWidth != null) borderWidth.set(2, ReportJsonUtils.isTruthy(bw0) ? bw0 : 0.75);
                                        if (na.get("borderWidthPadding") instanceof JSONArray) {
                                            JSONArray bwp = na.getJSONArray("borderWidthPadding");
                                            Object bp0 = !bwp.isEmpty() ? bwp.get(0) : null;
                                            bwp.set(2, ReportJsonUtils.isTruthy(bp0) ? bp0 : 0);
                                        }
                                    }
                                }
                            }
                            rows.add(newRow);
                        }
                    }
                    // Marks the dynamic expansion as done for this table, so later dynamic rows
                    // add nothing.
                    spliceIndex = i;
                }
            }

            // Maps each dataset to the hidden keys of its data columns. A key is either
            // "colDataIndex" for a whole column or "colDataIndex-leafIndex" for one leaf under it.
            JSONObject hiddenColumnsMap = columnHiddenMap != null && columnHiddenMap.get("hiddenColumns") instanceof JSONObject
                ? columnHiddenMap.getJSONObject("hiddenColumns") : null;
            boolean hasDynamicHidden = hiddenColumnsMap != null && !hiddenColumnsMap.isEmpty();
            boolean hasStaticHidden = columnHiddenMap != null && columnHiddenMap.get("staticColumns") instanceof JSONObject && !columnHiddenMap.getJSONObject("staticColumns").isEmpty();
            if (hasDynamicHidden && !rows.isEmpty()) {
                for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                    JSONObject row = rows.getJSONObject(rowIndex);
                    if (row.get("content") == null) continue;
                    Set<Integer> deletedColDataIndices = new LinkedHashSet<>();
                    JSONArray rowCells = row.getJSONArray("content");
                    // First pass: the loop walks backward and removes cells whose column index, or
                    // column-and-leaf pair, is hidden for the cell's dataset. Only cells tagged
                    // with _colDataIndex are considered.
                    for (int cellIndex = rowCells.size() - 1; cellIndex >= 0; cellIndex--) {
                        JSONObject cell = rowCells.getJSONObject(cellIndex);
                        JSONObject ca = ReportJsonUtils.attrsOf(cell);
                        JSONObject cellBind = ca.getJSONObject("bindData");
                        if (!ca.containsKey("_colDataIndex")) continue;
                        Integer colDataIndex = ca.getInteger("_colDataIndex");
                        String cellDataset = cellBind == null ? null : cellBind.getString("dataset");
                        if (!ReportJsonUtils.isTruthy(cellBind == null ? null : cellBind.get("dataset")) || !hiddenColumnsMap.containsKey(cellDataset)) continue;
                        JSONObject hiddenMap = hiddenColumnsMap.getJSONObject(cellDataset);
                        if (hiddenMap != null && hiddenMap.containsKey(String.valueOf(colDataIndex))) {
                            ReportJsonUtils.splice(rowCells, cellIndex, 1);
                            deletedColDataIndices.add(colDataIndex);
                            if (!DealReport.currTableRuleHiddenClone) {
                                DealReport.currTableRuleHiddenClone = true;
                            }
                        } else if (ca.containsKey("_colDataLeafIndex")) {
                            Integer leafIndex = ca.getInteger("_colDataLeafIndex");
                            if (hiddenMap != null && hiddenMap.containsKey(colDataIndex + "-" + leafIndex)) {
                                ReportJsonUtils.splice(rowCells, cellIndex, 1);
                                if (!DealReport.currTableRuleHiddenClone) {
                                    DealReport.currTableRuleHiddenClone = true;
                                }
                            }
                        }
                    }
                    // Second pass: group cells, which have a column index but no leaf index,
                    // shrink by the number of their hidden leaves. For example, colspan 3 with
                    // "2-0" and "2-1" hidden under _colDataIndex 2 leaves colspan 1. The prefix
                    // includes the dash, so column 1 does not count keys of column 11.
                    if (row.get("content") instanceof JSONArray) {
                        JSONArray rowCellsForCol = row.getJSONArray("content");
                        for (int cellIndex = rowCellsForCol.size() - 1; cellIndex >= 0; cellIndex--) {
                            JSONObject cell = rowCellsForCol.getJSONObject(cellIndex);
                            JSONObject ca = ReportJsonUtils.attrsOf(cell);
                            if (!ca.containsKey("_colDataIndex") || ca.containsKey("_colDataLeafIndex")) continue;
                            String cellDataset = ca.getJSONObject("bindData") == null ? null : ca.getJSONObject("bindData").getString("dataset");
                            JSONObject hiddenMap = cellDataset != null && hiddenColumnsMap.containsKey(cellDataset) ? hiddenColumnsMap.getJSONObject(cellDataset) : null;
                            if (hiddenMap == null) continue;
                            int hiddenLeafCount = 0;
                            for (String k : hiddenMap.keySet()) {
                                if (k.startsWith(ca.get("_colDataIndex") + "-")) hiddenLeafCount++;
                            }
                            if (hiddenLeafCount == 0) continue;
                            Integer colspanObj = ca.getInteger("colspan");
                            // A missing or zero colspan counts as 1, so a single hidden leaf
                            // removes the cell.
                            int curColspan = colspanObj == null || colspanObj == 0 ? 1 : colspanObj;
                            int remainSpan = curColspan - hiddenLeafCount;
                            if (remainSpan <= 0) {
                                ReportJsonUtils.splice(rowCellsForCol, cellIndex, 1);
                                if (!DealReport.currTableRuleHiddenClone) {
                                    DealReport.currTableRuleHiddenClone = true;
                                }
                            } else {
                                ca.put("colspan", remainSpan);
                                // colwidth keeps only its first remainSpan entries, so its length
                                // matches the new colspan.
                                if (ca.get("colwidth") instanceof JSONArray && ca.getJSONArray("colwidth").size() > remainSpan) {
                                    JSONArray cw = new JSONArray();
                                    for (int x = 0; x < remainSpan; x++) cw.add(ca.getJSONArray("colwidth").get(x));
                                    ca.put("colwidth", cw);
                                }
                            }
                        }
                    }
                    // Third pass: colIndex is renumbered to each remaining cell's position, so
                    // later lookups by colIndex find the shifted cells.
                    if (row.get("content") instanceof JSONArray) {
                        JSONArray rowCellsForVision = row.getJSONArray("content");
                        for (int newColIndex = 0; newColIndex < rowCellsForVision.size(); newColIndex++) {
                            JSONObject cell = rowCellsForVision.getJSONObject(newColIndex);
                            if (ReportJsonUtils.attrsOf(cell).getJSONObject("visionCoordinate") != null) {
                                ReportJsonUtils.attrsOf(cell).getJSONObject("visionCoordinate").put("colIndex", newColIndex);
                            }
                        }
                    }
                }
            }

            // Removes cells in statically hidden columns from every built row, dynamic clones
            // included, and then renumbers colIndex in the same way.
            if (hasStaticHidden && !rows.isEmpty()) {
                for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                    JSONObject row = rows.getJSONObject(rowIndex);
                    if (row.get("content") == null) continue;
                    JSONArray rowCells = row.getJSONArray("content");
                    for (int cellIndex = rowCells.size() - 1; cellIndex >= 0; cellIndex--) {
                        JSONObject cell = rowCells.getJSONObject(cellIndex);
                        if (ColumnHiddenUtils.isStaticColHiddenCell(cell, cellIndex, columnHiddenMap.getJSONObject("staticColumns"))) {
                            ReportJsonUtils.splice(rowCells, cellIndex, 1);
                            if (!DealReport.currTableRuleHiddenClone) {
                                DealReport.currTableRuleHiddenClone = true;
                            }
                        }
                    }
                    for (int newColIndex = 0; newColIndex < rowCells.size(); newColIndex++) {
                        JSONObject cell = rowCells.getJSONObject(newColIndex);
                        if (ReportJsonUtils.attrsOf(cell).getJSONObject("visionCoordinate") != null) {
                            ReportJsonUtils.attrsOf(cell).getJSONObject("visionCoordinate").put("colIndex", newColIndex);
                        }
                    }
                }
            }
            // Vertical merging of multi-level headers runs on the final rows, after all column
            // removal.
            MultiLevelHeaderMergeUtils.mergeRowTableMultiLevelHeaderVertical(rows);

            // nums lets only the first node bound to this table be replaced. Later matches are
            // skipped.
            int nums = 0;
            for (int nodeIndex = 0; nodeIndex < resultContent.size(); nodeIndex++) {
                if (nums != 0) continue;
                JSONObject node = resultContent.getJSONObject(nodeIndex);
                JSONObject nodeBind = ReportJsonUtils.attrsOf(node).getJSONObject("bindData");
                JSONObject nodeTbd = nodeBind == null ? null : nodeBind.getJSONObject("tableBindData");
                // partBindDataset takes priority over dataset when it is truthy.
                String boundName = nodeTbd == null
                    ? null
                    : ReportJsonUtils.isTruthy(nodeTbd.get("partBindDataset")) ? nodeTbd.getString("partBindDataset") : nodeTbd.getString("dataset");
                if (nodeTbd != null && tableName.equals(boundName) && "rowTable".equals(nodeTbd.getString("tableType"))) {
                    // Passes the index of the matching node, the template's row count and the
                    // built rows to spliceReplace, which puts them into resultContent.
                    ReportJsonUtils.spliceReplace(resultContent, nodeIndex, length, rows);
                    nums++;
                }
            }
        }
        // Returns null if no table had static hidden columns.
        return rowTableStaticHiddenCols;
    }

    /**
     * Processes each column table: it hides header groups and records, computes merges, expands
     * header groups and dynamic cells, replaces the table's node in resultContent, and widens
     * unbound nodes. result may be replaced by deleteHiddenColsForColTableAfterReplace, and the
     * returned value is the latest one.
     */
    static JSONObject processColTables(JSONObject tableColList,
                                       JSONObject dataObj,
                                       boolean toEmptyFlag,
                                       JSONObject result,
                                       JSONArray resultContent) {
        for (String tableName : tableColList.keySet()) {
            JSONArray tableRows = tableColList.getJSONArray(tableName);
            JSONObject tableDataObj = dataObj == null ? null : dataObj.get(tableName) instanceof JSONObject ? dataObj.getJSONObject(tableName) : null;
            boolean tableDataMissing = dataObj == null || !dataObj.containsKey(tableName);
            // Hidden header groups and hidden colData records are filtered before merges are
            // computed, using the columnVisibleRules found in result's attributes.
            DynamicHeadUtils.filterHiddenDynamicHeaderGroups(tableRows, tableDataObj, DealReport.docRules, ReportJsonUtils.attrsOf(result).getJSONObject("columnVisibleRules"));
            DynamicHeadUtils.filterHiddenColDataRecords(tableRows, tableDataObj, ReportJsonUtils.attrsOf(result).getJSONObject("columnVisibleRules"), DealReport.docRules);
            // The merge data for column tables is stored as rowspanData, the reverse of row
            // tables, which store it as colspanData.
            JSONArray mergeList = MergeSpanCalculator.computeColTableMergeData(tableRows, tableDataObj);
            if (tableDataObj != null) {
                if (DealReport.currTableReplaceType == null || DealReport.currTableReplaceType.isEmpty() || "tableArea".equals(DealReport.currTableReplaceType)) {
                    // Merge rules are applied under the same replace-type condition as for row
                    // tables, but with no hidden-column map.
                    dataObj.put(tableName, TableMergeUtils.handleCellMgeRule(tableRows, tableDataObj, false));
                    tableDataObj = dataObj.get(tableName) instanceof JSONObject ? dataObj.getJSONObject(tableName) : null;
                }
            }
            if (tableDataObj != null) {
                tableDataObj.put("rowspanData", mergeList);
            }
            JSONObject datas = tableDataObj;
            // A table absent from the data is left untouched in incremental mode unless
            // toEmptyFlag is set.
            if (tableDataMissing && DealReport.incrementalReplace && !toEmptyFlag) {
                continue;
            }
            // In "first" mode the type changes to "needTableArea" and the rows are built without
            // data.
            if ("first".equals(DealReport.currTableReplaceType) || "needTableArea".equals(DealReport.currTableReplaceType)) {
                DealReport.currTableReplaceType = "needTableArea";
                datas = null;
            }
            JSONArray rows = new JSONArray();
            int length = tableRows.size();
            // Records, under "headRow", the indexes of header rows, and under each dataset name,
            // that dataset's header rows. "multiLevel", "multiLevelRows" and "headerLevelPaths"
            // are added only for rows that have several header cells.
            JSONObject dynamicTableHeadList = new JSONObject(true);
            dynamicTableHeadList.put("headRow", new JSONArray());
            for (int index = 0; index < tableRows.size(); index++) {
                JSONObject row = tableRows.getJSONObject(index);
                if (ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(row).get("isRepeatClone"))) {
                    continue;
                }
                boolean add = false;
                int dynamicHeaderColCount = 0;
                List<JSONObject> headerCellsInRow = new ArrayList<>();
                JSONArray rowContent = row.getJSONArray("content");
                for (int c = 0; rowContent != null && c < rowContent.size(); c++) {
                    JSONObject cell = rowContent.getJSONObject(c);
                    JSONObject cellBind = ReportJsonUtils.attrsOf(cell).getJSONObject("bindData");
                    String extracted = WordEditorSupport.extractDatasetFromCell(cell);
                    boolean hasExtract = extracted != null && !extracted.isEmpty();
                    // A header cell needs isBindData true, a truthy dataset, bindArea "header" and
                    // a non-empty dataset extracted from the cell.
                    if (cellBind != null && Boolean.TRUE.equals(cellBind.getBoolean("isBindData")) && ReportJsonUtils.isTruthy(cellBind.get("dataset")) && "header".equals(cellBind.getString("bindArea")) && hasExtract) {
                        dynamicHeaderColCount++;
                        headerCellsInRow.add(cell);
                        String headStr = cellBind.getString("dataset");
                        if (!(dynamicTableHeadList.get(headStr) instanceof JSONArray)) {
                            dynamicTableHeadList.put(headStr, new JSONArray());
                        }
                        // Each row is recorded once, under the dataset of its first qualifying
                        // cell, although every qualifying dataset gets a list.
                        if (!add) {
                            dynamicTableHeadList.getJSONArray(headStr).add(row);
                            dynamicTableHeadList.getJSONArray("headRow").add(index);
                            add = true;
                        }
                    }
                }
                // A row with several header cells is multi-level. Its cell count is stored under
                // the row index.
                if (dynamicHeaderColCount > 1) {
                    dynamicTableHeadList.put("multiLevel", true);
                    if (!(dynamicTableHeadList.get("multiLevelRows") instanceof JSONObject)) {
                        dynamicTableHeadList.put("multiLevelRows", new JSONObject(true));
                    }
                    if (!(dynamicTableHeadList.get("headerLevelPaths") instanceof JSONObject)) {
                        dynamicTableHeadList.put("headerLevelPaths", new JSONObject(true));
                    }
                    dynamicTableHeadList.getJSONObject("multiLevelRows").put(String.valueOf(index), dynamicHeaderColCount);
                    List<JSONObject> sortedHeaderCells = new ArrayList<>(headerCellsInRow);
                    // Cells are ordered by colIndex, and a missing coordinate counts as 0.
                    sortedHeaderCells.sort((a, b) -> {
                        JSONObject avc = ReportJsonUtils.attrsOf(a).getJSONObject("visionCoordinate");
                        JSONObject bvc = ReportJsonUtils.attrsOf(b).getJSONObject("visionCoordinate");
                        Integer ac = avc == null ? Integer.valueOf(0) : avc.getInteger("colIndex");
                        Integer bc = bvc == null ? Integer.valueOf(0) : bvc.getInteger("colIndex");
                        return Integer.compare(ac == null ? 0 : ac, bc == null ? 0 : bc);
                    });
                    JSONArray levelPath = new JSONArray();
                    for (int idx = 0; idx < sortedHeaderCells.size(); idx++) {
                        JSONObject c = sortedHeaderCells.get(idx);
                        String firstDs = ReportJsonUtils.attrsOf(c).getJSONObject("bindData").getString("dataset");
                        String extracted = WordEditorSupport.extractDatasetFromCell(c);
                        // The first entry is the first cell's bound dataset. Later entries prefer
                        // the extracted dataset. For example, cells bound to A and extracting B
                        // give the path [A, B], stored under the key A.
                        String value = idx == 0 ? firstDs : ReportJsonUtils.isTruthy(extracted) ? extracted : firstDs;
                        if (ReportJsonUtils.isTruthy(value)) {
                            levelPath.add(value);
                        }
                    }
                    if (!levelPath.isEmpty()) {
                        dynamicTableHeadList.getJSONObject("headerLevelPaths").put(levelPath.getString(0), levelPath);
                    }
                }
            }

            int colNum = 0;
            // incrementalReplace is off while every row of this table is built, and is restored
            // after the loop.
            boolean incrementalReplaceFlag = DealReport.incrementalReplace;
            DealReport.incrementalReplace = false;
            for (int i = 0; i < tableRows.size(); i++) {
                // The row is deep cloned, so the template in tableRows stays unchanged.
                JSONObject curRow = ReportJsonUtils.deepClone(tableRows.getJSONObject(i));
                if (ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(curRow).get("isRepeatClone"))) {
                    // 跳过重复克隆行
                    continue;
                }
                // colNum is reset for each row. After the loop it holds the count from the last
                // processed row, which is the value used by the widening step below.
                colNum = 0;
                JSONArray curRowContent = curRow.getJSONArray("content");
                for (int c = 0; curRowContent != null && c < curRowContent.size(); c++) {
                    JSONObject item = curRowContent.getJSONObject(c);
                    JSONObject itemBind = ReportJsonUtils.attrsOf(item).getJSONObject("bindData");
                    if (itemBind != null && Boolean.TRUE.equals(itemBind.getBoolean("dynamicCell")) && !ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(item).get("isRepeatClone"))) {
                        colNum++;
                    }
                }
                JSONArray cols = new JSONArray();
                int spliceIndex = -1;
                JSONArray headRowArr = dynamicTableHeadList.getJSONArray("headRow");
                // A header row is expanded together with its whole dataset group through
                // dealDynamicHead. A header row with no matching group adds nothing.
                if (headRowArr != null && !headRowArr.isEmpty() && headRowArr.contains(i)) {
                    // Uses the first cell's binding whatever its area. Only when that is null does
                    // it look for the first later header cell that has a dataset.
                    JSONObject headBind = ReportJsonUtils.attrsOf(curRowContent.getJSONObject(0)).getJSONObject("bindData");
                    for (int c = 1; headBind == null && c < curRowContent.size(); c++) {
                        JSONObject cb = ReportJsonUtils.attrsOf(curRowContent.getJSONObject(c)).getJSONObject("bindData");
                        if (cb != null && "header".equals(cb.getString("bindArea")) && ReportJsonUtils.isTruthy(cb.get("dataset"))) {
                            headBind = cb;
                        }
                    }
                    String headTable = headBind == null ? null : headBind.getString("dataset");
                    if (ReportJsonUtils.isTruthy(headTable)) {
                        if (dynamicTableHeadList.get(headTable) instanceof JSONArray) {
                            JSONObject headerLevelPaths = dynamicTableHeadList.getJSONObject("headerLevelPaths");
                            JSONArray levelPath = headerLevelPaths != null && headerLevelPaths.get(headTable) instanceof JSONArray
                                    ? headerLevelPaths.getJSONArray(headTable) : null;
                            JSONArray list = DynamicHeadUtils.dealDynamicHead(dynamicTableHeadList.getJSONArray(headTable), headTable, datas, colNum, levelPath);
                            rows.addAll(list);
                            // Skips the group's other rows. For example, with a 2-row group, the
                            // next row processed is i plus 2.
                            i += dynamicTableHeadList.getJSONArray(headTable).size() - 1;
                        }
                    }
                    continue;
                }
                for (int j = 0; curRowContent != null && j < curRowContent.size(); j++) {
                    JSONObject curCol = ReportJsonUtils.deepClone(curRowContent.getJSONObject(j));
                    JSONObject colBind = ReportJsonUtils.attrsOf(curCol).getJSONObject("bindData");
                    if (colBind != null && Boolean.TRUE.equals(colBind.getBoolean("dynamicCell"))) {
                        // Only the first dynamic cell is passed on, together with the dynamic cell
                        // count. Later dynamic cells in the same row are not passed to
                        // dealColTableCell.
                        if (spliceIndex == -1) {
                            spliceIndex = j;
                            TableCellReplacer.dealColTableCell(curCol, datas, cols, Integer.valueOf(colNum));
                        }
                    } else {
                        TableCellReplacer.dealColTableCell(curCol, datas, cols);
                    }
                }
                // The row's cells are replaced by whatever dealColTableCell added to cols.
                curRow.put("content", cols);
                ReportJsonUtils.attrsOf(curRow).put("id", WordEditorSupport.getUUid());
                rows.add(curRow);
            }
            DealReport.incrementalReplace = incrementalReplaceFlag;

            // Replaces only the first node whose dataset equals the table name and whose type is
            // colTable. Unlike row tables, partBindDataset is not consulted here.
            int nums = 0;
            for (int nodeIndex = 0; nodeIndex < resultContent.size(); nodeIndex++) {
                JSONObject node = resultContent.getJSONObject(nodeIndex);
                if (nums == 0) {
                    JSONObject nodeBind = ReportJsonUtils.attrsOf(node).getJSONObject("bindData");
                    JSONObject nodeTbd = nodeBind == null ? null : nodeBind.getJSONObject("tableBindData");
                    if (nodeTbd != null && tableName.equals(nodeTbd.getString("dataset")) && "colTable".equals(nodeTbd.getString("tableType"))) {
                        ReportJsonUtils.spliceReplace(resultContent, nodeIndex, length, rows);
                        nums++;
                    }
                }
                // Each node not marked as bound is widened when the last row had exactly one
                // dynamic cell and colData is non-empty. The check uses the node read before any
                // splice.
                Object colDataRaw = datas == null ? null : datas.get("colData");
                JSONObject nodeBind2 = ReportJsonUtils.attrsOf(node).getJSONObject("bindData");
                JSONObject nodeTbd2 = nodeBind2 == null ? null : nodeBind2.getJSONObject("tableBindData");
                boolean nodeBound = nodeTbd2 != null && Boolean.TRUE.equals(nodeTbd2.getBoolean("isBindData"));
                if (colNum == 1 && !nodeBound && colDataRaw instanceof JSONArray && !((JSONArray) colDataRaw).isEmpty()) {
                    if (node.get("content") instanceof JSONArray && !node.getJSONArray("content").isEmpty()) {
                        JSONObject firstCell = node.getJSONArray("content").getJSONObject(0);
                        // For example, a first cell with colspan 2 and 4 colData entries becomes
                        // colspan 5.
                        if (ReportJsonUtils.attrsOf(firstCell).getIntValue("colspan") > 1) {
                            ReportJsonUtils.attrsOf(firstCell).put("colspan", ReportJsonUtils.attrsOf(firstCell).getIntValue("colspan") + ((JSONArray) colDataRaw).size() - 1);
                        } else {
                            // With exactly two cells, the second is copied once per extra colData
                            // entry. For example, 3 entries turn [label, value] into [label,
                            // value, value, value].
                            if (node.getJSONArray("content").size() == 2 && node.getJSONArray("content").get(1) != null) {
                                for (int cloneNum = 0; cloneNum < ((JSONArray) colDataRaw).size() - 1; cloneNum++) {
                                    JSONObject newCloneCell = ReportJsonUtils.deepClone(node.getJSONArray("content").getJSONObject(1));
                                    // The copies get new ids, so they do not share ids with the
                                    // cell they were cloned from.
                                    ReportNodeBuilder.changeAllNodeId(newCloneCell);
                                    node.getJSONArray("content").add(newCloneCell);
                                }
                            }
                        }
                    }
                }
            }
            JSONArray colDataOut = datas != null && datas.get("colData") instanceof JSONArray ? datas.getJSONArray("colData") : new JSONArray();
            // Hidden columns are removed from the document after replacement, using the colData,
            // which is empty when there is no data.
            result = DynamicHeadUtils.deleteHiddenColsForColTableAfterReplace(result, colDataOut, DealReport.docRules);
            MultiLevelHeaderMergeUtils.mergeColTableMultiLevelHeaderHorizontal(rows);
            // resultContent is read again from result, so the next table searches the current
            // content.
            resultContent = result.getJSONArray("content");
        }
        // Returns result after every table's removals have run.
        return result;
    }
}
