/*
 * Expands repeat areas in a JSON document tree into one copy per record of a bound data array, and
 * fills combine areas that hold tables and nested repeat areas. dealRepeatData reads a dataset
 * path from attrs.bindData and looks up the array. In horizontal mode it merges the tables filled
 * per record side by side; in vertical mode, also used when repeatType is absent, it clones every
 * template child once per record. Paragraph-like children go through handleRepeatParagraphData,
 * which fills databind text, images, formulas and rule marks. That method may park replacement
 * node arrays in attrs (elnNodes, richContent), and dealRepeatData later splices them in place of
 * the paragraph. The static fields on DealReport (repeatTimes, reOrderObj, dataSetPath,
 * curPageOption, docRules) are changed and restored around each step, and dealRepeatData and
 * dealCombineAreaData call each other for nested areas.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>重复区数据替换静态类，处理 repeatArea 节点的横向/纵向重复渲染。</p>
 *
 * <p>负责将 repeatArea 节点按数据数组重复展开：</p>
 * <ul>
 *   <li>重复区数据填充（repeatarea 节点）</li>
 *   <li>组合区域数据填充（combineArea 的动态表格）</li>
 *   <li>重复区内的普通段落和图片替换</li>
 *   <li>嵌套表格替换动态数据</li>
 * </ul>
 *
 * <p>支持两种重复模式：</p>
 * <ul>
 *   <li>{@code horizontal} — 横向重复：每条数据生成的表格单元格按行追加到第一张表格之后</li>
 *   <li>{@code vertical}（默认） — 纵向重复：每条数据展开一份模板内容</li>
 * </ul>
 *
 * <p>性能：重复时对节点模板深拷贝，耗时见 {@code [DealReport-Perf]} 日志。</p>
 *
 * @see FlowRepeatReplacer
 * @see ReportNodeBuilder
 */
final class RepeatDataReplacer {
    /**
     * Receives the [DealReport-Perf] timing lines written after each horizontal or vertical
     * expansion.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RepeatDataReplacer.class);

    /**
     * The class holds only static methods, so it is never instantiated.
     */
    private RepeatDataReplacer() {
    }

    /**
     * 组合区域数据填充（替换内部表格与重复区的动态数据，移除无内容的表格）。
     *
     * @param node 组合区域节点
     * @param data 动态数据
     * @return 处理后的组合区域节点
     */
    public static JSONObject dealCombineAreaData(JSONObject node, JSONObject data) {
        // A fresh id is written on every call, so a combine area cloned once per record does not
        // keep the template's id.
        JSONObject attrs = ReportJsonUtils.attrsOf(node);
        attrs.put("id", WordEditorSupport.getUUid());
        JSONArray mainContent = node.getJSONArray("content");
        // A missing content array counts as zero children, and the loop below then does nothing.
        int len = mainContent == null ? 0 : mainContent.size();
        // The loop walks backwards so that removing index i does not shift children still to be
        // visited. For example, with three children, dropping index 2 leaves indexes 1 and 0 where
        // they were.
        for (int i = len - 1; i >= 0; i--) {
            Object item = mainContent.get(i);
            String type = ReportJsonUtils.typeOf(item);
            if ("table".equals(type) && item instanceof JSONObject) {
                // The table is replaced in place by the filled copy from TableDataReplacer, which
                // is called with the extra arguments false, null and false.
                mainContent.set(i, TableDataReplacer.dealTableData((JSONObject) item, data, false, null, false));
                JSONArray replaced = mainContent.getJSONObject(i).getJSONArray("content");
                // A filled table with no rows (null or empty content) is removed from the area
                // entirely rather than kept as an empty table.
                if (replaced == null || replaced.isEmpty()) {
                    ReportJsonUtils.splice(mainContent, i, 1);
                }
            } else if ("repeatarea".equals(type) && item instanceof JSONObject) {
                // A nested repeat area is expanded with the same data object. dealRepeatData
                // returns null when that area has no dataset, and that null is stored in its slot.
                mainContent.set(i, RepeatDataReplacer.dealRepeatData((JSONObject) item, data));
            }
        }
        // processContent runs once on the whole node, after every child has been replaced or
        // removed.
        WordNodesJsonProcessor.processContent(node);
        return node;
    }

    /**
     * 处理重复区数据（将数据数组展开为多个重复节点）。
     *
     * <p>根据列表数据数组，将重复区内容逐条展开。横向重复（{@code repeatType == "horizontal"}）
     * 和纵向重复（默认）两种模式各自处理。</p>
     *
     * @param node     重复区节点 JSON（含 content 和 attrs.bindData）
     * @param jsonData 完整渲染数据
     * @return 展开重复后的节点，或 null（未绑定数据集时）
     */
    static JSONObject dealRepeatData(JSONObject node, Object jsonData) {
        // repeatTimes tracks how deeply dealRepeatData calls are nested. It goes up here and down
        // before the returns that finish an expansion, so the later check repeatTimes > 1 tells a
        // nested call from a top-level one.
        if (DealReport.repeatTimes != 0) {
            DealReport.repeatTimes++;
        } else {
            DealReport.repeatTimes = 1;
        }
        // Start time for the total-time figure in the perf log lines.
        long repeatStartNano = System.nanoTime();
        // The result is a deep clone, so the caller's template node is not mutated. Only its id
        // and content are changed below.
        JSONObject result = ReportJsonUtils.deepClone(node);
        ReportJsonUtils.attrsOf(result).put("id", WordEditorSupport.getUUid());
        // Template children are always read from the original node, never from the clone that is
        // being rebuilt.
        JSONArray pContent = node == null ? null : node.getJSONArray("content");
        if (pContent != null && !pContent.isEmpty()) {
            JSONObject pAttrs = ReportJsonUtils.attrsOf(node);
            JSONObject bindData = pAttrs.getJSONObject("bindData");
            String dataset = bindData == null ? null : bindData.getString("dataset");
            // An area with no dataset is returned as null, and the callers here skip a null
            // result.
            if (dataset == null || dataset.isEmpty()) {
                return null;
            }
            // getFieldOrMiss resolves the dataset path against jsonData and returns DEEP_FIND_MISS
            // when the path is absent. Anything other than a non-empty JSONArray, including that
            // sentinel, yields the clone with an empty content array.
            Object datasObj = TableCellDataReplacer.getFieldOrMiss(jsonData, dataset);
            if (!(datasObj instanceof JSONArray) || ((JSONArray) datasObj).isEmpty()) {
                result.put("content", new JSONArray());
                DealReport.repeatTimes--;
                return result;
            }
            JSONArray datas = (JSONArray) datasObj;
            JSONArray nodes = new JSONArray();
            // reOrderObj is shared with the table replacement code. Default values are created
            // here only when no caller has set it yet.
            if (DealReport.reOrderObj == null) {
                DealReport.reOrderObj = new JSONObject(true);
                DealReport.reOrderObj.put("reOrder", false);
                DealReport.reOrderObj.put("index", 0);
                DealReport.reOrderObj.put("repeatIndex", 0);
            }
            // This is a snapshot of reOrderObj on entry. Its repeatIndex is written back into
            // every reOrderObj rebuilt below, so nested and per-record changes do not leak out.
            JSONObject currReOrderObj = ReportJsonUtils.deepClone(DealReport.reOrderObj);
            if ("horizontal".equals(pAttrs.getString("repeatType"))) {
                // Each template child is handled on its own. Only table children ever set newNode,
                // so in horizontal mode any other child type is dropped from the output.
                for (int i = 0; i < pContent.size(); i++) {
                    JSONObject item = ReportJsonUtils.deepClone(pContent.getJSONObject(i));
                    JSONObject newNode = null;
                    if ("table".equals(item.getString("type"))) {
                        // The first filled, non-empty table becomes the base. Tables for later
                        // records contribute only cells, which are appended to the base's matching
                        // rows.
                        boolean firstTableFlag = true;
                        JSONObject newTable = null;
                        for (int index = 0; index < datas.size(); index++) {
                            Object data = datas.get(index);
                            // The rule is evaluated against the current record and stored on
                            // item's attrs. A null result leaves whatever ruleInfo item already
                            // carries, and that stored value is what the hidden check reads.
                            JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(item, data, DealReport.docRules, false, null);
                            if (ruleInfo != null) {
                                ReportJsonUtils.attrsOf(item).put("ruleInfo", ruleInfo);
                            }
                            JSONObject itemRuleInfo = ReportJsonUtils.attrsOf(item).getJSONObject("ruleInfo");
                            if (itemRuleInfo != null && Boolean.TRUE.equals(itemRuleInfo.getBoolean("ruleHidden"))) {
                                continue;
                            }
                            // For the duration of the table fill, reOrderObj is switched to
                            // reorder mode with the record index and the addMarginArr and
                            // isFirstRow flags. It is reset to non-reorder mode right after a
                            // non-empty fill.
                            DealReport.reOrderObj = new JSONObject(true);
                            DealReport.reOrderObj.put("reOrder", true);
                            DealReport.reOrderObj.put("index", index);
                            DealReport.reOrderObj.put("repeatIndex", currReOrderObj.get("repeatIndex"));
                            DealReport.reOrderObj.put("addMarginArr", true);
                            DealReport.reOrderObj.put("isFirstRow", true);
                            newTable = TableDataReplacer.dealTableData(item, data);
                            // Hidden columns are removed using the current record. A record that
                            // is not a JSONObject is replaced by an empty ordered object.
                            DynamicHeadUtils.deleteRepeatRecordHiddenCols(newTable, data instanceof JSONObject ? (JSONObject) data : new JSONObject(true),
                                    DealReport.docRules);
                            // A record whose filled table is null or has no rows contributes
                            // nothing, and the base table is chosen from a later record.
                            if (newTable == null || newTable.getJSONArray("content") == null || newTable.getJSONArray("content").isEmpty()) {
                                continue;
                            }
                            DealReport.reOrderObj = new JSONObject(true);
                            DealReport.reOrderObj.put("reOrder", false);
                            DealReport.reOrderObj.put("index", 0);
                            DealReport.reOrderObj.put("repeatIndex", currReOrderObj.get("repeatIndex"));
                            if (firstTableFlag) {
                                newNode = newTable;
                                firstTableFlag = false;
                            } else {
                                JSONArray ntContent = newTable == null ? null : newTable.getJSONArray("content");
                                JSONArray nnContent = newNode.getJSONArray("content");
                                if (ntContent != null && nnContent != null) {
                                    // Row k of the new table is appended to row k of the base, up
                                    // to the shorter of the two. For example, with a 3-row base
                                    // and a 2-row new table, rows 0 and 1 grow and row 2 stays as
                                    // it was.
                                    for (int rowIndex = 0; rowIndex < ntContent.size() && rowIndex < nnContent.size(); rowIndex++) {
                                        JSONArray rowCells = ntContent.getJSONObject(rowIndex).getJSONArray("content");
                                        if (rowCells != null) {
                                            for (int ci = 0; ci < rowCells.size(); ci++) {
                                                Object cell = rowCells.get(ci);
                                                if (cell instanceof JSONObject) {
                                                    // Each appended cell is marked isRepeatClone, which
                                                    // distinguishes it from the base table's own cells.
                                                    ReportJsonUtils.attrsOf((JSONObject) cell).put("isRepeatClone", true);
                                                }
                                            }
                                            nnContent.getJSONObject(rowIndex).getJSONArray("content").addAll(rowCells);
                                        }
                                    }
                                }
                            }
                        }
                        // The export width is the page width minus the left and right margins,
                        // minus the gutter when the gutter is on the left. For example, width 21,
                        // left 3, right 2.5 and a left gutter of 1 give 21 − 6.5 = 14.5. The width
                        // stays 0 when there is no page option or its width is falsy.
                        double exportContainerWidth = 0;
                        if (DealReport.curPageOption != null && ReportJsonUtils.isTruthy(DealReport.curPageOption.get("width"))) {
                            double blankAreaWidth = ReportJsonUtils.parseFloatOr(DealReport.curPageOption.get("left"), 0D)
                                    + ReportJsonUtils.parseFloatOr(DealReport.curPageOption.get("right"), 0D);
                            if ("left".equals(DealReport.curPageOption.getString("gutterPlace"))) {
                                blankAreaWidth += ReportJsonUtils.parseFloatOr(DealReport.curPageOption.get("gutterWidth"), 0D);
                            }
                            exportContainerWidth = DealReport.curPageOption.getDoubleValue("width") - blankAreaWidth;
                        }
                        // The merged table is laid out for the container width, and visual
                        // coordinates are then computed on the result.
                        newNode = TableStyleExporter.dealTableExport(newNode, new JSONObject(true), exportContainerWidth);
                        newNode = TableCoordinateUtils.dealVisionCoordinate(newNode);
                    }
                    // Children that produced no table are left out of the output list.
                    if (newNode != null) {
                        nodes.add(newNode);
                    }
                }
                // Logs the number of records and the elapsed time for the horizontal mode.
                LOGGER.info("[DealReport-Perf] dealRepeatData(横向) 数据条数={}，总耗时={}", datas.size(), DealReport.costMs(repeatStartNano));
            } else if (pAttrs.getString("repeatType") == null || "vertical".equals(pAttrs.getString("repeatType"))) {
                /*
                 * 纵向重复：每条数据展开一份模板，逐条深拷贝模板节点并更换 id。
                 */
                long recordCloneNano = 0;
                // Together with recordCloneNano, this accumulates clone cost. recordCount counts
                // cloned template children across all records, so it exceeds the record count when
                // the template has several children.
                int recordCount = 0;
                // Every record produces one copy of each eligible template child, in template
                // order. Output is therefore grouped by record.
                for (int index = 0; index < datas.size(); index++) {
                    Object data = datas.get(index);
                    // The path of the current record, such as "list[2]", is pushed for the code
                    // called below. The finally block pops it even on continue or an exception.
                    DealReport.dataSetPath.add(dataset + "[" + index + "]");
                    try {
                        for (int i = 0; i < pContent.size(); i++) {
                            JSONObject srcItem = pContent.getJSONObject(i);
                            // Template children already marked isRepeatClone were produced by an
                            // earlier expansion and are not cloned again.
                            if (srcItem != null && Boolean.TRUE.equals(ReportJsonUtils.attrsOf(srcItem).getBoolean("isRepeatClone"))) {
                                continue;
                            }
                            long cloneNano = System.nanoTime();
                            // Deep cloning, followed by fresh ids on the node and on all of its
                            // descendants, keeps copies made for different records from sharing
                            // any id.
                            JSONObject item = ReportJsonUtils.deepClone(srcItem);
                            ReportJsonUtils.attrsOf(item).put("id", WordEditorSupport.getUUid());
                            ReportNodeBuilder.changeAllNodeId(item);
                            recordCloneNano += System.nanoTime() - cloneNano;
                            recordCount++;
                            // The eln fields are reset on each copy, so values carried over from
                            // the template cannot trigger the splice in the post-pass.
                            ReportJsonUtils.attrsOf(item).put("hasElnText", false);
                            ReportJsonUtils.attrsOf(item).put("elnNodes", new JSONArray());
                            if ("repeatarea".equals(item.getString("type"))) {
                                JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(item, data, DealReport.docRules, false, null);
                                // A nested area hidden by its rule for this record, or one with no
                                // children, is skipped.
                                if ((ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden")))
                                        || item.getJSONArray("content") == null || item.getJSONArray("content").isEmpty()) {
                                    continue;
                                }
                                // During the nested expansion, repeatIndex holds this record's
                                // index. It is restored to the entry snapshot right after.
                                DealReport.reOrderObj.put("repeatIndex", index);
                                // The recursion receives the record as its data, so the nested
                                // area's dataset path is resolved relative to that record.
                                item = dealRepeatData(item, data);
                                if (item == null) {
                                    continue;
                                }
                                JSONArray ic = item.getJSONArray("content");
                                // Only for the last record, a page break that ends the nested
                                // output is dropped, so the expanded block does not close with a
                                // break.
                                if (index == datas.size() - 1 && ic != null && !ic.isEmpty()) {
                                    Object lastNode = ic.get(ic.size() - 1);
                                    if (lastNode instanceof JSONObject && "pageBreak".equals(((JSONObject) lastNode).getString("type"))) {
                                        ic.remove(ic.size() - 1);
                                    }
                                }
                                DealReport.reOrderObj.put("repeatIndex", currReOrderObj.get("repeatIndex"));
                            }
                            if (item == null) {
                                continue;
                            }
                            if ("table".equals(item.getString("type"))) {
                                JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(item, data, DealReport.docRules, false, null);
                                if (ruleInfo != null) {
                                    ReportJsonUtils.attrsOf(item).put("ruleInfo", ruleInfo);
                                }
                                JSONObject itemRuleInfo = ReportJsonUtils.attrsOf(item).getJSONObject("ruleInfo");
                                if (itemRuleInfo != null && Boolean.TRUE.equals(itemRuleInfo.getBoolean("ruleHidden"))) {
                                    continue;
                                }
                                JSONObject iAttrs = ReportJsonUtils.attrsOf(item);
                                // replaceAgainDataSet takes precedence over elnTableDataSet when
                                // both are non-empty.
                                String replaceAgainDataSet = iAttrs.getString("replaceAgainDataSet");
                                String elnTableDataSet = iAttrs.getString("elnTableDataSet");
                                if ((replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty())
                                        || (elnTableDataSet != null && !elnTableDataSet.isEmpty())) {
                                    String dataSet = (replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty()) ? replaceAgainDataSet : elnTableDataSet;
                                    Object replaceText = TableCellDataReplacer.getFieldOrMiss(data, dataSet);
                                    // For a truthy value, a "word"-typed object uses the page
                                    // values as given (21 − 2.5 − 3 = 15.5). Any other value
                                    // converts each value with cm2px first.
                                    if (ReportJsonUtils.isTruthy(replaceText)) {
                                        if (Boolean.TRUE.equals(iAttrs.getBoolean("hiddenNode"))) {
                                            iAttrs.put("hiddenNode", false);
                                        }
                                        double width = ReportJsonUtils.parseFloatOr(
                                                DealReport.curPageOption == null ? null : DealReport.curPageOption.get("width"), 0D);
                                        double left = ReportJsonUtils.parseFloatOr(
                                                DealReport.curPageOption == null ? null : DealReport.curPageOption.get("left"), 0D);
                                        double right = ReportJsonUtils.parseFloatOr(
                                                DealReport.curPageOption == null ? null : DealReport.curPageOption.get("right"), 0D);
                                        double sectionWidth;
                                        if (replaceText instanceof JSONObject && "word".equals(((JSONObject) replaceText).getString("type"))) {
                                            sectionWidth = width - right - left;
                                        } else {
                                            sectionWidth = PixelCalculator.cm2px(width) - PixelCalculator.cm2px(right) - PixelCalculator.cm2px(left);
                                        }
                                        // When dealTableReplaceAgain returns nodes, those nodes go
                                        // straight into the output in place of the template table.
                                        JSONArray insertNodes = TableDataReplacer.dealTableReplaceAgain(item, replaceText, sectionWidth);
                                        if (insertNodes != null && !insertNodes.isEmpty()) {
                                            // The flag passed to handleReplaceNodes is true for
                                            // every record after the first.
                                            WordNodesJsonProcessor.handleReplaceNodes(insertNodes, dataSet, index != 0, null, null, null);
                                            nodes.addAll(insertNodes);
                                        } else {
                                            ReportNodeBuilder.dealHiddenNode(item);
                                        }
                                    } else if (replaceText != ReportJsonUtils.DEEP_FIND_MISS) {
                                        ReportNodeBuilder.dealHiddenNode(item);
                                    }
                                    continue;
                                }
                                // reOrderObj is set to reorder mode around the fill, in the same
                                // way as in horizontal mode, and reset after a non-empty result.
                                DealReport.reOrderObj = new JSONObject(true);
                                DealReport.reOrderObj.put("reOrder", true);
                                DealReport.reOrderObj.put("index", index);
                                DealReport.reOrderObj.put("repeatIndex", currReOrderObj.get("repeatIndex"));
                                DealReport.reOrderObj.put("addMarginArr", true);
                                DealReport.reOrderObj.put("isFirstRow", true);
                                // The record is passed both as the data and as the last argument
                                // of dealTableData.
                                item = TableDataReplacer.dealTableData(item, data, null, null, data);
                                DynamicHeadUtils.deleteRepeatRecordHiddenCols(item, data instanceof JSONObject ? (JSONObject) data : new JSONObject(true),
                                        DealReport.docRules);
                                // Tables that come back null or without rows are dropped for this
                                // record.
                                if (item == null || item.getJSONArray("content") == null || item.getJSONArray("content").isEmpty()) {
                                    continue;
                                }
                                DealReport.reOrderObj = new JSONObject(true);
                                DealReport.reOrderObj.put("reOrder", false);
                                DealReport.reOrderObj.put("index", 0);
                                DealReport.reOrderObj.put("repeatIndex", currReOrderObj.get("repeatIndex"));
                            }
                            // Paragraph-like nodes that their rule hides for this record are
                            // skipped. The rest are filled by handleRepeatParagraphData, and a
                            // null return means the copy is dropped.
                            if (WordEditorConstants.PARAGRAPH_LIKE_NODE_TYPES.contains(item.getString("type"))) {
                                JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(item, data, DealReport.docRules, false, null);
                                if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                                    continue;
                                }
                                JSONObject newItem = handleRepeatParagraphData(item, data, index, jsonData);
                                if (newItem == null) {
                                    continue;
                                }
                                item = newItem;
                                // offsetTop is reset to 0 on every filled paragraph copy.
                                ReportJsonUtils.attrsOf(item).put("offsetTop", 0);
                            }
                            // A page break gets a fresh id, and so does its first child when that
                            // child is an object.
                            if ("pageBreak".equals(item.getString("type"))) {
                                ReportJsonUtils.attrsOf(item).put("id", WordEditorSupport.getUUid());
                                JSONArray itc = item.getJSONArray("content");
                                if (itc != null && !itc.isEmpty() && itc.get(0) instanceof JSONObject) {
                                    ReportJsonUtils.attrsOf(itc.getJSONObject(0)).put("id", WordEditorSupport.getUUid());
                                }
                            }
                            // A combine area is filled from the record, and a non-object record is
                            // passed as an empty ordered object.
                            if ("combineArea".equals(item.getString("type"))) {
                                item = dealCombineAreaData(item, data instanceof JSONObject ? (JSONObject) data : new JSONObject(true));
                            }
                            // Copies made for records 1 and later are marked isRepeatClone, which
                            // is the mark that the skip check at the top of this loop tests.
                            // Copies for record 0 stay unmarked.
                            if (index != 0) {
                                ReportJsonUtils.attrsOf(item).put("isRepeatClone", true);
                            }
                            nodes.add(item);
                        }
                    } finally {
                        // Pops the path pushed for this record, guarded against a null or empty
                        // list.
                        if (DealReport.dataSetPath != null && !DealReport.dataSetPath.isEmpty()) {
                            DealReport.dataSetPath.remove(DealReport.dataSetPath.size() - 1);
                        }
                    }
                }
                // The clone time is formatted in milliseconds with one decimal, using Locale.ROOT
                // so the decimal separator does not depend on the locale.
                LOGGER.info("[DealReport-Perf] dealRepeatData(纵向) 数据条数={}，记录克隆(深克隆+改id)累计耗时={}，总耗时={}",
                        recordCount, String.format(Locale.ROOT, "%.1fms", recordCloneNano / 1e6), DealReport.costMs(repeatStartNano));
            }
            // Post-pass over the output. A node with hasElnText and non-empty elnNodes is replaced
            // by those nodes; otherwise a rich text node with non-empty richContent is replaced by
            // that content; otherwise the temporary attributes are removed. With no output at all,
            // empty content is filled in, unless this is a top-level call in incremental mode.
            if (!nodes.isEmpty()) {
                for (int i = 0; i < nodes.size(); i++) {
                    JSONObject item = nodes.getJSONObject(i);
                    JSONObject ia = ReportJsonUtils.attrsOf(item);
                    Object elnNodes = ia.get("elnNodes");
                    if (Boolean.TRUE.equals(ia.getBoolean("hasElnText")) && elnNodes instanceof JSONArray && !((JSONArray) elnNodes).isEmpty()) {
                        // The node at i is replaced by the array's elements. The loop then moves
                        // to i+1, which is the second inserted node, so inserted nodes after the
                        // first are also checked on later iterations.
                        ReportJsonUtils.spliceReplace(nodes, i, 1, (JSONArray) elnNodes);
                    } else {
                        Object richContent = ia.get("richContent");
                        if (ReportJsonUtils.isTruthy(ia.get("isRichText")) && richContent instanceof JSONArray && !((JSONArray) richContent).isEmpty()) {
                            ReportJsonUtils.spliceReplace(nodes, i, 1, (JSONArray) richContent);
                        } else {
                            ia.remove("elnNodes");
                            ia.remove("hasElnText");
                        }
                    }
                }
                // The output list is copied into a new array for the result's content.
                result.put("content", new JSONArray(new ArrayList<>(nodes)));
            } else if (!DealReport.incrementalReplace || DealReport.repeatTimes > 1) {
                // 增量替换模式下，顶层重复区无数据时不填充空内容
                result.put("content", FlowRepeatReplacer.fillRepeatEmptyContent(pContent, jsonData));
            }
            // Restores the nesting depth before handing the expanded clone back.
            DealReport.repeatTimes--;
            return result;
        }
        // A template with no children comes back as the clone with only its new id.
        return result;
    }

    /**
     * 处理重复区内的段落节点数据替换。
     *
     * <p>替换段落内的文本占位符、图片节点、插入内容等。字段未找到（{@link ReportJsonUtils#DEEP_FIND_MISS}）时
     * 不隐藏节点。</p>
     *
     * @param item      段落节点（深拷贝后的模板节点）
     * @param data      当前记录数据对象
     * @param dataIndex 当前记录在重复数据集中的索引
     * @param jsonData  根数据对象（用于公式处理）
     * @return 处理后的段落节点，若为重复克隆节点且不再输出则返回 null
     */
    static JSONObject handleRepeatParagraphData(JSONObject item, Object data, int dataIndex, Object jsonData) {
        // Every call gives the paragraph a new id before it is filled.
        ReportJsonUtils.attrsOf(item).put("id", WordEditorSupport.getUUid());
        JSONObject itemAttrs = ReportJsonUtils.attrsOf(item);
        String replaceAgainDataSet = itemAttrs.getString("replaceAgainDataSet");
        String elnTableDataSet = itemAttrs.getString("elnTableDataSet");
        // A replaceAgain or eln dataset means the whole paragraph is replaced by nodes built from
        // one value, instead of its inline children being filled.
        if ((replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty()) || (elnTableDataSet != null && !elnTableDataSet.isEmpty())) {
            String dataSet = (replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty()) ? replaceAgainDataSet : elnTableDataSet;
            Object replaceText = TableCellDataReplacer.getFieldOrMiss(data, dataSet);
            if (ReportJsonUtils.isTruthy(replaceText)) {
                // When the value is truthy, clone copies return null, so only the unmarked copy
                // carries the replacement.
                if (Boolean.TRUE.equals(itemAttrs.getBoolean("isRepeatClone"))) {
                    return null;
                }
                if (Boolean.TRUE.equals(itemAttrs.getBoolean("hiddenNode"))) {
                    itemAttrs.put("hiddenNode", false);
                }
                // A "word" value has its node array deep-cloned and converted for the section
                // width. The result is stored in elnNodes with hasElnText set, for
                // dealRepeatData's post-pass to splice in.
                if (replaceText instanceof JSONObject && ((JSONObject) replaceText).getString("type") != null) {
                    String rtType = ((JSONObject) replaceText).getString("type");
                    if ("word".equals(rtType)) {
                        double width = ReportJsonUtils.parseFloatOr(DealReport.curPageOption == null ? null : DealReport.curPageOption.get("width"), 0D);
                        double left = ReportJsonUtils.parseFloatOr(DealReport.curPageOption == null ? null : DealReport.curPageOption.get("left"), 0D);
                        double right = ReportJsonUtils.parseFloatOr(DealReport.curPageOption == null ? null : DealReport.curPageOption.get("right"), 0D);
                        // Here the section width uses the page values without cm2px conversion,
                        // the same as for word values in table replacement.
                        double sectionWidth = width - right - left;
                        JSONArray insertNodes = WordNodesJsonProcessor.handleWordNodesJSON(ReportJsonUtils.deepClone(ReportJsonUtils.toNodeArray(((JSONObject) replaceText).get("value"))), sectionWidth, dataSet);
                        if (insertNodes != null && !insertNodes.isEmpty()) {
                            itemAttrs.put("hasElnText", true);
                            WordNodesJsonProcessor.handleReplaceNodes(insertNodes, dataSet, dataIndex != 0, null, null, null);
                            itemAttrs.put("elnNodes", insertNodes);
                        } else {
                            ReportNodeBuilder.dealHiddenNode(item);
                            itemAttrs.put("hasElnText", false);
                            itemAttrs.put("elnNodes", new JSONArray());
                        }
                    } else if ("richTxtStepper:richTxt".equals(rtType)) {
                        Object richTxtStyle = itemAttrs.get("richTxtStyle");
                        JSONArray jsonContent = ReportNodeBuilder.createCustomHtmlNode(((JSONObject) replaceText).getString("value"), richTxtStyle, item,
                                DealReport.curPageOption);
                        if (jsonContent != null && !jsonContent.isEmpty()) {
                            WordNodesJsonProcessor.handleReplaceNodes(jsonContent, dataSet, dataIndex != 0, null, null, null);
                            for (int i = 0; i < jsonContent.size(); i++) {
                                JSONObject jsonContentItem = jsonContent.getJSONObject(i);
                                if (jsonContentItem != null) {
                                    if (richTxtStyle != null) {
                                        ReportJsonUtils.attrsOf(jsonContentItem).put("richTxtStyle", ReportJsonUtils.deepClone(richTxtStyle));
                                    }
                                    if ("table".equals(jsonContentItem.getString("type"))) {
                                        double blankAreaWidth = DealReport.curPageOption == null ? 0 : DealReport.curPageOption.getDoubleValue("left")
                                                + DealReport.curPageOption.getDoubleValue("right");
                                        if (DealReport.curPageOption != null && "left".equals(DealReport.curPageOption.getString("gutterPlace"))) {
                                            blankAreaWidth += DealReport.curPageOption.getDoubleValue("gutterWidth");
                                        }
                                        double containerWidth = (DealReport.curPageOption == null ? 0 : DealReport.curPageOption.getDoubleValue("width")) - blankAreaWidth;
                                        jsonContent.set(i, TableStyleExporter.dealTableExport(jsonContentItem, new JSONObject(true), containerWidth));
                                    }
                                }
                            }
                            // isRichText and richContent are read by dealRepeatData's post-pass,
                            // which replaces the paragraph with these nodes.
                            itemAttrs.put("isRichText", true);
                            itemAttrs.put("richContent", jsonContent);
                        } else {
                            ReportNodeBuilder.dealHiddenNode(item);
                        }
                    }
                } else {
                    // A truthy value that is not a typed JSONObject, or one with a type other than
                    // the two handled above, is logged and the paragraph is hidden.
                    LOGGER.error("{}: type: {} 不存在", replaceText, replaceText instanceof JSONObject ? ((JSONObject) replaceText).getString("type") : null);
                    ReportNodeBuilder.dealHiddenNode(item);
                }
            } else if (replaceText != ReportJsonUtils.DEEP_FIND_MISS) {
                if (Boolean.TRUE.equals(itemAttrs.getBoolean("isRepeatClone"))) {
                    return null;
                }
                ReportNodeBuilder.dealHiddenNode(item);
            }
            return item;
        }
        // Each inline child is processed in turn. Branches that remove, replace or insert children
        // adjust textIndex so the loop's increment lands on the right next child.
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
                // Only databind nodes whose bindData has isBindData true and whose first content
                // entry is an object get their text replaced.
                if ("databind".equals(textNode.getString("type")) && tnBindData != null && Boolean.TRUE.equals(tnBindData.getBoolean("isBindData"))
                        && tnContent != null && !tnContent.isEmpty() && tnContent.get(0) instanceof JSONObject) {
                    String datasetVal = tnBindData.getString("dataset");
                    Object replaceText = TableCellDataReplacer.getFieldOrMiss(data, datasetVal);
                    // A truthy value on a clone removes this inline node. textIndex is decremented
                    // so the child that moves into this slot is not skipped.
                    if (ReportJsonUtils.isTruthy(replaceText) && Boolean.TRUE.equals(tnAttrs.getBoolean("isRepeatClone"))) {
                        ReportJsonUtils.splice(itemContentArr, textIndex, 1);
                        textIndex--;
                        continue;
                    }
                    // For a word value, the type of the first converted node decides the outcome.
                    // text becomes this databind node's content, image replaces the node inline,
                    // and anything else is parked in elnNodes for a whole-paragraph replacement.
                    if (replaceText instanceof JSONObject && "word".equals(((JSONObject) replaceText).getString("type"))) {
                        double width = ReportJsonUtils.parseFloatOr(DealReport.curPageOption == null ? null : DealReport.curPageOption.get("width"), 0D);
                        double left = ReportJsonUtils.parseFloatOr(DealReport.curPageOption == null ? null : DealReport.curPageOption.get("left"), 0D);
                        double right = ReportJsonUtils.parseFloatOr(DealReport.curPageOption == null ? null : DealReport.curPageOption.get("right"), 0D);
                        double sectionWidth = width - right - left;
                        JSONArray insertNodes = WordNodesJsonProcessor.handleWordNodesJSON(ReportJsonUtils.deepClone(ReportJsonUtils.toNodeArray(((JSONObject) replaceText).get("value"))),
                                sectionWidth, datasetVal);
                        if (insertNodes != null && !insertNodes.isEmpty()) {
                            String firstType = insertNodes.getJSONObject(0).getString("type");
                            if ("text".equals(firstType)) {
                                textNode.put("content", insertNodes);
                                continue;
                            }
                            if ("image".equals(firstType)) {
                                ReportJsonUtils.spliceReplace(itemContentArr, textIndex, 1, insertNodes);
                                // Moves past the inserted images. For example, 3 images inserted
                                // at index 2 set textIndex to 4, so the loop continues at 5.
                                textIndex += insertNodes.size() - 1;
                                continue;
                            }
                            itemAttrs.put("hasElnText", true);
                            WordNodesJsonProcessor.handleReplaceNodes(insertNodes, datasetVal, dataIndex != 0, null, null, null);
                            itemAttrs.put("elnNodes", insertNodes);
                        } else {
                            itemAttrs.put("hasElnText", false);
                            itemAttrs.put("elnNodes", new JSONArray());
                        }
                        Object rt = replaceText;
                        // A value that is an object or an empty array becomes a single space, so
                        // the databind text never shows raw JSON.
                        replaceText = (rt instanceof JSONObject || (rt instanceof JSONArray && ((JSONArray) rt).isEmpty())) ? " " : rt;
                        ((JSONObject) tnContent.get(0)).put("text", ReportJsonUtils.isTruthy(replaceText) ? replaceText : " ");
                    } else if (replaceText instanceof JSONObject && "richTxtStepper:richTxt".equals(((JSONObject) replaceText).getString("type"))) {
                        Object richVal = ((JSONObject) replaceText).get("value");
                        if (!(richVal instanceof String)) {
                            LOGGER.warn("{}：[重复区字段]:[富文本动态数据格式不对，应该是字符串]", datasetVal);
                            ((JSONObject) tnContent.get(0)).put("text", " ");
                        } else {
                            // The nodes returned by handleRichTxt are stored on the paragraph, and
                            // the post-pass later puts them in the paragraph's place.
                            JSONArray jsonContent = ReportNodeBuilder.handleRichTxt((String) richVal, textNode, item, DealReport.curPageOption, datasetVal, dataIndex != 0);
                            itemAttrs.put("isRichText", true);
                            itemAttrs.put("richContent", jsonContent);
                        }
                    } else if (datasetVal != null && datasetVal.contains("eln_")) {
                        if (!(replaceText instanceof JSONObject) && !(replaceText instanceof JSONArray)) {
                            ((JSONObject) tnContent.get(0)).put("text", " ");
                        } else if (replaceText instanceof JSONObject && ((JSONObject) replaceText).getString("type") != null) {
                            JSONObject rtObj = (JSONObject) replaceText;
                            String rtType = rtObj.getString("type");
                            // Input, radio, checkbox and timepicker values are reduced to display
                            // text by handleElnInputTypeData, with a space when the result is
                            // falsy.
                            if ("input".equals(rtType) || "radio".equals(rtType) || "checkbox".equals(rtType) || "timepicker".equals(rtType)) {
                                replaceText = NodeFieldLookup.handleElnInputTypeData(datasetVal, rtObj);
                                ((JSONObject) tnContent.get(0)).put("text", ReportJsonUtils.isTruthy(replaceText) ? replaceText : " ");
                            } else if ("image".equals(rtType) || "chart".equals(rtType)) {
                                Object value = rtObj.get("value");
                                if (!ReportJsonUtils.isTruthy(value)) {
                                    ((JSONObject) tnContent.get(0)).put("text", " ");
                                    LOGGER.warn("{}: [重复区字段]:[动态数据为空]", datasetVal);
                                } else {
                                    if (value instanceof JSONObject) {
                                        JSONArray arr = new JSONArray();
                                        arr.add(value);
                                        rtObj.put("value", arr);
                                        value = arr;
                                    }
                                    if (!(value instanceof JSONArray)) {
                                        ((JSONObject) tnContent.get(0)).put("text", " ");
                                        LOGGER.warn("{}: [重复区字段]:[图片动态数据不是数组]", datasetVal);
                                    } else {
                                        JSONArray valArr = (JSONArray) value;
                                        // isAllEmpty stays true only when every element is an
                                        // empty JSONObject. An empty array also keeps it true, so
                                        // [] ends up as a space.
                                        boolean isAllEmpty = true;
                                        for (Object o1 : valArr) {
                                            if (o1 == null || !(o1 instanceof JSONObject) || !((JSONObject) o1).isEmpty()) {
                                                isAllEmpty = false;
                                                break;
                                            }
                                        }
                                        if (isAllEmpty) {
                                            LOGGER.warn("{}: [重复区字段]:[图片动态数据数组中都是空对象]", datasetVal);
                                            ((JSONObject) tnContent.get(0)).put("text", " ");
                                        } else {
                                            // Any element that is not a JSONObject, including
                                            // null, makes the whole value fall back to a space.
                                            boolean hasNonObject = false;
                                            for (Object o1 : valArr) {
                                                if (!(o1 instanceof JSONObject)) {
                                                    hasNonObject = true;
                                                    break;
                                                }
                                            }
                                            if (hasNonObject) {
                                                LOGGER.warn("{}: [重复区字段]:[图片动态数据数组中有非对象的元素]", datasetVal);
                                                ((JSONObject) tnContent.get(0)).put("text", " ");
                                            } else {
                                                // Empty objects are filtered out and the record
                                                // value is updated. For example, [{}, {…}] becomes a
                                                // one-element array.
                                                boolean isSomeEmpty = false;
                                                for (Object o1 : valArr) {
                                                    if (o1 instanceof JSONObject && ((JSONObject) o1).isEmpty()) {
                                                        isSomeEmpty = true;
                                                        break;
                                                    }
                                                }
                                                if (isSomeEmpty) {
                                                    LOGGER.warn("{}: [重复区字段]:[图片动态数据数组中有空对象，进行过滤]", datasetVal);
                                                    JSONArray filtered = new JSONArray();
                                                    for (Object o1 : valArr) {
                                                        if (o1 instanceof JSONObject && !((JSONObject) o1).isEmpty()) {
                                                            filtered.add(o1);
                                                        }
                                                    }
                                                    rtObj.put("value", filtered);
                                                    valArr = filtered;
                                                }
                                                // The image nodes replace the databind node, and
                                                // textIndex moves past them the same way as for word
                                                // images.
                                                JSONArray singleImageNodes = WordEditorSupport.handleElnSingleImage(valArr);
                                                if (singleImageNodes != null && !singleImageNodes.isEmpty()) {
                                                    WordNodesJsonProcessor.handleReplaceNodes(singleImageNodes, datasetVal, dataIndex != 0, null, null, null);
                                                    ReportJsonUtils.spliceReplace(itemContentArr, textIndex, 1, singleImageNodes);
                                                    textIndex += singleImageNodes.size() - 1;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if ("attachment".equals(rtType)) {
                                // An attachment object becomes a link node in this slot. The
                                // decrement makes the loop revisit the slot, so the new node goes
                                // through the checks again.
                                Object value = rtObj.get("value");
                                if (value instanceof JSONObject) {
                                    String fileSrc = ((JSONObject) value).getString("fileSrc");
                                    String fileName = ((JSONObject) value).getString("fileName");
                                    JSONObject linkNodeContent = WordEditorSupport.handleLinkNodeContent(fileName, fileSrc, "custom-link");
                                    if (linkNodeContent != null) {
                                        itemContentArr.set(textIndex, linkNodeContent);
                                        textIndex--;
                                    }
                                } else {
                                    LOGGER.warn("{}: 格式不正确 ==> {}", rtType, JSON.toJSONString(value));
                                    ((JSONObject) tnContent.get(0)).put("text", " ");
                                }
                            } else {
                                // An unknown typed object is logged and its JSON text is written
                                // as the databind text.
                                LOGGER.warn("{}: 未定义的eln类型==>{}", rtType, JSON.toJSONString(rtObj));
                                String json = JSON.toJSONString(rtObj);
                                ((JSONObject) tnContent.get(0)).put("text", json == null ? " " : json);
                            }
                        } else {
                            // An array, or an object without a type, is converted by
                            // handleNormalElnHandle using a pixel section width. Any nodes it
                            // returns are parked in elnNodes for the post-pass.
                            double width = ReportJsonUtils.parseFloatOr(DealReport.curPageOption == null ? null : DealReport.curPageOption.get("width"), 0D);
                            double left = ReportJsonUtils.parseFloatOr(DealReport.curPageOption == null ? null : DealReport.curPageOption.get("left"), 0D);
                            double right = ReportJsonUtils.parseFloatOr(DealReport.curPageOption == null ? null : DealReport.curPageOption.get("right"), 0D);
                            double sectionWidth = PixelCalculator.cm2px(width) - PixelCalculator.cm2px(right) - PixelCalculator.cm2px(left);
                            JSONArray elNodes = WordEditorSupport.handleNormalElnHandle(replaceText, textNode, sectionWidth, datasetVal, null);
                            if (elNodes != null) {
                                itemAttrs.put("hasElnText", true);
                                WordNodesJsonProcessor.handleReplaceNodes(elNodes, datasetVal, dataIndex != 0, null, null, null);
                                itemAttrs.put("elnNodes", elNodes);
                            } else {
                                itemAttrs.put("hasElnText", false);
                                itemAttrs.put("elnNodes", new JSONArray());
                            }
                            // The databind text itself becomes a space for object or array values,
                            // and the scalar otherwise, with a space when falsy.
                            replaceText = (replaceText instanceof JSONObject || replaceText instanceof JSONArray) ? " " : replaceText;
                            ((JSONObject) tnContent.get(0)).put("text", ReportJsonUtils.isTruthy(replaceText) ? replaceText : " ");
                        }
                    } else {
                        // When the current text is one of the two checkbox glyphs, the new text
                        // comes from resolveCheckboxText. Otherwise the transformed value is
                        // written, or a space when it is falsy.
                        Object firstTextNode = tnContent.get(0);
                        String curText = firstTextNode instanceof JSONObject ? ((JSONObject) firstTextNode).getString("text") : null;
                        if ("☐".equals(curText) || "☑".equals(curText)) {
                            Object datasetData = WordNodesJsonProcessor.transformStr(TableCellDataReplacer.getFieldOrMiss(data, datasetVal), datasetVal);
                            ((JSONObject) tnContent.get(0)).put("text", ReportJsonUtils.resolveCheckboxText(datasetData));
                        } else {
                            Object datasetValData = WordNodesJsonProcessor.transformStr(TableCellDataReplacer.getFieldOrMiss(data, datasetVal), datasetVal);
                            ((JSONObject) tnContent.get(0)).put("text", ReportJsonUtils.isTruthy(datasetValData) ? datasetValData : " ");
                        }
                        // In the first text entry's marks, each ruleMark gets the rule attrs
                        // merged in and can mark the node hidden. Each bookMark gets a deep copy
                        // of the record as dynamicData.
                        boolean databindHidden = false;
                        JSONArray marks0 = ((JSONObject) tnContent.get(0)).getJSONArray("marks");
                        if (marks0 != null) {
                            for (int mi = 0; mi < marks0.size(); mi++) {
                                JSONObject mitem = marks0.getJSONObject(mi);
                                if (mitem == null) {
                                    continue;
                                }
                                if ("ruleMark".equals(mitem.getString("type"))) {
                                    JSONObject ruleInfo = RuleEvaluator.getMarkRuleInfo(mitem, data, DealReport.docRules, null, false);
                                    if (ruleInfo != null) {
                                        mitem.put("attrs", ImageNodeReplacer.mergeMarkAttrs(mitem, ruleInfo));
                                    }
                                    if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                                        databindHidden = true;
                                    }
                                } else if ("bookMark".equals(mitem.getString("type"))) {
                                    ImageNodeReplacer.putMarkAttr(mitem, "dynamicData", ReportJsonUtils.deepClone(data));
                                }
                            }
                        }
                        // The databind node gets a new id. If a rule hid it, it is removed, and
                        // textIndex steps back to keep the following child in place.
                        ReportJsonUtils.attrsOf(itemContentArr.getJSONObject(textIndex)).put("id", WordEditorSupport.getUUid());
                        if (databindHidden) {
                            ReportJsonUtils.splice(itemContentArr, textIndex, 1);
                            textIndex--;
                        }
                    }
                }
                // replaceRepeatImageNode returns the index at which the loop should continue,
                // since it may change the list of children.
                if ("image".equals(textNode.getString("type"))) {
                    int imgResult = ImageNodeReplacer.replaceRepeatImageNode(textNode, tnAttrs, data, itemContentArr, dataIndex, textIndex);
                    textIndex = imgResult;
                }
                // For text nodes, the ruleMark gets the rule attrs merged in, a fieldMark with
                // dynamicMatchRule receives a copy of the record, and a rule-hidden node is
                // removed.
                if ("text".equals(textNode.getString("type"))) {
                    JSONArray nodeMarks = textNode.getJSONArray("marks");
                    int markIndex = ImageNodeReplacer.findMarkIndex(textNode, "ruleMark");
                    JSONObject textRuleMark = (markIndex >= 0 && nodeMarks != null) ? nodeMarks.getJSONObject(markIndex) : null;
                    JSONObject ruleInfo = textRuleMark == null ? null : RuleEvaluator.getMarkRuleInfo(textRuleMark, data, DealReport.docRules, null, false);
                    if (ruleInfo != null) {
                        nodeMarks.getJSONObject(markIndex).put("attrs", ImageNodeReplacer.mergeMarkAttrs(nodeMarks.getJSONObject(markIndex), ruleInfo));
                    }
                    int fieldMarkIndex = ImageNodeReplacer.findMarkIndex(textNode, "fieldMark");
                    JSONObject fieldMark = (fieldMarkIndex >= 0 && nodeMarks != null) ? nodeMarks.getJSONObject(fieldMarkIndex) : null;
                    if (fieldMark != null && ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(fieldMark).get("dynamicMatchRule"))) {
                        ImageNodeReplacer.putMarkAttr(nodeMarks.getJSONObject(fieldMarkIndex), "dynamicData", ReportJsonUtils.deepClone(data));
                    }
                    if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                        ReportJsonUtils.splice(itemContentArr, textIndex, 1);
                        textIndex--;
                    }
                }
                // List markers get a new id, and hasInitListMarker is reset to false.
                if ("listMarker".equals(textNode.getString("type"))) {
                    ReportJsonUtils.attrsOf(textNode).put("id", WordEditorSupport.getUUid());
                    ReportJsonUtils.attrsOf(textNode).put("hasInitListMarker", false);
                }
                // Formulas are evaluated against the root data object, not the current record.
                if ("formula".equals(textNode.getString("type"))) {
                    FormulaReplacer.handleFormulaMark(textNode, jsonData);
                }
            }
        }
        // Node types in RULE_EXTENSION_NODE_TYPES, other than "repeatArea" and "table", get
        // ruleInfo evaluated for the record. A null result leaves the existing ruleInfo unchanged.
        if (WordEditorConstants.RULE_EXTENSION_NODE_TYPES.contains(item.getString("type"))) {
            if (!"repeatArea".equals(item.getString("type")) && !"table".equals(item.getString("type"))) {
                JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(item, data, DealReport.docRules, false, null);
                if (ruleInfo != null) {
                    itemAttrs.put("ruleInfo", ruleInfo);
                }
            }
        }
        // The paragraph is returned mutated in place. Parked elnNodes or richContent are applied
        // later by dealRepeatData.
        return item;
    }

}
