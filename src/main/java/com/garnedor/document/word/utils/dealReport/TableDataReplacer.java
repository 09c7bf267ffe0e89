/*
 * Expands a report table held as nested JSON nodes against its bound data and returns a new table
 * node. dealTableData first rewrites partially bound rows with combined dataset names and deep
 * clones the table. classifyTableRows then walks the source rows, filling plain rows in the clone
 * and grouping bound rows by dataset into row, column, repeat-area and flow-repeat maps. Repeat
 * areas are expanded through handleTableRepeatList and dealNestedRepeat before the other groups go
 * to their replacers, then row hiding, formulas, column hiding, export and coordinate reset.
 * Static fields on DealReport, notably the hidden-node counter, are read and changed throughout.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>表格数据替换核心引擎类</p>
 *
 * <p>模块概述：负责表格节点数据替换的全流程，包括表格区域数据集解析、表格行分类、重复区域展开（含嵌套重复）、
 * 行/列表格数据替换、流式重复处理、列隐藏计算及 ELN 字段处理等。</p>
 *
 * <p>核心依赖：</p>
 * <ul>
 * <li>{@link DealReport} - 表格处理状态静态字段（{@code currTableInnerHiddenNodeCount}、{@code docRules}、
 * {@code curPageOption}、{@code currTableReplaceType}、{@code incrementalReplace}、
 * {@code currTableRuleHiddenClone}）及 {@code costMs}</li>
 * <li>{@link TableCellDataReplacer} - 单元格数据替换</li>
 * <li>{@link WordEditorSupport} - UUID 生成、ELN 图片处理</li>
 * <li>{@link ColumnHiddenUtils} - 列隐藏计算</li>
 * <li>{@link RuleEvaluator} - 节点规则取值</li>
 * <li>{@link WordNodesJsonProcessor} - 替换节点处理、Word 节点 JSON 处理</li>
 * <li>{@link TableStyleExporter} - 表格导出样式属性处理</li>
 * <li>{@link ReportJsonUtils} / {@link ReportNodeProcessors} - 数据类型转换、深层路径取值等工具方法</li>
 * </ul>
 *
 * <p><b>注意：</b>本类不暴露构造函数，仅提供静态方法，
 * 通过 {@code TableDataReplacer.方法名(...)} 调用。</p>
 *
 * @see DealReport
 */
final class TableDataReplacer {

    /** 日志记录器 */
    private static final Logger LOGGER = LoggerFactory.getLogger(TableDataReplacer.class);

    // ================================================================================================
    // 表格数据替换核心引擎
    // ================================================================================================

    /**
     * <p>类私有构造函数</p>
     *
     * <p>该类的所有方法均为 static，不需要实例化，避免被实例化。</p>
     */
    private TableDataReplacer() {
        // =====【工具类，无需实例化】
    }

    /**
     * <p>获取表格区域绑定的数据集名称列表</p>
     *
     * <p>【数据出入】入参：1、table - 当前表格节点，JSONObject；</p>
     *
     * <p>【数据出入】出参：数据集名称列表（JSONArray）</p>
     *
     * <p>【逻辑判断】1、只收集表格行上 tableBindData 绑定状态为数据绑定的数据集（部分绑定时取 partBindDataset）；</p>
     *
     * <p>【逻辑判断】2、按数据集名称去重，保持原有顺序；</p>
     *
     * @param table 当前表格节点
     * @return JSONArray 类型，表格区域绑定的数据集名称列表
     */
    static JSONArray getTableAreaDataSet(JSONObject table) {
        // =====【创建表格区域数据集容器】
        JSONArray tableAreaDataSet = new JSONArray();
        // =====【table 与 content 容错，保持输出结构稳定】
        JSONArray content = table == null ? null : table.getJSONArray("content");
        // A null table or a table without a content array yields an empty array rather than null,
        // so callers can iterate the result without a check.
        if (content == null) {
            return tableAreaDataSet;
        }
        // =====【遍历表格每行】
        for (int i = 0; i < content.size(); i++) {
            JSONObject rowItem = content.getJSONObject(i);
            // The binding is read from each row's attrs, so only row-level bindings count;
            // bindings placed on cells or text nodes inside the row are not collected here.
            JSONObject bindData = ReportJsonUtils.attrsOf(rowItem).getJSONObject("bindData");
            JSONObject tableBindData = bindData == null ? null : bindData.getJSONObject("tableBindData");
            // =====【仅收集表格部分绑定或全部绑定的数据集】
            if (tableBindData != null && Boolean.TRUE.equals(tableBindData.getBoolean("isBindData"))) {
                // The isPartBind flag sits on bindData, one level above tableBindData, and picks
                // which name is used. For example, a row with isPartBind true and partBindDataset
                // "orders_items" contributes "orders_items" rather than its plain dataset name.
                String tableName = Boolean.TRUE.equals(bindData.getBoolean("isPartBind"))
                        ? tableBindData.getString("partBindDataset") : tableBindData.getString("dataset");
                // =====【去重判断，避免重复】
                boolean exists = false;
                // Duplicates are found by a linear scan comparing String.valueOf of each stored
                // entry, which is enough for the small number of datasets a table carries.
                for (Object name : tableAreaDataSet) {
                    if (String.valueOf(name).equals(tableName)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    // Names keep the order of their first appearance: rows bound to A, B, A give
                    // the array [A, B].
                    tableAreaDataSet.add(tableName);
                }
            }
        }
        return tableAreaDataSet;
    }

    /**
     * <p>按数据源展开表格重复区域的行</p>
     *
     * <p>处理逻辑：数据源为非空数组时，按数据条数复制重复区行并替换单元格数据，同时调整 rowspan；
     * 否则将重复区行标记为隐藏（dataSetHidden）；</p>
     *
     * <p>【数据出入】入参：1、list - 重复区表格行列表，JSONArray；</p>
     *
     * <p>【数据出入】入参：2、data - 数据源，可为数组、空值或其他对象；</p>
     *
     * <p>【数据出入】入参：3、resTable - 表格节点，JSONObject；</p>
     *
     * <p>【数据出入】入参：4、repeatDataSet - 重复数据集名称，String；</p>
     *
     * <p>【数据出入】出参：处理后的结果表格行列表（JSONArray）</p>
     *
     * <p>【逻辑判断】1、数据源为空或非数组时，行整体隐藏并计入隐藏节点数；</p>
     *
     * <p>【逻辑判断】2、datasetList 长度为 1 的行按数据逐条复制，长度为 2 的行作为嵌套重复收集后统一处理；</p>
     *
     * @param list 重复区表格行列表
     * @param data 数据源
     * @param resTable 表格节点
     * @param repeatDataSet 重复数据集名称
     * @return JSONArray 类型，处理后的结果表格行列表
     */
    static JSONArray handleTableRepeatList(JSONArray list, Object data, JSONObject resTable, String repeatDataSet) {
        // =====【定义最终的动态表格返回结果】
        JSONArray result = new JSONArray();
        // =====【数据源为空或非数组对象，则重复区行标识为隐藏状态】
        if (!(data instanceof JSONArray) || ((JSONArray) data).isEmpty()) {
            // The counter is raised once for the whole repeat area, not once per row, because the
            // area is treated as one hidden node.
            DealReport.currTableInnerHiddenNodeCount++;
            // =====【调整首行相关单元格的 rowspan】
            TableCoordinateUtils.dealCellRowspan(list.getJSONObject(0), resTable, result, -list.size() + 1);
            for (int il = 0; il < list.size(); il++) {
                // Each template row is cloned so the rows in list stay untouched. The same number
                // of rows is returned, now marked dataSetHidden with fresh ids, so the caller's
                // splice swaps the area for an equally sized hidden block.
                JSONObject row = ReportJsonUtils.deepClone(list.getJSONObject(il));
                ReportJsonUtils.attrsOf(row).put("id", WordEditorSupport.getUUid());
                ReportJsonUtils.attrsOf(row).put("dataSetHidden", true);
                result.add(row);
            }
            return result;
        }
        // =====【执行到此处，表明当前数据源为非空数组】
        if (list == null || list.isEmpty()) {
            return result;
        }
        // A template row already flagged dataSetHidden was counted as hidden earlier; since data
        // now exists, the counter is lowered to keep it balanced.
        if (Boolean.TRUE.equals(ReportJsonUtils.attrsOf(list.getJSONObject(0)).getBoolean("dataSetHidden"))) {
            // =====【表示当前表格存在数据，则减少隐藏节点计数】
            DealReport.currTableInnerHiddenNodeCount--;
        }
        // Collects rows whose datasetList has two entries, which belong to an inner repeat level
        // and must be expanded together per outer item.
        JSONArray nestedRepeatRowList = new JSONArray();

        // 非克隆行的数量
        int listLength = 0;
        // listLength counts only template rows not flagged isRepeatClone. It feeds the total
        // rowspan calculation for single-level rows, while dealNestedRepeat passes the full list
        // size instead.
        for (int i = 0; i < list.size(); i++) {
            if (!Boolean.TRUE.equals(ReportJsonUtils.attrsOf(list.getJSONObject(i)).getBoolean("isRepeatClone"))) {
                listLength++;
            }
        }
        // 遍历数据集
        JSONArray dataArr = (JSONArray) data;
        // The output is ordered item by item: all template rows for item 0, then all for item 1,
        // and so on. With two template rows and three items, six rows come out.
        for (int i = 0; i < dataArr.size(); i++) {
            Object item = dataArr.get(i);
            // 遍历重复区行
            for (int il = 0; il < list.size(); il++) {
                // Rows flagged isRepeatClone are skipped, so clones left from an earlier expansion
                // are never expanded a second time.
                JSONObject litem = list.getJSONObject(il);
                // 除重复克隆的行外，均执行相关逻辑
                if (!Boolean.TRUE.equals(ReportJsonUtils.attrsOf(litem).getBoolean("isRepeatClone"))) {
                    // The length of datasetList chooses the handling: 1 means a single-level
                    // repeat row, 2 means a row of a two-level nest; rows with any other length,
                    // including a missing list, produce no output.
                    JSONArray datasetList = ReportJsonUtils.attrsOf(litem)
                            .getJSONObject("repeatAreaBind") == null
                            ? null : ReportJsonUtils.attrsOf(litem).getJSONObject("repeatAreaBind")
                            .getJSONArray("datasetList");
                    // A missing repeatAreaBind or datasetList gives length 0, which matches
                    // neither branch below.
                    int dsLen = datasetList == null ? 0 : datasetList.size();
                    // Before a single-level row is output, any nested rows collected just above it
                    // are expanded first, so the generated rows keep the template's top-to-bottom
                    // order.
                    if (dsLen == 1) {
                        // ---【处理重复嵌套】---
                        if (!nestedRepeatRowList.isEmpty()) {
                            // 处理重复嵌套的情况
                            JSONArray nestedNewRows = dealNestedRepeat(nestedRepeatRowList, dataArr, item, i, list);
                            // The nested rows for the current outer item are appended ahead of the
                            // single-level row that follows them in the template.
                            result.addAll(nestedNewRows);
                            // The collection is emptied so the same nested rows are not expanded
                            // again when the next single-level row is reached.
                            nestedRepeatRowList = new JSONArray();
                        }
                        // 深拷贝当前行
                        JSONObject currTable2 = ReportJsonUtils.deepClone(litem);
                        // id 为唯一标识，若存在重复需要唯一处理避免冲突
                        ReportJsonUtils.attrsOf(currTable2).put("id", WordEditorSupport.getUUid());
                        // 非首条数据生成的行标记为重复克隆行
                        ReportJsonUtils.attrsOf(currTable2).put("isRepeatClone", i != 0);

                        // 遍历行内单元格
                        JSONArray rowContent = currTable2.getJSONArray("content");
                        // The loop works on the clone's content, so removing cells changes only
                        // the generated row and never the template.
                        for (int cellIndex = 0; cellIndex < rowContent.size(); cellIndex++) {
                            // Each cell is checked for its own repeat binding to decide whether it
                            // takes per-item data or is a shared cell.
                            JSONObject cellNode = rowContent.getJSONObject(cellIndex);
                            // 存在单元格重复数据集
                            JSONArray curBind = ReportJsonUtils.attrsOf(cellNode)
                                    .getJSONArray("currentCellRepeatAreaBind");
                            // Cells bound to the repeat area are filled from the current data
                            // item; its rowspanData and colspanData fields, if present, are passed
                            // along for merged cell handling.
                            if (curBind != null && !curBind.isEmpty()) {
                                // replaceCellData returns the filled cell, which replaces the
                                // original at the same position in the cloned row.
                                rowContent.set(cellIndex, TableCellDataReplacer.replaceCellData(
                                        cellNode, item,
                                        TableCellDataReplacer.getFieldOrMiss(item, "rowspanData"),
                                        TableCellDataReplacer.getFieldOrMiss(item, "colspanData"),
                                        null, null, null, null));
                            } else {
                                // Cells without a repeat binding, such as a label spanning the
                                // whole area, are kept only in the rows generated for the first
                                // item; later copies drop them and the kept cell covers them
                                // through rowspan.
                                if (i != 0) {
                                    // 未绑定重复数据集的单元格仅保留在首条数据生成的行中，其余行删除
                                    ReportJsonUtils.splice(rowContent, cellIndex, 1);
                                    // The splice shifts later cells left by one, so the index
                                    // steps back to visit the cell that moved into this slot.
                                    cellIndex--; // 防止越过删除后的下一位
                                } else {
                                    // ---【获取表格重复替换后的 rowspan】---

                                    int rowspan = TableCellReplacer.calcRepeatTotalRowspan(dataArr, list, listLength);
                                    // 处理过后修改 rowspan，减去原行数后再叠加上rowspan
                                    ReportJsonUtils.attrsOf(cellNode).put("rowspan",
                                            ReportJsonUtils.intOf(
                                                    ReportJsonUtils.attrsOf(cellNode).get("rowspan"))
                                                    - list.size() + rowspan);
                                }
                            }
                        }
                        // The cloned row is added whether or not cells were removed from it.
                        result.add(currTable2);
                    } else if (dsLen == 2) {
                        // ---【两层嵌套重复，此时先行收集】---
                        nestedRepeatRowList.add(litem);
                    }
                }
            }
            // 若存在重复嵌套情况，为避免遗漏，此处在行内循环结束位置再进行一次处理兜底
            if (!nestedRepeatRowList.isEmpty()) {
                // 处理重复嵌套的情况
                JSONArray nestedNewRows = dealNestedRepeat(nestedRepeatRowList, dataArr, item, i, list);
                // After all template rows are visited, nested rows collected at the end of the
                // template are expanded here so none are left out for this item.
                result.addAll(nestedNewRows);
            }
            // The collection is reset per data item, because nested rows are expanded from the
            // current item's inner array and must not carry over to the next item.
            nestedRepeatRowList = new JSONArray();
        }
        // =====【按展开后的行数变化调整首行相关单元格的 rowspan】
        int changeLength = result.size() - list.size() + 1;
        // The delta is the number of generated rows minus the template count plus one. For example
        // two template rows and three items give six rows and a delta of 5.
        TableCoordinateUtils.dealCellRowspan(list.getJSONObject(0), resTable, new JSONArray(), changeLength);

        // =====【重复行赋值过后，重置 dataSetHidden 属性】
        for (int i = 0; i < result.size(); i++) {
            // Every generated row is made visible, clearing any dataSetHidden flag copied from the
            // template rows during cloning.
            ReportJsonUtils.attrsOf(result.getJSONObject(i)).put("dataSetHidden", false);
        }
        return result;
    }

    /**
     * 处理重复嵌套的情况
     *
     * @param rows 重复嵌套行数据
     * @param data 数据源
     * @param curData 当前数据
     * @param i 当前数据集数组的索引
     * @param list 所有表格行
     * @return 处理后的行数据数组
     */
    static JSONArray dealNestedRepeat(
            JSONArray rows, JSONArray data, Object curData,
            int i, JSONArray list) {

        // Result rows are built fresh; the collected template rows are only cloned, never changed.
        JSONArray result = new JSONArray();

        // =====【以首行 datasetList 的第二个数据集作为内层重复数据集，从当前数据中取内层数组】
        if (rows == null || rows.isEmpty()) {
            // With no collected rows there is nothing to expand, so an empty array is returned.
            return result;
        }
        // The inner dataset name is read only from the first collected row, on the assumption that
        // all rows of one nested block share the same datasetList.
        JSONObject firstAttrs = ReportJsonUtils.attrsOf(rows.getJSONObject(0));
        JSONObject rab = firstAttrs.getJSONObject("repeatAreaBind");
        JSONArray dl = rab == null ? null : rab.getJSONArray("datasetList");
        // The second datasetList entry names the inner level. When it is missing, either by the
        // not-found marker or null, the name becomes null and the lookup below has no field to
        // read.
        Object secondRepeatNameObj = ReportJsonUtils.nestedGet(dl, 1, "dataset");
        String secondRepeatName = secondRepeatNameObj != ReportJsonUtils.DEEP_FIND_MISS
                && secondRepeatNameObj != null ? String.valueOf(secondRepeatNameObj) : null;

        // 仅处理为数组数据
        Object innerArrObj = TableCellDataReplacer.getFieldOrMiss(curData, secondRepeatName);
        // Only an array value is expanded; any other value, including a missing field, leaves the
        // result empty, so the nested rows disappear for that outer item.
        if (innerArrObj instanceof JSONArray) {
            JSONArray innerArr = (JSONArray) innerArrObj;
            // Output is ordered inner item by inner item: for each inner element, every collected
            // row is cloned once.
            for (int j = 0; j < innerArr.size(); j++) {
                Object jdata = innerArr.get(j);
                for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                    // 深拷贝当前行
                    JSONObject srow = ReportJsonUtils.deepClone(rows.getJSONObject(rowIndex));
                    // id 为唯一标识，若存在重复需要唯一处理避免冲突
                    ReportJsonUtils.attrsOf(srow).put("id", WordEditorSupport.getUUid());
                    // Only the rows for the first outer item and first inner item are originals;
                    // every other generated row is marked as a repeat clone.
                    ReportJsonUtils.attrsOf(srow).put("isRepeatClone", i != 0 || j != 0);
                    // 遍历处理行内单元格
                    JSONArray srowContent = srow.getJSONArray("content");
                    for (int cellIndex = 0; cellIndex < srowContent.size(); cellIndex++) {
                        JSONObject cellNode = srowContent.getJSONObject(cellIndex);
                        // currentCellRepeatAreaBind lists the repeat levels a cell is bound to;
                        // its size separates outer-only cells from cells bound to the inner level.
                        JSONArray curBind = ReportJsonUtils.attrsOf(cellNode)
                                .getJSONArray("currentCellRepeatAreaBind");
                        if (curBind != null && !curBind.isEmpty()) {
                            // A cell bound only to the outer level is kept once per outer item, on
                            // the first inner copy, and spans the rows generated for the other
                            // inner items.
                            if (curBind.size() == 1) {
                                // 仅绑定外层重复数据
                                if (j != 0) {
                                    // Copies for later inner items drop the outer-only cell
                                    // because the kept copy already spans them.
                                    ReportJsonUtils.splice(srowContent, cellIndex, 1);
                                    cellIndex--; // 防止越过删除后的下一位
                                } else {
                                    // ---【按内层数据条数扩展 rowspan】---
                                    ReportJsonUtils.attrsOf(cellNode).put("rowspan",
                                            ReportJsonUtils.intOf(
                                                    ReportJsonUtils.attrsOf(cellNode).get("rowspan"))
                                                    + (innerArr.size() - 1) * rows.size());
                                    // Outer-only cells take their values from the outer item, not
                                    // from the inner element.
                                    srowContent.set(cellIndex, TableCellDataReplacer.replaceCellData(
                                            cellNode, curData,
                                            TableCellDataReplacer.getFieldOrMiss(curData, "rowspanData"),
                                            TableCellDataReplacer.getFieldOrMiss(curData, "colspanData"),
                                            null, null, null, null));
                                }
                            } else {
                                // Cells bound to the inner level are filled from the inner
                                // element, while rowspanData and colspanData still come from the
                                // outer item.
                                srowContent.set(cellIndex, TableCellDataReplacer.replaceCellData(
                                        cellNode, jdata,
                                        TableCellDataReplacer.getFieldOrMiss(curData, "rowspanData"),
                                        TableCellDataReplacer.getFieldOrMiss(curData, "colspanData"),
                                        null, null, null, null));
                            }
                        } else if (i == 0 && j == 0) {
                            // ---【获取表格重复替换后的 rowspan】---
                            int rowspan = TableCellReplacer.calcRepeatTotalRowspan(data, list, list.size());
                            // 处理过后修改 rowspan，减去原行数后再叠加上rowspan
                            ReportJsonUtils.attrsOf(cellNode).put("rowspan",
                                    ReportJsonUtils.intOf(
                                            ReportJsonUtils.attrsOf(cellNode).get("rowspan"))
                                            - list.size() + rowspan);
                        } else {
                            // Cells with no repeat binding survive only in the very first
                            // generated row; everywhere else they are removed, with the index
                            // stepped back after the shift.
                            ReportJsonUtils.splice(srowContent, cellIndex, 1);
                            cellIndex--; // 防止越过删除后的下一位
                        }
                    }
                    // The generated row is added even if all its cells were removed.
                    result.add(srow);
                }
            }
        }
        // An empty array is returned when the inner value was not an array.
        return result;
    }

    // ================================================================================================
    // 表格数据替换核心引擎
    // ================================================================================================

    /**
     * 表格节点数据替换处理
     *
     * <p>本方法为2参数便捷重载，等价于 {@code dealTableData(table, data, null, null, null)}。</p>
     *
     * @param table 表格 JSON 对象
     * @param data 绑定数据源
     * @return 替换后的表格 JSON 对象
     */
    public static JSONObject dealTableData(JSONObject table, Object data) {
        // Delegates with no clearing flag, no container width and no parent context, so the width
        // is derived from the current page option.
        return dealTableData(table, data, null, null, null);
    }

    /**
     * Runs the full replacement for one table: rewrites partial bindings in place on table, deep
     * clones it, classifies rows, expands repeat areas, then hands row, column and flow groups on
     * before hiding rows, filling formulas, deleting hidden columns, exporting styles and
     * resetting coordinates. Order matters: classification fills the maps every later step reads,
     * and the column step may return a new table whose content is re-read before flow repeats run.
     * toEmpty forces repeat areas to be processed even when their data is absent;
     * parentContextData reaches column hiding.
     */
    public static JSONObject dealTableData(JSONObject table, Object data, Object toEmpty, Object containerWidth, Object parentContextData) {
        // Start time for the performance log written at the end.
        final long tableStartNano = System.nanoTime();

        // =====【阶段1】数据初始化与预处理
        JSONObject dataObj = data instanceof JSONObject ? (JSONObject) data : null;
        // When no usable width is passed, the content width is the page width minus left and right
        // margins, plus the gutter if it sits on the left. For example width 600, margins 50 and
        // 50, left gutter 20 give 480.
        if (!ReportJsonUtils.isTruthy(containerWidth)) {
            double blankAreaWidth =
                    ReportJsonUtils.parseFloatOr(DealReport.curPageOption == null ? null : DealReport.curPageOption.get("left"), 0.0)
                            + ReportJsonUtils.parseFloatOr(DealReport.curPageOption == null ? null : DealReport.curPageOption.get("right"), 0.0);
            // A gutter placed anywhere other than the left does not reduce the width here.
            if (DealReport.curPageOption != null && "left".equals(DealReport.curPageOption.getString("gutterPlace"))) {
                blankAreaWidth += ReportJsonUtils.parseFloatOr(DealReport.curPageOption.get("gutterWidth"), 0.0);
            }
            // Without a page option the width falls back to 0 minus the margins, which are
            // themselves 0 in that case.
            containerWidth = (DealReport.curPageOption == null ? 0.0 : DealReport.curPageOption.getDoubleValue("width")) - blankAreaWidth;
        }

        // toEmpty is read once as a boolean so later steps only check a flag.
        final boolean toEmptyFlag = ReportJsonUtils.isTruthy(toEmpty);

        //将表格区域的一部分数据绑定的元素，即表格内单元格间的数据绑定的表格元素，整合为数据集相关连的形式，用于在合适时机进行正常的替换处理
        //注意table为元素引用，直接更改足以覆盖table节点下所有的子内容。后续再使用需要注意对table及子节点处理前提
        JSONArray pContent = table == null ? null : table.getJSONArray("content");
        // Every row is cloned into a new list; rows with a partial binding also get combined
        // dataset names written into the clones.
        if (pContent != null) {
            JSONArray mapped = new JSONArray();
            for (int i = 0; i < pContent.size(); i++) {
                JSONObject rowItem = pContent.getJSONObject(i);
                JSONObject rowItemClone = ReportJsonUtils.deepClone(rowItem);
                JSONObject rowBind = ReportJsonUtils.attrsOf(rowItem).getJSONObject("bindData");
                // Only rows with isPartBind set are rewritten; all others are copied unchanged.
                if (rowBind != null && Boolean.TRUE.equals(rowBind.getBoolean("isPartBind"))) {
                    JSONArray datasetList = ReportNodeProcessors.getDataSetListFromTableRow(rowItem);
                    List<String> dsNames = new ArrayList<>();
                    for (Object o : datasetList) {
                        dsNames.add(String.valueOf(o));
                    }
                    // The combined name joins the row's datasets with an underscore when there are
                    // several, for example "orders" and "items" give "orders_items"; a single
                    // dataset keeps its name unchanged.
                    String newDataSet = String.join(datasetList.size() > 1 ? "_" : "", dsNames);
                    JSONArray ric = rowItemClone.getJSONArray("content");
                    // 步骤1：为段落数据绑定节点新增 partBindDataset
                    for (int c = 0; ric != null && c < ric.size(); c++) {
                        JSONObject cellItemClone = ric.getJSONObject(c);
                        JSONObject cellBind = ReportJsonUtils.attrsOf(cellItemClone).getJSONObject("bindData");
                        JSONObject cellTbd = cellBind == null ? null : cellBind.getJSONObject("tableBindData");
                        // Cells are skipped unless their tableBindData is bound and names a
                        // dataset.
                        if (cellTbd == null || !Boolean.TRUE.equals(cellTbd.getBoolean("isBindData")) || !ReportJsonUtils.isTruthy(cellTbd.get("dataset"))) {
                            continue;
                        }
                        String curTableName = cellTbd.getString("dataset");
                        JSONArray cellContent = cellItemClone.getJSONArray("content");
                        for (int j = 0; cellContent != null && j < cellContent.size(); j++) {
                            JSONObject paragraphItem = cellContent.getJSONObject(j);
                            JSONArray parContent = paragraphItem == null ? null : paragraphItem.getJSONArray("content");
                            for (int k = 0; parContent != null && k < parContent.size(); k++) {
                                JSONObject textNode = parContent.getJSONObject(k);
                                // Only databind text nodes inside the cell's paragraphs are
                                // updated; other inline nodes keep their attributes.
                                if (textNode == null || !"databind".equals(textNode.getString("type"))) {
                                    continue;
                                }
                                JSONObject tnBind = ReportJsonUtils.attrsOf(textNode).getJSONObject("bindData");
                                if (tnBind != null && Boolean.TRUE.equals(tnBind.getBoolean("isBindData"))) {
                                    // The text node's partBindDataset is its own dataset followed
                                    // by the cell dataset, so a field "price" in a cell bound to
                                    // "orders" becomes "price_orders".
                                    tnBind.put("partBindDataset",
                                            String.valueOf(tnBind.get("dataset")) + "_" + curTableName);
                                }
                            }
                        }
                    }
                    // 步骤2：单元格 tableBindData 统一 partBindDataset
                    for (int c = 0; ric != null && c < ric.size(); c++) {
                        // Second pass over the same cloned cells, this time giving every bound
                        // cell the row's combined name.
                        JSONObject cellItemClone = ric.getJSONObject(c);
                        JSONObject cellBind = ReportJsonUtils.attrsOf(cellItemClone).getJSONObject("bindData");
                        JSONObject cellTbd = cellBind == null ? null : cellBind.getJSONObject("tableBindData");
                        // Both bindData and tableBindData must exist and be bound before the cell
                        // is updated.
                        if (cellBind != null && cellTbd != null && Boolean.TRUE.equals(cellTbd.getBoolean("isBindData"))) {
                            cellTbd.put("partBindDataset", newDataSet);
                        }
                    }
                    // 步骤3：行级 partBindDataset
                    JSONObject rowCloneBind = ReportJsonUtils.attrsOf(rowItemClone).getJSONObject("bindData");
                    // The row itself also records the combined name, which classifyTableRows later
                    // reads as the dataset key for a partially bound row.
                    if (rowCloneBind != null && rowCloneBind.getJSONObject("tableBindData") != null) {
                        rowCloneBind.getJSONObject("tableBindData").put("partBindDataset", newDataSet);
                    }
                }
                // Every row is added, rewritten or not, so the new list keeps the original row
                // count and order.
                mapped.add(rowItemClone);
            }
            // The caller's table now holds the cloned rows, and pContent is switched so every
            // later step reads the rewritten rows.
            table.put("content", mapped);
            pContent = mapped;
        }

        // 对动态增减行的表格进行克隆处理
        JSONObject result = ReportJsonUtils.deepClone(table);
        // 当前表格id 替换
        ReportJsonUtils.attrsOf(result).put("id", WordEditorSupport.getUUid());
        // 记录克隆表格的行列表
        JSONArray resultContent = result.getJSONArray("content");
        // 绑定了行表格数据集
        JSONObject tableRowList = new JSONObject(true);
        // 绑定了列表格数据集
        JSONObject tableColList = new JSONObject(true);
        // 流式重复绑定数据集
        JSONObject tableFlowRepeatList = new JSONObject(true);
        // 重复区表格数据集
        JSONObject tableRepeatList = new JSONObject(true);
        // 后续导出处理时需要新增的属性，按表格数据集收集
        JSONObject tableCellPaste = new JSONObject(true);

        // 按绑定类型对表格行分类
        classifyTableRows(table, data, dataObj, pContent, resultContent,
                tableRowList, tableColList, tableRepeatList, tableFlowRepeatList);
        // =====【提前获取所有列规则 ID 集合，避免逐行重复计算】
        Set<String> columnRuleIdSet = collectColumnRuleIds(table);

        //处理重复区重复绑定数据集(可能为空或不为数组、对象等情况)
        processNestedRepeatAreas(pContent, dataObj, toEmptyFlag, result, resultContent,
                tableRepeatList, columnRuleIdSet, parentContextData);

        //处理绑定行数据
        JSONObject rowTableStaticHiddenCols =
                RowColTableReplacer.processRowTables(tableRowList, dataObj, data, toEmptyFlag,
                        result, resultContent, columnRuleIdSet, parentContextData,tableCellPaste);

        //处理绑定列数据
        result = RowColTableReplacer.processColTables(tableColList, dataObj, toEmptyFlag, result, resultContent);
        // 按返回的表格重新获取行列表，避免后续阶段读到旧列表
        resultContent = result.getJSONArray("content");

        // 处理流式重复数据集
        FlowRepeatReplacer.processFlowRepeats(tableFlowRepeatList, pContent, dataObj, toEmptyFlag, result, resultContent);

        // =====【阶段3】表格隐藏行集中处理
        // 处理表格行隐藏（content 数组内原地更新）
        TableRowFinalizer.applyRowRuleHidden(tableRowList, tableColList, resultContent, data, dataObj);

        // =====【阶段4】表格公式行处理
        // 填充公式单元格（content 数组内原地更新）
        TableRowFinalizer.fillFormulaCells(resultContent, pContent, table, dataObj);

        // =====【阶段5】列静态隐藏处理
        // 删除未绑定行中静态隐藏列的单元格（content 数组内原地更新）
        TableRowFinalizer.deleteStaticHiddenColsForUnboundRows(rowTableStaticHiddenCols, resultContent, result);

        // =====【阶段6】表格导出
        double containerWidthNum = containerWidth instanceof Number ? ((Number) containerWidth).doubleValue() : 0.0;
        // Start time for the export step, logged separately.
        final long exportNano = System.nanoTime();
        // 处理表格导出属性
        result = TableStyleExporter.dealTableExport(result, tableCellPaste, containerWidthNum);

        // Start time for the coordinate reset, logged separately.
        final long visionNano = System.nanoTime();
        // 7 动态化后重置表格横纵坐标
        // 处理表格动态化后的视觉顺序坐标
        result = TableCoordinateUtils.dealVisionCoordinate(result);

        // Logs the total time, the export and coordinate times, and the row count of the content
        // list last read from result.
        LOGGER.info(
            "[DealReport-Perf] dealTableData 单表格替换耗时={}，其中表格导出属性处理耗时={}，视觉坐标重置耗时={}，表格行数={}",
            DealReport.costMs(tableStartNano), DealReport.costMs(exportNano), DealReport.costMs(visionNano),
            resultContent == null ? 0 : resultContent.size());
        // The returned node is the exported, re-coordinated clone; the input table keeps only the
        // partial-binding rewrite.
        return result;
    }

    // =====【阶段2】表格行循环
    /**
     * 行类型分类器
     *
     * 分支：
     *   a) replaceAgainDataSet / elnTableDataSet 行（ELN 图片展开、重复克隆行删除、无图片数据时隐藏）
     *   b) 数据绑定行（按 tableType 收集到 tableRowList / tableColList）
     *   c) 非重复区行：流式重复行收集到 tableFlowRepeatList；含 ELN 图片的行展开；普通行直接替换单元格数据
     *   d) 重复区行（收集到 tableRepeatList）
     *
     * tableArea 状态下非数据绑定行不处理；每处理一行 currResultRowIndex 自增，行被展开或删除时另行调整。
     */
    static void classifyTableRows(
            JSONObject table,
            Object data,
            JSONObject dataObj,
            JSONArray pContent,
            JSONArray resultContent,
            JSONObject tableRowList,
            JSONObject tableColList,
            JSONObject tableRepeatList,
            JSONObject tableFlowRepeatList) {
        // currResultRowIndex points into resultContent, which drifts from rowIndex once rows are
        // expanded or deleted, so every branch keeps it in step with the result list.
        int currResultRowIndex = 0;
            // Iteration runs over the source rows, while changes are written to the matching row
            // in resultContent.
            for (int rowIndex = 0; pContent != null && rowIndex < pContent.size(); rowIndex++) {
                JSONObject rowItem = pContent.getJSONObject(rowIndex);
                JSONObject rowAttrs = ReportJsonUtils.attrsOf(rowItem);
                JSONObject rowBind = rowAttrs.getJSONObject("bindData");
                JSONObject rowTbd = rowBind == null ? null : rowBind.getJSONObject("tableBindData");
                // A row counts as bound only when its tableBindData has isBindData true.
                boolean rowBound = rowTbd != null && Boolean.TRUE.equals(rowTbd.getBoolean("isBindData"));

                // ========== 行内容结构前置过滤 ==========
                if (rowItem == null || rowItem.getJSONArray("content") == null) {
                    // Rows without content are left as they are but still advance the result
                    // index, since the clone holds them too.
                    currResultRowIndex++;
                    continue;
                }

                // tableArea 状态下跳过非数据绑定行
                if ("tableArea".equals(DealReport.currTableReplaceType) && !rowBound) {
                    // In tableArea mode only bound rows are processed; the rest stay unchanged in
                    // the result.
                    currResultRowIndex++;
                    continue;
                }

                // Rows tagged for re-replacement or as ELN tables take branch 1;
                // replaceAgainDataSet wins when both are set.
                if (ReportJsonUtils.isTruthy(rowAttrs.get("replaceAgainDataSet"))
                        || ReportJsonUtils.isTruthy(rowAttrs.get("elnTableDataSet"))) {
                    // ---- 分支1：replaceAgainDataSet / elnTableDataSet ----
                    String dataSet = ReportJsonUtils.isTruthy(rowAttrs.get("replaceAgainDataSet"))
                            ? rowAttrs.getString("replaceAgainDataSet")
                            : rowAttrs.getString("elnTableDataSet");
                    // A dataset absent from the data leaves the row unchanged unless it is a
                    // repeat clone of an image row, which is never reached here because elnObj is
                    // then null.
                    boolean noDataSet = dataObj == null || !dataObj.containsKey(dataSet);
                    Object elnData = noDataSet ? null : dataObj.get(dataSet);
                    JSONObject elnObj = (elnData instanceof JSONObject) ? (JSONObject) elnData : null;
                    String elnType = elnObj == null ? null : elnObj.getString("type");
                    // Only the image types imageUpload and multiPicture are expanded into rows.
                    if (elnObj != null && ReportJsonUtils.isTruthy(elnType)
                            && ("imageUpload".equals(elnType) || "multiPicture".equals(elnType))) {
                        // ---- 分支1.1：ELN 图片（imageUpload / multiPicture）----
                        if (ReportJsonUtils.isTruthy(rowAttrs.get("isRepeatClone"))) {
                            // 删除重复克隆行
                            ReportJsonUtils.spliceReplace(resultContent, currResultRowIndex, 1, new JSONArray());
                            // After the clone row is removed, the index steps back so the
                            // increment at the loop's end lands on the row that slid into this
                            // slot.
                            currResultRowIndex--;
                        } else if (ReportJsonUtils.isTruthy(elnObj.get("value"))) {
                            // handleElnImage returns the generated rows as a JSON string, parsed
                            // here into row nodes; cell index 0 is passed for a whole-row binding.
                            String rows = WordEditorSupport.handleElnImage(elnObj, rowItem, table, 0);
                            JSONArray rowsObj = JSON.parseArray(rows);
                            // No generated rows means there is no image to show, so the result row
                            // is marked hidden and counted.
                            if (rowsObj == null || rowsObj.isEmpty()) {
                                // 未生成图片行，视为隐藏
                                DealReport.currTableInnerHiddenNodeCount++;
                                ReportJsonUtils.attrsOf(resultContent.getJSONObject(currResultRowIndex))
                                        .put("dataSetHidden", true);
                            } else {
                                // A row previously flagged hidden now has content, so the hidden
                                // counter is lowered.
                                if (ReportJsonUtils.isTruthy(rowAttrs.get("dataSetHidden"))) {
                                    DealReport.currTableInnerHiddenNodeCount--;
                                }
                                // The generated rows are processed for the current dataset before
                                // they enter the result.
                                WordNodesJsonProcessor.handleReplaceNodes(rowsObj, dataSet, false);
                                // 用生成的行替换当前行
                                ReportJsonUtils.spliceReplace(resultContent, currResultRowIndex, 1, rowsObj);
                                // The index jumps past the inserted rows: replacing one row by
                                // three adds 2, and the loop's increment then moves to the next
                                // source row.
                                currResultRowIndex += rowsObj.size() - 1;
                            }
                        }
                    } else if (!noDataSet) {
                        // ---- 分支1.2：ELN 非图片 + 有 elnData → 隐藏 ----
                        DealReport.currTableInnerHiddenNodeCount++;
                        // ELN data that is not an image cannot fill this row, so the row is hidden
                        // and counted.
                        ReportJsonUtils.attrsOf(resultContent.getJSONObject(currResultRowIndex))
                                .put("dataSetHidden", true);
                    }
                } else if (rowBound) {
                    // ---- 分支2：数据绑定行 ----
                    String tableName = Boolean.TRUE.equals(rowBind.getBoolean("isPartBind"))
                            ? rowTbd.getString("partBindDataset")
                            : rowTbd.getString("dataset");
                    // Only rowTable and colTable rows are collected; bound rows of other types are
                    // left as they are.
                    String tableType = rowTbd.getString("tableType");
                    if ("rowTable".equals(tableType)) {
                        // Rows are grouped by dataset name in an ordered object, so each group
                        // keeps its rows in table order and groups keep first-seen order.
                        JSONArray list = tableRowList.getJSONArray(tableName);
                        if (list == null) {
                            list = new JSONArray();
                            tableRowList.put(tableName, list);
                        }
                        // The source row from pContent is stored, not the result clone; the row
                        // replacer works from these templates.
                        list.add(rowItem);
                    } else if ("colTable".equals(tableType)) {
                        JSONArray list = tableColList.getJSONArray(tableName);
                        if (list == null) {
                            list = new JSONArray();
                            tableColList.put(tableName, list);
                        }
                        list.add(rowItem);
                    }
                } else {
                    // ---- 分支3：非数据绑定行（重复区 / flow / ELN表格 / 普通行）----
                    JSONObject repeatAreaBind = rowAttrs.getJSONObject("repeatAreaBind");
                    // A row-level repeatAreaBind marks the row as part of a repeat area.
                    if (repeatAreaBind != null && Boolean.TRUE.equals(repeatAreaBind.getBoolean("isBindData"))) {
                        // ---- 分支3.1：重复区表格（行级 repeatAreaBind）----
                        JSONArray datasetList = repeatAreaBind.getJSONArray("datasetList");
                        // A repeat row with an empty datasetList is not collected and stays
                        // unchanged in the result.
                        if (datasetList != null && !datasetList.isEmpty()) {
                            // Rows are keyed by the first-level dataset, so nested rows, whose
                            // datasetList has two entries, land in the same group as their outer
                            // area.
                            String repeatName = datasetList.getJSONObject(0).getString("dataset");
                            JSONArray list = tableRepeatList.getJSONArray(repeatName);
                            if (list == null) {
                                list = new JSONArray();
                                tableRepeatList.put(repeatName, list);
                            }
                            // 部分绑定时先用 data 替换行内单元格
                            if (Boolean.TRUE.equals(datasetList.getJSONObject(0).getBoolean("isPartBind"))
                                    && rowItem.getJSONArray("content") != null && !rowItem.getJSONArray("content").isEmpty()) {
                                // For a partial repeat binding, the template's cells are first
                                // filled from the whole data, leaving repeat placeholders for the
                                // later expansion.
                                JSONArray cells = rowItem.getJSONArray("content");
                                for (int c = 0; c < cells.size(); c++) {
                                    JSONObject cellNode = cells.getJSONObject(c);
                                    TableCellDataReplacer.replaceCellData(cellNode, data);
                                }
                            }
                            // The template row from pContent is what handleTableRepeatList later
                            // clones.
                            list.add(rowItem);
                        }
                    } else {
                        // ---- 分支4：flowRepeatBind 检查 / ELN表格 / 普通行 ----
                        JSONArray rowContent = rowItem.getJSONArray("content");
                        // 行内任一单元格绑定流式重复即为流式重复行
                        boolean isFlowRepeat = false;
                        // A row counts as flow-repeat when any of its cells has an active
                        // flowRepeatBind.
                        for (int c = 0; rowContent != null && c < rowContent.size(); c++) {
                            JSONObject fb = ReportJsonUtils.attrsOf(rowContent.getJSONObject(c)).getJSONObject("flowRepeatBind");
                            if (fb != null && Boolean.TRUE.equals(fb.getBoolean("isBindData"))) {
                                isFlowRepeat = true;
                                break;
                            }
                        }
                        // isEln records that at least one ELN image binding was found in the row,
                        // even if it produced no rows.
                        boolean isEln = false;
                        // 本行是否已按 ELN 图片展开过
                        boolean elnExpanded = false;
                        // 遍历单元格 → 段落 → 文本节点，查找绑定 ELN 图片（imageUpload / multiPicture）的数据绑定节点
                        for (int ci = 0; rowContent != null && ci < rowContent.size(); ci++) {
                            // The scan goes cell, then paragraph, then text node, looking for
                            // bound databind nodes.
                            JSONObject cellItem = rowContent.getJSONObject(ci);
                            JSONArray cellContent = cellItem == null ? null : cellItem.getJSONArray("content");
                            // A null content value fails the instanceof check, so cells without
                            // content are skipped.
                            if (!(cellContent instanceof JSONArray)) {
                                continue;
                            }
                            for (int pi = 0; pi < cellContent.size(); pi++) {
                                JSONObject parItem = cellContent.getJSONObject(pi);
                                JSONArray parContent = parItem == null ? null : parItem.getJSONArray("content");
                                if (!(parContent instanceof JSONArray)) {
                                    continue;
                                }
                                for (int ti = 0; ti < parContent.size(); ti++) {
                                    JSONObject item = parContent.getJSONObject(ti);
                                    JSONObject itemBind = item == null ? null : ReportJsonUtils.attrsOf(item).getJSONObject("bindData");
                                    // Only bound databind nodes with non-empty content are
                                    // considered.
                                    if (item == null || !"databind".equals(item.getString("type"))
                                            || item.getJSONArray("content") == null || item.getJSONArray("content").isEmpty()
                                            || itemBind == null || !Boolean.TRUE.equals(itemBind.getBoolean("isBindData"))) {
                                        continue;
                                    }
                                    String idataSet = itemBind.getString("dataset");
                                    // 仅处理 ELN 数据集
                                    if (idataSet == null || !idataSet.contains("eln_")) {
                                        // Only datasets whose name contains "eln_" are treated as
                                        // ELN data.
                                        continue;
                                    }
                                    // Missing data, or data that is not an object, skips the node
                                    // without hiding the row.
                                    Object elnData = dataObj == null ? null : dataObj.get(idataSet);
                                    if (!(elnData instanceof JSONObject)) {
                                        // 仅 JSONObject；数组/null/标量直接 continue
                                        continue;
                                    }
                                    JSONObject elnObj = (JSONObject) elnData;
                                    String elnType = elnObj.getString("type");
                                    // Non-image ELN types are skipped here, unlike branch 1.2
                                    // which hides the row for them.
                                    if (!ReportJsonUtils.isTruthy(elnType) || (!"imageUpload".equals(elnType) && !"multiPicture".equals(elnType))) {
                                        continue;
                                    }
                                    // 图片数据为空时隐藏当前行
                                    Object elnDataValue = elnObj.get("value");
                                    // An image value that is neither an object nor an array is
                                    // treated as empty; the row is hidden only if no earlier
                                    // binding in it has expanded already.
                                    if (!(elnDataValue instanceof JSONObject) && !(elnDataValue instanceof JSONArray)) {
                                        if (!elnExpanded) {
                                            DealReport.currTableInnerHiddenNodeCount++;
                                            ReportJsonUtils.attrsOf(resultContent.getJSONObject(currResultRowIndex)).put("dataSetHidden", true);
                                        }
                                        LOGGER.warn("{}：[单元格字段]:[多图片上传动态数据为空]", idataSet);
                                        continue;
                                    }
                                    // The cell index ci is passed so the image rows are generated
                                    // for the cell holding the binding.
                                    String rows = WordEditorSupport.handleElnImage(elnObj, rowItem, table, ci);
                                    JSONArray rowsObj = JSON.parseArray(rows);
                                    // No generated rows hides the row unless an earlier binding
                                    // already produced rows for it.
                                    if (rowsObj == null || rowsObj.isEmpty()) {
                                        if (!elnExpanded) {
                                            DealReport.currTableInnerHiddenNodeCount++;
                                            ReportJsonUtils.attrsOf(resultContent.getJSONObject(currResultRowIndex)).put("dataSetHidden", true);
                                        }
                                    } else {
                                        // The hidden counter is lowered only on the first
                                        // expansion, so one row never lowers it twice.
                                        if (!elnExpanded && ReportJsonUtils.isTruthy(rowAttrs.get("dataSetHidden"))) {
                                            DealReport.currTableInnerHiddenNodeCount--;
                                        }
                                        WordNodesJsonProcessor.handleReplaceNodes(rowsObj, idataSet, false);
                                        // A later binding in an already expanded row inserts after
                                        // the rows produced so far. For example a first expansion
                                        // of 2 rows moves the index from r to r+1; a second of 3
                                        // rows is inserted at r+2 and moves it to r+4.
                                        if (elnExpanded) {
                                            // 已展开过时，在已生成行之后追加
                                            ReportJsonUtils.spliceReplace(resultContent, currResultRowIndex + 1, 0, rowsObj);
                                            currResultRowIndex += rowsObj.size();
                                        } else {
                                            // The first expansion replaces the original row, so
                                            // the index advances by one less than the rows added.
                                            ReportJsonUtils.spliceReplace(resultContent, currResultRowIndex, 1, rowsObj);
                                            currResultRowIndex += rowsObj.size() - 1;
                                        }
                                        elnExpanded = true;
                                    }
                                    // Set even when the row was hidden, so the row does not fall
                                    // through to plain cell replacement below.
                                    isEln = true;
                                }
                            }
                        }

                        // Flow-repeat rows are deferred; they are not filled here.
                        if (isFlowRepeat) {
                            // ---- 分支4.1：flowRepeatBind ----
                            // 找到首个绑定流式重复的单元格
                            JSONObject repeatItem = null;
                            for (int c = 0; c < rowContent.size(); c++) {
                                JSONObject fb = ReportJsonUtils.attrsOf(rowContent.getJSONObject(c)).getJSONObject("flowRepeatBind");
                                if (fb != null && Boolean.TRUE.equals(fb.getBoolean("isBindData"))) {
                                    repeatItem = rowContent.getJSONObject(c);
                                    break;
                                }
                            }
                            // repeatItem is non-null here because isFlowRepeat was set only after
                            // finding a bound cell.
                            String repeatName = ReportJsonUtils.attrsOf(repeatItem).getJSONObject("flowRepeatBind").getString("dataset");
                            JSONArray list = tableFlowRepeatList.getJSONArray(repeatName);
                            if (list == null) {
                                list = new JSONArray();
                                tableFlowRepeatList.put(repeatName, list);
                            }
                            // isPartBind 时重新渲染非 flowRepeatBind 单元格
                            if (Boolean.TRUE.equals(
                                    ReportJsonUtils.attrsOf(repeatItem)
                                            .getJSONObject("flowRepeatBind").getBoolean("isPartBind"))) {
                                // With a partial flow binding, cells without their own flow
                                // binding are filled from the whole data now, leaving the flow
                                // cells for later.
                                for (int c = 0; c < rowContent.size(); c++) {
                                    JSONObject cellNode = rowContent.getJSONObject(c);
                                    JSONObject fb = ReportJsonUtils.attrsOf(cellNode).getJSONObject("flowRepeatBind");
                                    if (fb == null || !Boolean.TRUE.equals(fb.getBoolean("isBindData"))) {
                                        TableCellDataReplacer.replaceCellData(cellNode, data);
                                    }
                                }
                            }
                            // Each entry keeps the source row and its current position in
                            // resultContent, so the flow step can find the row after earlier
                            // expansions shifted indexes.
                            JSONObject entry = new JSONObject(true);
                            entry.put("rowItem", rowItem);
                            entry.put("currResultRowIndex", currResultRowIndex);
                            list.add(entry);
                        } else if (!isEln) {
                            // ---- 分支4.2：普通行（删除重复克隆单元格，其余单元格替换数据）----
                            JSONObject currRow = resultContent.getJSONObject(currResultRowIndex);
                            // 当前行分配新 id
                            ReportJsonUtils.attrsOf(currRow).put("id", WordEditorSupport.getUUid());
                            // Clone cells are removed from the result row while the loop walks the
                            // source row, so this offset maps a source index to a result index.
                            int cloneCellNum = 0; // 本行内已删除的克隆单元格数
                            for (int ci = 0; rowContent != null && ci < rowContent.size(); ci++) {
                                JSONObject cellItem = rowContent.getJSONObject(ci);
                                // For cells [A, clone, B], the clone at result position 1 is
                                // removed, and B, at source index 2, is then written to result
                                // position 2 - 1 = 1.
                                if (cellItem != null && ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(cellItem).get("isRepeatClone"))) {
                                    // 克隆单元格从当前行删除
                                    ReportJsonUtils.splice(currRow.getJSONArray("content"), ci - cloneCellNum, 1);
                                    cloneCellNum++;
                                } else {
                                    // 替换单元格数据
                                    currRow.getJSONArray("content").set(ci - cloneCellNum, TableCellDataReplacer.replaceCellData(cellItem, data));
                                }
                            }
                        }
                    }
                }
                // Every processed row advances the index once, after any adjustment a branch made
                // for rows it expanded or deleted.
                currResultRowIndex++;
            }
    }

    /**
     * 收集表格列可见规则中配置的全部规则 ID。
     */
    static Set<String> collectColumnRuleIds(JSONObject table) {
        // A LinkedHashSet removes duplicate IDs while keeping the order they first appear.
        Set<String> columnRuleIdSet = new LinkedHashSet<>();
        // columnVisibleRules maps a column key to an array of rule IDs.
        JSONObject columnVisibleRules = ReportJsonUtils.attrsOf(table).getJSONObject("columnVisibleRules");
        if (columnVisibleRules != null) {
            for (String colIdx : columnVisibleRules.keySet()) {
                Object colRuleIdsObj = columnVisibleRules.get(colIdx);
                // Entries that are not arrays are ignored.
                if (colRuleIdsObj instanceof JSONArray) {
                    for (Object rid : (JSONArray) colRuleIdsObj) {
                        // Falsy rule IDs are skipped, and the rest are stored as strings so
                        // lookups by string ID match.
                        if (ReportJsonUtils.isTruthy(rid)) {
                            columnRuleIdSet.add(String.valueOf(rid));
                        }
                    }
                }
            }
        }
        // An empty set comes back when the table has no column rules.
        return columnRuleIdSet;
    }

    /**
     * 处理重复区数据集：过滤命中行隐藏规则的数据，展开重复区行并替换到结果表格中，
     * 最后按列隐藏规则删除静态隐藏列的单元格。
     *
     * @param pContent              表格行输入
     * @param dataObj               数据源
     * @param toEmptyFlag           是否强制清空重复区域
     * @param result                克隆表格对象，{@code columnHiddenHandled} 由函数内写入
     * @param resultContent         结果表格行数组
     * @param tableRepeatList       重复区数据集容器
     * @param columnRuleIdSet       列规则 ID 集合
     * @param parentContextData     上下文数据（透传给 calculateStaticColumnHidden）
     */
    static void processNestedRepeatAreas(JSONArray pContent,
                                                 JSONObject dataObj, boolean toEmptyFlag,
                                                 JSONObject result, JSONArray resultContent,
                                                 JSONObject tableRepeatList, Set<String> columnRuleIdSet,
                                                 Object parentContextData) {

        // Hidden column keys gathered from every repeat area, merged and deleted once after all
        // areas are expanded.
        JSONObject repeatStaticHiddenCols = new JSONObject(true);
        // 按插入顺序遍历重复区数据集
        for (String repeatName : tableRepeatList.keySet()) {
            // length is the number of template rows in this area and is later the count of rows
            // replaced in the result.
            int length = tableRepeatList.getJSONArray(repeatName).size();
            // A dataset absent from the data gives null, which handleTableRepeatList turns into
            // hidden rows.
            boolean datasMissing = dataObj == null || !dataObj.containsKey(repeatName);
            Object datas = datasMissing ? null : dataObj.get(repeatName);
            // ---- 行隐藏规则过滤（若数据行命中行隐藏规则则过滤掉，避免参与重复区渲染）----
            JSONArray visibleRulesArr = DealReport.docRules == null ? null : DealReport.docRules.getJSONArray("visible");
            // Row filtering runs only when the data is an array and the document defines
            // visibility rules.
            if (datas instanceof JSONArray && visibleRulesArr != null) {
                JSONArray filteredDatas = new JSONArray();
                for (Object rowData : (JSONArray) datas) {
                    // 检查当前行是否命中任一行隐藏规则
                    boolean shouldHideRow = false;
                    // The loop stops at the first rule that hides the data row.
                    for (int ri = 0; ri < visibleRulesArr.size() && !shouldHideRow; ri++) {
                        JSONObject rule = visibleRulesArr.getJSONObject(ri);
                        // 存在条件列表才进入规则校验
                        if (rule != null && rule.get("conditionList") instanceof JSONArray) {
                            // 非隐藏样式规则不参与
                            JSONObject conditionStyles = rule.getJSONObject("conditionStyles");
                            // Only rules whose style sets ruleHidden can remove a data row.
                            if (conditionStyles == null || !Boolean.TRUE.equals(conditionStyles.getBoolean("ruleHidden"))) {
                                continue;
                            }
                            // Rules also listed as column rules are left for column hiding and do
                            // not filter rows.
                            String ruleId = String.valueOf(rule.get("ruleId"));
                            // 列规则不参与行过滤
                            if (!columnRuleIdSet.contains(ruleId)) {
                                // 临时构造最小节点：仅包含 visibleRuleIds，用于复用规则匹配逻辑
                                JSONObject tempAttrs = new JSONObject(true);
                                // A minimal node carrying just this rule ID lets
                                // RuleEvaluator.getNodeRuleInfo test one rule against one data
                                // row.
                                JSONArray ids = new JSONArray();
                                ids.add(rule.get("ruleId"));
                                tempAttrs.put("visibleRuleIds", ids);
                                JSONObject tempNode = new JSONObject(true);
                                tempNode.put("attrs", tempAttrs);
                                // The rule is evaluated against the single data row, not the whole
                                // dataset.
                                JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(
                                        tempNode, rowData, DealReport.docRules,
                                        true, null);
                                // A rule result with ruleHidden true drops the data row.
                                if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                                    shouldHideRow = true;
                                }
                            }
                        }
                    }
                    // Kept rows stay in their original order.
                    if (!shouldHideRow) {
                        // 未命中行隐藏规则的行保留
                        filteredDatas.add(rowData);
                    }
                }
                // 用过滤后的数据替换原始 datas
                datas = filteredDatas;
            }
            // 增量替换且无该数据集、未要求清空时，跳过该重复区
            if (datasMissing && DealReport.incrementalReplace && !toEmptyFlag) {
                // In incremental mode a missing dataset leaves the area untouched unless clearing
                // was requested.
                continue;
            }
            // datas may be null, a filtered array or another value; non-array or empty values turn
            // into hidden rows.
            JSONArray rows = handleTableRepeatList(tableRepeatList.getJSONArray(repeatName), datas, result, repeatName);
            // nums limits the replacement to the first matching row.
            int nums = 0; // 保证只替换首个匹配
            // The first result row whose first-level dataset equals repeatName marks where the
            // area begins; length rows from there are swapped for the expanded rows.
            for (int nodeIndex = 0; resultContent != null && nodeIndex < resultContent.size(); nodeIndex++) {
                // After the first match the loop keeps running but changes nothing.
                if (nums == 0) {
                    JSONObject node = resultContent.getJSONObject(nodeIndex);
                    JSONObject rab = ReportJsonUtils.attrsOf(node).getJSONObject("repeatAreaBind");
                    if (rab != null && Boolean.TRUE.equals(rab.getBoolean("isBindData"))
                            && rab.getJSONArray("datasetList") != null
                            && !rab.getJSONArray("datasetList").isEmpty()
                            && repeatName.equals(rab.getJSONArray("datasetList").getJSONObject(0).getString("dataset"))) {
                        // 用展开后的行替换原重复区行
                        ReportJsonUtils.spliceReplace(resultContent, nodeIndex, length, rows);
                        nums++;
                    }
                }
            }
            // ---- 计算重复区的静态隐藏列 ----
            if (datas instanceof JSONArray && !((JSONArray) datas).isEmpty()) {
                // The filtered data is wrapped under "rowData" for the column-hiding calculation.
                JSONObject rowDataWrap = new JSONObject(true);
                rowDataWrap.put("rowData", datas);
                // Computes which columns this area's data hides; a parent context that is not an
                // object is passed as null.
                JSONObject repeatColsMap = ColumnHiddenUtils.calculateStaticColumnHidden(
                        pContent, rowDataWrap, DealReport.docRules,
                        result, null, null,
                        // parentContextData 非 JSONObject 时降级为 null
                        parentContextData instanceof JSONObject ? (JSONObject) parentContextData : null);
                // Hidden column keys from all areas are combined; the stored value is just true.
                for (String colIdx : repeatColsMap.keySet()) {
                    repeatStaticHiddenCols.put(colIdx, true);
                }
            }
        }
        // ---- 合并列隐藏结果并删除 ----
        if (!repeatStaticHiddenCols.isEmpty()) {
            // When cells are deleted, DealReport is told this table's content changed through rule
            // hiding.
            if (ColumnHiddenUtils.deleteStaticHiddenColCells(resultContent, repeatStaticHiddenCols)) {
                if (!DealReport.currTableRuleHiddenClone) {
                    DealReport.currTableRuleHiddenClone = true;
                }
            }
            // Marks the table so later stages know repeat-area column hiding has already been
            // applied.
            ReportJsonUtils.attrsOf(result).put("columnHiddenHandled", true);
        }
    }

    /**
     * 表格再次替换：按替换内容类型（word 节点或其他 ELN 数据）生成替换节点。
     */
    static JSONArray dealTableReplaceAgain(JSONObject node, Object replaceText, double sectionWidth) {
        // 单元格绑定数据集
        JSONObject attrs = ReportJsonUtils.attrsOf(node);
        // --- 取 replaceAgainDataSet / elnTableDataSet ---
        String replaceAgainDataSet = attrs == null ? null : attrs.getString("replaceAgainDataSet");
        // replaceAgainDataSet is preferred when non-empty; otherwise elnTableDataSet is used, and
        // both may be null.
        String elnTableDataSet = attrs == null ? null : attrs.getString("elnTableDataSet");
        // The chosen name is passed on so generated nodes are tied to their dataset.
        String dataSet = (replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty())
                ? replaceAgainDataSet : elnTableDataSet;
        // --- 取 replaceText.type ---
        String replaceType = (replaceText instanceof JSONObject)
                ? ((JSONObject) replaceText).getString("type") : null;
        // A "word" payload carries Word nodes, either as an array or as a JSON string.
        if (replaceText instanceof JSONObject && "word".equals(replaceType)) {
            // --- word 分支 ---
            Object rawValue = ((JSONObject) replaceText).get("value");
            JSONArray wordNodes;
            // An array value is used as it is; a string is parsed keeping field order.
            if (rawValue instanceof JSONArray) {
                // 已是 JSONArray，直接使用
                wordNodes = (JSONArray) rawValue;
            } else if (rawValue instanceof String) {
                // 按字段顺序解析
                wordNodes = ReportJsonUtils.parseOrderedArray((String) rawValue);
            } else {
                // Any other value leaves no nodes to pass on.
                wordNodes = null;
            }
            // The node list is deep cloned before handling, so the payload inside replaceText is
            // not changed.
            return WordNodesJsonProcessor.handleWordNodesJSON(ReportJsonUtils.deepClone(wordNodes), sectionWidth, dataSet);
        } else if (replaceText instanceof JSONObject || replaceText instanceof JSONArray) {
            // --- replaceText 为 JSONObject 或 JSONArray ---
            return WordEditorSupport.handleNormalElnHandle(replaceText, node, sectionWidth, dataSet, null);
        }
        // Values that are neither objects nor arrays, including null, produce no replacement
        // nodes.
        return null;
    }
}
