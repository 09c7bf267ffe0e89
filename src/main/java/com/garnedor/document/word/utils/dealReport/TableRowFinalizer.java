/*
 * Post-processes the rows of one rendered table, held as a JSONArray of row nodes whose cells sit
 * in each row's "content" array and whose settings sit in their attrs. applyRowRuleHidden resolves
 * each row's visibility rule and each cell's style rule, reading rule definitions and the
 * repeat-area flag from static fields on DealReport and writing the table-wide hidden flag back
 * there. fillFormulaCells widens short unbound rows by cloning their formula cells once per cell
 * found in the related data column. deleteStaticHiddenColsForUnboundRows drops statically hidden
 * cells from unbound rows and marks the result node. All three edit the passed arrays and nodes in
 * place rather than returning new ones.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 表格行尾处理：行规则隐藏 + 规则样式 + 空行公式延伸 + 静态列规则统一删除
final class TableRowFinalizer {

    private static final Logger LOGGER = LoggerFactory.getLogger(TableRowFinalizer.class);

    /**
     * Only static methods are exposed, so the class is never instantiated.
     */
    private TableRowFinalizer() {
    }

    // 按行规则删除或标记隐藏行，并为带 styleRuleIds 的单元格计算规则样式
    static void applyRowRuleHidden(JSONObject tableRowList,
                                            JSONObject tableColList,
                                            JSONArray resultContent,
                                            Object data,
                                            JSONObject dataObj) {
        // 收集所有动态表格数据集名
        JSONArray tableDatasetList = new JSONArray();
        // The dataset names from both maps are passed only to getStaticTableRowRuleInfo below.
        tableDatasetList.addAll(tableRowList.keySet());
        tableDatasetList.addAll(tableColList.keySet());

        // 收集所有动态行ID
        List<String> allDynamicRowIds = new ArrayList<>();
        // The ids are gathered before any row is removed, so a row's position in this list is its
        // position among dynamic rows in the original order, and that position is the index used
        // into the dataset's rowData. For example, with rows static A, dynamic B and dynamic C,
        // the list is [B, C] and C reads rowData[1].
        for (int i = 0; resultContent != null && i < resultContent.size(); i++) {
            JSONObject item = resultContent.getJSONObject(i);
            JSONObject itemBind = ReportJsonUtils.attrsOf(item).getJSONObject("bindData");
            if (itemBind != null
                && Boolean.TRUE.equals(itemBind.getBoolean("dynamicRow"))) {
                allDynamicRowIds.add(ReportJsonUtils.attrsOf(item).getString("id"));
            }
        }

        // 倒序遍历，删除行时不影响尚未处理的下标
        for (int i = resultContent == null ? -1 : resultContent.size() - 1; i >= 0; i--) {
            final JSONObject rowItem = resultContent.getJSONObject(i);
            JSONObject rowBind = ReportJsonUtils.attrsOf(rowItem).getJSONObject("bindData");
            boolean isDynamicRow = rowBind != null
                && Boolean.TRUE.equals(rowBind.getBoolean("dynamicRow"));
            JSONObject rowTbd = rowBind == null ? null : rowBind.getJSONObject("tableBindData");
            String dataset = rowTbd == null ? null : rowTbd.getString("dataset");

            // 动态行才需要数据
            int index = rowItem == null
                ? -1 : allDynamicRowIds.indexOf(ReportJsonUtils.attrsOf(rowItem).getString("id"));
            // val starts as the whole data object and is replaced only when this is a dynamic row
            // and its dataset's rowData has a truthy entry at index; a missing dataset, a short
            // rowData array or an empty entry leaves it as data. indexOf returns the first match,
            // so rows sharing an id read the same entry.
            Object val = data;
            if (isDynamicRow && index > -1) {
                Object dsData = dataObj == null ? null : dataObj.get(dataset);
                Object rowDataField = dsData instanceof JSONObject ? ((JSONObject) dsData).get("rowData") : null;
                Object rowDataItem = rowDataField instanceof JSONArray && index < ((JSONArray) rowDataField).size()
                    ? ((JSONArray) rowDataField).get(index) : null;
                if (ReportJsonUtils.isTruthy(rowDataItem)) {
                    val = rowDataItem;
                }
            }

            // 行规则：按优先级取首个命中规则
            JSONObject ruleInfo = ReportNodeBuilder.getColTableRowRuleInfo(
                rowItem, dataObj, DealReport.docRules);
            // The three lookups are tried in turn and the first non-null result wins; only the
            // last one is evaluated against the per-row value val, while the first two receive the
            // whole dataObj.
            if (ruleInfo == null) {
                ruleInfo = ReportNodeBuilder.getStaticTableRowRuleInfo(
                    rowItem, dataObj, DealReport.docRules, tableDatasetList);
            }
            if (ruleInfo == null) {
                ruleInfo = RuleEvaluator.getNodeRuleInfo(
                    rowItem, val, DealReport.docRules, isDynamicRow, null);
            }
            boolean ruleHidden = ruleInfo != null
                && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"));

            // 重复区内命中隐藏规则的行直接删除；其余行只标记 ruleHidden
            if (DealReport.isRepeatArea && ruleHidden) {
                ReportJsonUtils.splice(resultContent, i, 1);
            } else {
                // Outside a repeat area, or when no rule hides the row, the row stays and
                // ruleHidden records the outcome as either true or false.
                ReportJsonUtils.attrsOf(rowItem).put("ruleHidden", ruleHidden);
                // 任一行命中 ruleHidden 即置 true
                if (!DealReport.currTableRuleHiddenClone) {
                    // The flag on DealReport is shared static state: it only changes while it is
                    // false, so once any row sets it to true this method never sets it back to
                    // false.
                    DealReport.currTableRuleHiddenClone = ruleHidden;
                }
            }

            // 规则样式：单元格有 styleRuleIds 且尚无 ruleInfo 时计算 ruleInfo
            JSONArray rowContent = rowItem == null ? null : rowItem.getJSONArray("content");
            for (int c = 0; rowContent != null && c < rowContent.size(); c++) {
                JSONObject cellItem = rowContent.getJSONObject(c);
                JSONObject ca = ReportJsonUtils.attrsOf(cellItem);
                Object styleRuleIds = ca.get("styleRuleIds");
                // A cell that already carries a non-null ruleInfo is skipped. Evaluation uses the
                // whole dataObj in non-dynamic mode, not the row value val.
                if (ca.get("ruleInfo") == null && styleRuleIds instanceof JSONArray
                    && !((JSONArray) styleRuleIds).isEmpty()) {
                    ca.put("ruleInfo", RuleEvaluator.getNodeRuleInfo(
                        cellItem, dataObj, DealReport.docRules, false, null));
                }
            }
        }
    }

    // 为 resultContent 中未绑定数据、单元格数不足的行，按关联数据单元格所在行的同列单元格数克隆公式单元格
    static void fillFormulaCells(JSONArray resultContent,
                                          JSONArray pContent,
                                          JSONObject parent,
                                          JSONObject dataObj) {
        // resultContent supplies the expected width and pContent must contain a formula row, so an
        // empty or null array for either means there is nothing to fill.
        if (resultContent == null || resultContent.isEmpty()
            || pContent == null || pContent.isEmpty()) {
            return;
        }
        // 首行各单元格 colspan 之和作为期望的每行单元格数
        final JSONObject headerRow = resultContent.getJSONObject(0);
        JSONArray hrContent = headerRow == null ? null : headerRow.getJSONArray("content");
        int expectedCellCount = 0;
        if (hrContent != null && !hrContent.isEmpty()) {
            int spanSum = 0;
            for (int c = 0; c < hrContent.size(); c++) {
                // A cell without a colspan counts as 1. For example, header colspans 1, 2 and 1
                // give an expected width of 4.
                int colspan = ReportJsonUtils.attrsOf(hrContent.getJSONObject(c)).getIntValue("colspan");
                spanSum += colspan == 0 ? 1 : colspan;
            }
            expectedCellCount = spanSum;
        }
        // 从 pContent 中取第一行带公式单元格的行作为模板
        JSONObject formulaTemplateRow = null;
        // Only the first row with at least one cell whose formulaSetting.isFormula is true is
        // kept. The check below returns early when no such row exists or its content is empty, so
        // no row is filled unless pContent has a formula row.
        for (int r = 0; r < pContent.size(); r++) {
            final JSONObject row = pContent.getJSONObject(r);
            JSONArray rc = row == null ? null : row.getJSONArray("content");
            boolean hasFormula = false;
            for (int c = 0; rc != null && c < rc.size(); c++) {
                JSONObject fs = ReportJsonUtils.attrObjOf(rc.getJSONObject(c), "formulaSetting");
                if (fs != null && Boolean.TRUE.equals(fs.getBoolean("isFormula"))) {
                    hasFormula = true;
                    break;
                }
            }
            if (hasFormula) {
                formulaTemplateRow = row;
                break;
            }
        }
        // An expected width of 0 arises when the first row of resultContent has no cells.
        if (expectedCellCount <= 0 || formulaTemplateRow == null
            || !(formulaTemplateRow.get("content") instanceof JSONArray)
            || formulaTemplateRow.getJSONArray("content").isEmpty()) {
            return;
        }
        for (int r = 0; r < resultContent.size(); r++) {
            final JSONObject resultRow = resultContent.getJSONObject(r);
            JSONObject rb = ReportJsonUtils.attrsOf(resultRow).getJSONObject("bindData");
            JSONObject rbTbd = rb == null ? null : rb.getJSONObject("tableBindData");
            boolean hasDataBind = rbTbd != null && Boolean.TRUE.equals(rbTbd.getBoolean("isBindData"));
            // Rows whose tableBindData.isBindData is true are left alone, as are rows without a
            // non-empty content array.
            if (hasDataBind || !(resultRow.get("content") instanceof JSONArray)
                || resultRow.getJSONArray("content").isEmpty()) {
                continue;
            }
            // 收集该行所有公式单元格（支持每行有多个公式单元格）
            JSONArray rrContent = resultRow.getJSONArray("content");
            List<JSONObject> formulaCells = new ArrayList<>();
            for (int c = 0; c < rrContent.size(); c++) {
                JSONObject fs = ReportJsonUtils.attrObjOf(rrContent.getJSONObject(c), "formulaSetting");
                if (fs != null && Boolean.TRUE.equals(fs.getBoolean("isFormula"))) {
                    formulaCells.add(rrContent.getJSONObject(c));
                }
            }
            if (formulaCells.isEmpty()) {
                continue;
            }
            // 只填充单元格数不足的行
            int currentCellCount = 0;
            // Width counts colspans the same way as the first row does: two plain cells give 2, so
            // with an expected width of 4 the row is filled, while a row already at 4 or more is
            // skipped.
            for (int c = 0; c < rrContent.size(); c++) {
                int colspan = ReportJsonUtils.attrsOf(rrContent.getJSONObject(c)).getIntValue("colspan");
                currentCellCount += colspan == 0 ? 1 : colspan;
            }
            if (currentCellCount >= expectedCellCount) {
                continue;
            }
            // 每个公式单元格独立找自己在行内的原位置
            for (JSONObject formulaCell : formulaCells) {
                // The position is looked up again for each formula cell because an earlier
                // replacement in this row changes the indexes. Matching is by attrs id through
                // Objects.equals, so a cell with no id matches the first cell that also has none.
                int formulaCellIndex = -1;
                for (int c = 0; c < rrContent.size(); c++) {
                    if (Objects.equals(ReportJsonUtils.attrsOf(rrContent.getJSONObject(c)).getString("id"),
                        ReportJsonUtils.attrsOf(formulaCell).getString("id"))) {
                        formulaCellIndex = c;
                        break;
                    }
                }
                // 通过 rules.formulaParam 的 relatedId 找到关联的数据绑定单元格，取其 visionCoordinate
                JSONObject fs = ReportJsonUtils.attrObjOf(formulaCell, "formulaSetting");
                JSONObject rules = fs == null ? null : fs.getJSONObject("rules");
                // Both coordinates default to 0, so when no parameter resolves to a body data cell
                // the search below uses row 0 and column 0.
                int colIndex = 0;
                int rowIndex = 0;
                if (rules != null && rules.get("formulaParam") instanceof JSONArray) {
                    JSONArray formulaParams = rules.getJSONArray("formulaParam");
                    for (int x = 0; x < formulaParams.size(); x++) {
                        final JSONObject param = formulaParams.getJSONObject(x);
                        final String replacedStr = param.getString("replacedStr");
                        // Only parameters whose replacedStr names a cell reference, in Chinese or
                        // English, are followed; the first one whose related node is a data-bound
                        // cell in the body area decides the coordinates.
                        if (replacedStr == null
                            || (!replacedStr.contains("单元格") && !replacedStr.contains("Cell"))) {
                            continue;
                        }
                        final String relatedId = param.getString("relatedId");
                        final JSONObject relatedFound = WordEditorSupport.getRelatedNode(parent, relatedId);
                        final JSONObject fromNode = relatedFound == null
                            ? null : relatedFound.getJSONObject("fromNode");
                        if (fromNode == null) {
                            continue;
                        }
                        final JSONObject fromBind = ReportJsonUtils.attrsOf(fromNode).getJSONObject("bindData");
                        final JSONObject fromTbd = fromBind == null
                            ? null : fromBind.getJSONObject("tableBindData");
                        final boolean isDataBind = fromTbd != null
                            && Boolean.TRUE.equals(fromTbd.getBoolean("isBindData"))
                            && "body".equals(fromBind.getString("bindArea"));
                        if (isDataBind) {
                            final JSONObject vc = ReportJsonUtils.attrsOf(fromNode).getJSONObject("visionCoordinate");
                            colIndex = vc.getIntValue("colIndex");
                            rowIndex = vc.getIntValue("rowIndex");
                            break;
                        }
                    }
                }
                // 在 resultContent 中找与关联单元格同一 rowIndex 的行
                JSONObject relatedRow = null;
                // The first row in resultContent that has any cell at the related rowIndex is
                // used; later rows with the same rowIndex are ignored.
                for (int rr = 0; rr < resultContent.size(); rr++) {
                    final JSONObject row = resultContent.getJSONObject(rr);
                    JSONArray rowCs = row == null ? null : row.getJSONArray("content");
                    boolean match = false;
                    for (int c = 0; rowCs != null && c < rowCs.size(); c++) {
                        final JSONObject vc = ReportJsonUtils.attrsOf(rowCs.getJSONObject(c))
                            .getJSONObject("visionCoordinate");
                        if (vc != null && vc.getIntValue("rowIndex") == rowIndex) {
                            match = true;
                            break;
                        }
                    }
                    if (match) {
                        relatedRow = row;
                        break;
                    }
                }
                // 统计关联行中与关联单元格同列的单元格数
                int count = 0;
                // count is the number of cells in that row at the related column. For example, if
                // the related row holds three cells with colIndex 2, the formula cell is replaced
                // by three clones with _colDataIndex 0, 1 and 2.
                if (relatedRow != null && relatedRow.get("content") instanceof JSONArray) {
                    JSONArray rowCs = relatedRow.getJSONArray("content");
                    for (int c = 0; c < rowCs.size(); c++) {
                        final JSONObject vc = ReportJsonUtils.attrsOf(rowCs.getJSONObject(c))
                            .getJSONObject("visionCoordinate");
                        if (vc != null && vc.getIntValue("colIndex") == colIndex) {
                            count++;
                        }
                    }
                }
                // 按数量克隆公式单元格并替换原单元格
                JSONArray cells = new JSONArray();
                // Each clone gets a fresh id so the copies do not share the template's id. When
                // count is 0 the list stays empty, and the replacement below removes the formula
                // cell from the row.
                for (int x = 0; x < count; x++) {
                    final JSONObject curCell = ReportJsonUtils.deepClone(formulaCell);
                    ReportJsonUtils.attrsOf(curCell).put("id", WordEditorSupport.getUUid());
                    ReportJsonUtils.attrsOf(curCell).put("_colDataIndex", x);
                    cells.add(curCell);
                }
                // A formula cell is replaced only when its position was found in this row.
                if (formulaCellIndex >= 0) {
                    ReportJsonUtils.spliceReplace(rrContent, formulaCellIndex, 1, cells);
                }
            }
        }
    }

    // 删除未绑定数据的行中命中静态隐藏列的单元格，并标记列隐藏已处理
    static void deleteStaticHiddenColsForUnboundRows(JSONObject rowTableStaticHiddenCols,
                                                    JSONArray resultContent,
                                                    JSONObject result) {
        // With no static hidden columns the method returns before columnHiddenHandled is set.
        if (rowTableStaticHiddenCols == null || rowTableStaticHiddenCols.isEmpty()) {
            return;
        }
        for (int r = 0; resultContent != null && r < resultContent.size(); r++) {
            final JSONObject rowItem = resultContent.getJSONObject(r);
            JSONObject rowBind = ReportJsonUtils.attrsOf(rowItem).getJSONObject("bindData");
            JSONObject rowTbd = rowBind == null ? null : rowBind.getJSONObject("tableBindData");
            // 只处理未绑定数据的行
            if ((rowTbd == null || !Boolean.TRUE.equals(rowTbd.getBoolean("isBindData")))
                && rowItem.get("content") instanceof JSONArray) {
                final JSONArray rowCells = rowItem.getJSONArray("content");
                // Cells are visited from the end, so removing one does not shift the cells still
                // to be checked, and the cellIndex passed to the hidden-column test is still each
                // cell's original position in the row.
                for (int cellIndex = rowCells.size() - 1; cellIndex >= 0; cellIndex--) {
                    final JSONObject cellItem = rowCells.getJSONObject(cellIndex);
                    if (ColumnHiddenUtils.isStaticColHiddenCell(cellItem, cellIndex, rowTableStaticHiddenCols)) {
                        ReportJsonUtils.splice(rowCells, cellIndex, 1);
                    }
                }
            }
        }
        // The flag is set whenever the hidden-column map is non-empty, even when resultContent is
        // null or no cell was removed.
        ReportJsonUtils.attrsOf(result).put("columnHiddenHandled", true);
    }

}
