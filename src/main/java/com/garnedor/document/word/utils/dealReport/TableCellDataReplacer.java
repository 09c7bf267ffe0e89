/*
 * Fills a table cell's JSON node tree with report data and fixes up its merge spans.
 * replaceCellData walks the cell's paragraph array, evaluates style and visibility rules, expands
 * repeat areas, recurses into nested tables and re-replacement datasets, and hands every other
 * paragraph to replaceCellParagraphData. That method returns null when there is nothing to do, an
 * empty string when the cell is swallowed by a same-value merge, or the cell itself with an
 * addContentNum offset in its attrs when the content array changed length. The caller applies that
 * offset to its loop index and resets it to 0. Both methods read and write static state on
 * DealReport, and getFieldOrMiss separates a missing key from a present null; that difference
 * decides whether a node is hidden, blanked or left untouched in incremental mode.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表格单元格动态数据替换：处理单元格内的段落（文本/重复区域/eln 多媒体/嵌套表格）、
 * 规则信息、子节点分发以及同类合并的 rowspan/colspan 校正。
 */
final class TableCellDataReplacer {

    /**
     * Used only to log dynamic values whose shape or type no branch can handle; those nodes are
     * then hidden or blanked.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TableCellDataReplacer.class);

    /**
     * Holds only static helpers, so no instances are created.
     */
    private TableCellDataReplacer() {
    }

    /**
     * 处理单元格替换。
     */
    static Object replaceCellData(JSONObject cell, Object data) {
        // Runs the full replacement with no span data, no dynamic indexes and no rule data;
        // isDynamicRow null counts as false, and the final colspan correction is skipped because
        // colspanData is not an array.
        return replaceCellData(cell, data, null, null, null, null, null, null);
    }

    /**
     * Mutates the cell in place and returns it, or returns a non-JSONObject value (the empty
     * string from a merged-away paragraph) that tells the caller to drop the cell. The cell must
     * have a "content" array, because its size is read without a null check. ruleData, when given,
     * is merged with data only for rule evaluation, never for field lookup.
     */
    static Object replaceCellData(JSONObject cell, Object data,
                                  Object rowspanData, Object colspanData,
                                  Integer dynamicCellIndex, Integer rowDynamicCellIndex,
                                  JSONObject ruleData, Boolean isDynamicRow) {
        // A null cell is passed straight back, so callers can forward a missing slot without a
        // check of their own.
        if (cell == null) return cell;
        JSONObject cellAttrs = ReportJsonUtils.attrsOf(cell);
        // Every pass gets a fresh id, so the sameCombine correction at the end only matches
        // colspanData entries whose cellId equals this newly assigned id.
        cellAttrs.put("id", WordEditorSupport.getUUid());
        // Null-safe unboxing of the Boolean, so a null flag means a non-dynamic row.
        boolean dynamicRowFlag = isDynamicRow != null && isDynamicRow;

        // 带有styleRule的单元格 result表示需要真正显示出来的数据 暂存单元格中原始数据
        JSONArray styleRuleIds = cellAttrs.getJSONArray("styleRuleIds");
        // First rule pass, before any content is replaced; it is evaluated again after replacement
        // with the cell's visible text, and that second result overwrites this one only when the
        // text is non-empty.
        if (styleRuleIds != null && !styleRuleIds.isEmpty()) {
            cellAttrs.put("ruleInfo",
                    RuleEvaluator.getNodeRuleInfo(cell,
                            ruleData != null ? ReportJsonUtils.mergeData(ruleData, data) : data,
                            DealReport.docRules, dynamicRowFlag, null));
        }
        // 单元格高度超过 24 时限制为 24
        Object height = cellAttrs.get("height");
        // A height that is not a Number counts as 0 here, so it is kept as is; for example 30
        // becomes 24.0, 20 stays 20, and a string "30" stays "30".
        double h = height instanceof Number ? ((Number) height).doubleValue() : 0.0;
        cellAttrs.put("height", h > 24.0 ? Double.valueOf(24.0) : height);

        // cellName prefers partBindDataset over dataset and is used only for the column-table
        // field lookup in the paragraph handler; tableType picks which span data counts as
        // horizontal or vertical.
        String cellName = null;
        String tableType = null;
        JSONObject cellBindData = cellAttrs.getJSONObject("bindData");
        if (cellBindData != null) {
            cellName = cellBindData.getString("partBindDataset") != null
                    ? cellBindData.getString("partBindDataset") : cellBindData.getString("dataset");
            JSONObject tableBindData = cellBindData.getJSONObject("tableBindData");
            tableType = tableBindData == null ? null : tableBindData.getString("tableType");
        }
        // The size is re-read on each pass because repeat clones are spliced out and replacement
        // nodes are spliced in while the loop runs; parIndex is moved to match each splice.
        JSONArray cellContent = cell.getJSONArray("content");
        for (int parIndex = 0; parIndex < cellContent.size(); parIndex++) {
            JSONObject parItem = cellContent.getJSONObject(parIndex);
            if (parItem == null) {
                continue;
            }
            String parType = parItem.getString("type");
            // 支持 列表段落 等扩展节点 规则隐藏
            if (WordEditorConstants.RULE_EXTENSION_NODE_TYPES.contains(parType)) {
                JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(parItem, data, DealReport.docRules, false, null);
                boolean ruleHidden = ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"));
                ReportJsonUtils.attrsOf(parItem).put("ruleHidden", ruleHidden);
                // This method only ever raises the table-wide flag to true, never back to false,
                // so one hidden node is enough to mark the current table.
                if (!DealReport.currTableRuleHiddenClone) {
                    DealReport.currTableRuleHiddenClone = ruleHidden;
                }
            }
            // 处理重复区域数据
            if ("repeatarea".equals(parType)) {
                JSONObject parAttrs = ReportJsonUtils.attrsOf(parItem);
                JSONObject parBindData = parAttrs.getJSONObject("bindData");
                String repeatDataset = parBindData == null ? null : parBindData.getString("dataset");
                Object datas = getFieldOrMiss(data, repeatDataset);
                // In incremental mode a dataset key that is absent from data leaves the repeat
                // area as it was; outside incremental mode an absent key hides it like any other
                // empty value.
                if (datas != ReportJsonUtils.DEEP_FIND_MISS || !DealReport.incrementalReplace) {
                    if (datas instanceof JSONArray && !((JSONArray) datas).isEmpty()) {
                        JSONObject newNode = RepeatDataReplacer.dealRepeatData(parItem, data);
                        JSONArray newNodeContent = newNode == null ? null : newNode.getJSONArray("content");
                        // An expansion that yields no content hides the area instead of leaving an
                        // empty node.
                        if (newNodeContent == null || newNodeContent.isEmpty()) {
                            DealReport.currTableInnerHiddenNodeCount++;
                            parAttrs.put("dataSetHidden", true);
                        } else {
                            // An area hidden on an earlier pass is shown again and the count is
                            // lowered, which keeps the count equal to the areas still hidden.
                            if (Boolean.TRUE.equals(parAttrs.getBoolean("dataSetHidden"))) {
                                DealReport.currTableInnerHiddenNodeCount--;
                                parAttrs.put("dataSetHidden", false);
                            }
                            // The paragraph slot is replaced with the node that dealRepeatData
                            // builds from parItem and data.
                            cellContent.set(parIndex, RepeatDataReplacer.dealRepeatData(parItem, data));
                        }
                    } else {
                        DealReport.currTableInnerHiddenNodeCount++;
                        parAttrs.put("dataSetHidden", true);
                    }
                }
            } else if ("table".equals(parType) && !Boolean.TRUE.equals(ReportJsonUtils.attrsOf(parItem).getBoolean("isInRichText"))) {
                // 处理嵌套表格 表格数组替换
                JSONObject parAttrs = ReportJsonUtils.attrsOf(parItem);
                String replaceAgainDataSet = parAttrs.getString("replaceAgainDataSet");
                String elnTableDataSet = parAttrs.getString("elnTableDataSet");
                // A table with neither re-replacement dataset is an ordinary nested table: it is
                // filled recursively and the loop moves on.
                if ((replaceAgainDataSet == null || replaceAgainDataSet.isEmpty())
                        && (elnTableDataSet == null || elnTableDataSet.isEmpty())) {
                    cellContent.set(parIndex, TableDataReplacer.dealTableData(parItem, data));
                    continue;
                }
                // replaceAgainDataSet wins when both are set; elnTableDataSet is only the
                // fallback.
                String dataSet = replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty()
                        ? replaceAgainDataSet : elnTableDataSet;
                Object replaceText = getFieldOrMiss(data, dataSet);
                if (ReportJsonUtils.isTruthy(replaceText)) {
                    // When data is present, a repeat clone is removed instead of being filled;
                    // parIndex steps back so the node that shifts into this slot is visited on the
                    // next pass.
                    if (Boolean.TRUE.equals(parAttrs.getBoolean("isRepeatClone"))) {
                        ReportJsonUtils.splice(cellContent, parIndex, 1);
                        parIndex--;
                        continue;
                    }
                    // Typed values are dispatched on "type"; an object whose type is neither
                    // "word" nor the rich-text type matches no inner branch and leaves the table
                    // as it is.
                    if (replaceText instanceof JSONObject && ((JSONObject) replaceText).getString("type") != null) {
                        String rtType = ((JSONObject) replaceText).getString("type");
                        if ("word".equals(rtType)) {
                            // The cell width comes back in pixels and is converted to centimetres
                            // before word nodes are laid out to fit it.
                            double cellWdth = ImageNodeReplacer.calcCellWdth(cell);
                            JSONArray insertNodes = WordNodesJsonProcessor.handleWordNodesJSON(
                                    ReportJsonUtils.deepClone(ReportJsonUtils.toNodeArray(((JSONObject) replaceText).get("value"))),
                                    PixelCalculator.px2cm(cellWdth), dataSet);
                            if (insertNodes == null || insertNodes.isEmpty()) {
                                ReportNodeBuilder.dealHiddenNode(parItem);
                            } else {
                                WordNodesJsonProcessor.handleReplaceNodes(insertNodes, dataSet, false, parAttrs.getJSONArray("visibleRuleIds"),
                                        null, parAttrs.get("ruleHidden"));
                                ReportJsonUtils.spliceReplace(cellContent, parIndex, 1, insertNodes);
                                // The index skips past the inserted nodes; for example three nodes
                                // spliced in at index 2 fill 2 to 4, parIndex becomes 4, and the
                                // loop increment lands on 5.
                                parIndex += insertNodes.size() - 1;
                            }
                        } else if ("richTxtStepper:richTxt".equals(rtType)) {
                            // The rich-text HTML string is parsed into nodes, and each top-level
                            // node is given its own copy of the paragraph's richTxtStyle.
                            Object richTxtStyle = parAttrs.get("richTxtStyle");
                            JSONArray jsonContent = ReportNodeBuilder.createCustomHtmlNode(((JSONObject) replaceText).getString("value"),
                                    richTxtStyle, parItem, DealReport.curPageOption);
                            if (jsonContent == null || jsonContent.isEmpty()) {
                                ReportNodeBuilder.dealHiddenNode(parItem);
                            } else {
                                WordNodesJsonProcessor.handleReplaceNodes(jsonContent, dataSet, false, parAttrs.getJSONArray("visibleRuleIds"),
                                        null, parAttrs.get("ruleHidden"));
                                for (int i = 0; i < jsonContent.size(); i++) {
                                    JSONObject item = jsonContent.getJSONObject(i);
                                    if (item == null) {
                                        continue;
                                    }
                                    if (richTxtStyle != null) {
                                        ReportJsonUtils.attrsOf(item).put("richTxtStyle", ReportJsonUtils.deepClone(richTxtStyle));
                                    }
                                    // Tables inside rich text are re-exported to the page content
                                    // width: page width minus the left and right margins, minus
                                    // the gutter when it sits on the left. For example width 21,
                                    // margins 3 and 3 and a left gutter of 1 give 14. With no page
                                    // option the width is 0.
                                    if ("table".equals(item.getString("type"))) {
                                        double blankAreaWidth = DealReport.curPageOption == null ? 0.0
                                                : DealReport.curPageOption.getDoubleValue("left") + DealReport.curPageOption.getDoubleValue("right");
                                        if (DealReport.curPageOption != null && "left".equals(DealReport.curPageOption.getString("gutterPlace"))) {
                                            blankAreaWidth += DealReport.curPageOption.getDoubleValue("gutterWidth");
                                        }
                                        double containerWidth = (DealReport.curPageOption == null ? 0.0
                                                : DealReport.curPageOption.getDoubleValue("width")) - blankAreaWidth;
                                        jsonContent.set(i, TableStyleExporter.dealTableExport(item, new JSONObject(true), containerWidth));
                                    }
                                }
                                ReportJsonUtils.spliceReplace(cellContent, parIndex, 1, jsonContent);
                                // Same index skip as for word nodes, so the inserted rich-text
                                // nodes are not processed again as cell paragraphs.
                                parIndex += jsonContent.size() - 1;
                            }
                        }
                    } else if (replaceText instanceof JSONArray && dataSet != null && dataSet.contains("eln_")) {
                        double cellWdth = ImageNodeReplacer.calcCellWdth(cell);
                        JSONArray elnNodes = TableDataReplacer.dealTableReplaceAgain(parItem, replaceText, cellWdth);
                        if (elnNodes == null || elnNodes.isEmpty()) {
                            ReportNodeBuilder.dealHiddenNode(parItem);
                        } else {
                            WordNodesJsonProcessor.handleReplaceNodes(elnNodes, dataSet, false, parAttrs.getJSONArray("visibleRuleIds"),
                                    null, parAttrs.get("ruleHidden"));
                            ReportJsonUtils.spliceReplace(cellContent, parIndex, 1, elnNodes);
                            parIndex += elnNodes.size() - 1;
                        }
                    } else {
                        // Any other truthy value, such as a plain string or an untyped object, is
                        // logged and the table is hidden.
                        LOGGER.error("{}: type: {} 不存在",
                                replaceText, replaceText instanceof JSONObject ? ((JSONObject) replaceText).getString("type") : null);
                        ReportNodeBuilder.dealHiddenNode(parItem);
                    }
                } else if (replaceText != ReportJsonUtils.DEEP_FIND_MISS) {
                    if (Boolean.TRUE.equals(parAttrs.getBoolean("isRepeatClone"))) {
                        ReportJsonUtils.splice(cellContent, parIndex, 1);
                        parIndex--;
                    } else {
                        ReportNodeBuilder.dealHiddenNode(parItem);
                    }
                }
            } else {
                // Every other paragraph type goes to the paragraph handler, which may splice cell
                // content and report the change through addContentNum.
                Object newCell = replaceCellParagraphData(parItem, parIndex, data, cell, cellName, tableType,
                        rowspanData, colspanData, dynamicCellIndex, rowDynamicCellIndex);
                // A null result means the paragraph had no inline content, and nothing changes.
                if (newCell != null) {
                    if (newCell instanceof JSONObject) {
                        // The content array is read again from the returned cell so that
                        // cellContent and the loop bound match any splice the handler made.
                        cell = (JSONObject) newCell;
                        cellContent = cell.getJSONArray("content");
                        Object addContentNum = ReportJsonUtils.attrsOf(cell).get("addContentNum");
                        // The handler's length change moves parIndex: a paragraph replaced by
                        // three nodes gives 2, so index 1 becomes 3 and the next pass visits 4; a
                        // removed clone gives -1, so the shifted node is visited. The reset to 0
                        // stops a later paragraph from applying the same offset again.
                        if (addContentNum instanceof Number && ((Number) addContentNum).intValue() != 0) {
                            parIndex = parIndex + ((Number) addContentNum).intValue();
                            ReportJsonUtils.attrsOf(cell).put("addContentNum", 0);
                        }
                    } else {
                        // A non-object result (the empty string for a cell hidden by a merge) ends
                        // processing at once, skipping the remaining paragraphs, the second rule
                        // pass and the colspan correction.
                        return newCell;
                    }
                }
            }
        }
        // 带有styleRule的单元格 result表示需要真正显示出来的数据
        cellAttrs = ReportJsonUtils.attrsOf(cell);
        styleRuleIds = cellAttrs.getJSONArray("styleRuleIds");
        if (styleRuleIds != null && !styleRuleIds.isEmpty()) {
            // The second rule pass sees the replaced text; an empty text keeps the first-pass
            // ruleInfo.
            String cellText = RuleEvaluator.getNodeText(cell);
            if (cellText != null && !cellText.isEmpty()) {
                cellAttrs.put("ruleInfo",
                        RuleEvaluator.getNodeRuleInfo(cell,
                                ruleData != null ? ReportJsonUtils.mergeData(ruleData, data) : data,
                                DealReport.docRules, dynamicRowFlag, cellText));
            }
        }
        JSONObject cb = cellAttrs.getJSONObject("bindData");
        JSONObject rules = cb == null ? null : cb.getJSONObject("rules");
        // For sameCombine cells, colspanData arrives as an array of {cellId, colspan, rowspan}
        // entries; any other shape skips the correction.
        if (rules != null && ReportJsonUtils.isTruthy(rules.get("sameCombine")) && colspanData instanceof JSONArray) {
            JSONArray csArr = (JSONArray) colspanData;
            int isColspanItem = -1;
            // The loop does not stop at a match, so when several entries share the cell id the
            // last one wins.
            for (int i = 0; i < csArr.size(); i++) {
                JSONObject colspanItem = csArr.getJSONObject(i);
                if (colspanItem != null && cellAttrs.getString("id") != null
                        && cellAttrs.getString("id").equals(colspanItem.getString("cellId"))) {
                    isColspanItem = i;
                }
            }
            if (isColspanItem != -1) {
                JSONObject colspanItem = csArr.getJSONObject(isColspanItem);
                // Both spans are copied from the entry as stored, so a span key the entry lacks
                // writes null.
                cellAttrs.put("colspan", colspanItem.get("colspan"));
                cellAttrs.put("rowspan", colspanItem.get("rowspan"));
            }
        }
        // The cell reference returned here is the one the paragraph handler last returned.
        return cell;
    }

    /**
     * 处理单元格某段
     */
    static Object replaceCellParagraphData(JSONObject parItem, int parIndex, Object data,
                                           JSONObject cell, String cellName, String tableType,
                                           Object rowspanData, Object colspanData,
                                           Integer dynamicCellIndex, Integer rowDynamicCellIndex) {
        // Each pass gives the paragraph a fresh id; the inline databind item gets its own new id
        // further down.
        ReportJsonUtils.attrsOf(parItem).put("id", WordEditorSupport.getUUid());
        // cellAllDataset is the key used to look this cell up in the rowspan and colspan data
        // maps.
        JSONObject cellDs = MergeSpanCalculator.getCellDataset(cell);
        String cellAllDataset = cellDs == null ? null : cellDs.getString("dataset");

        // 处理表格再次替换
        JSONObject parAttrs = ReportJsonUtils.attrsOf(parItem);
        String replaceAgainDataSet = parAttrs.getString("replaceAgainDataSet");
        String elnTableDataSet = parAttrs.getString("elnTableDataSet");
        // The same re-replacement rules as for nested tables in replaceCellData, but an empty
        // result clears the paragraph's content instead of hiding the node, and the index shift
        // goes back to the caller through addContentNum.
        if ((replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty())
                || (elnTableDataSet != null && !elnTableDataSet.isEmpty())) {
            String dataSet = replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty()
                    ? replaceAgainDataSet : elnTableDataSet;
            Object replaceText = getFieldOrMiss(data, dataSet);
            JSONArray cellContent = cell.getJSONArray("content");
            if (ReportJsonUtils.isTruthy(replaceText)) {
                // -1 lets the caller's index increment land on the node that moves into the
                // removed slot.
                if (Boolean.TRUE.equals(parAttrs.getBoolean("isRepeatClone"))) {
                    ReportJsonUtils.splice(cellContent, parIndex, 1);
                    ReportJsonUtils.attrsOf(cell).put("addContentNum", -1);
                    return cell;
                }
                // The hiddenNode flag from an earlier pass is cleared, since data is now present
                // for this paragraph.
                if (Boolean.TRUE.equals(parAttrs.getBoolean("hiddenNode"))) {
                    parAttrs.put("hiddenNode", false);
                }
                if (replaceText instanceof JSONObject && ((JSONObject) replaceText).getString("type") != null) {
                    String rtType = ((JSONObject) replaceText).getString("type");
                    if ("word".equals(rtType)) {
                        double cellWdth = ImageNodeReplacer.calcCellWdth(cell);
                        JSONArray insertNodes = WordNodesJsonProcessor.handleWordNodesJSON(
                                ReportJsonUtils.deepClone(ReportJsonUtils.toNodeArray(((JSONObject) replaceText).get("value"))),
                                PixelCalculator.px2cm(cellWdth), dataSet);
                        if (insertNodes == null || insertNodes.isEmpty()) {
                            // When no word nodes are produced, the paragraph stays but its content
                            // is emptied.
                            cellContent.getJSONObject(parIndex).put("content", new JSONArray());
                        } else {
                            WordNodesJsonProcessor.handleReplaceNodes(insertNodes, dataSet, false, parAttrs.getJSONArray("visibleRuleIds"),
                                    null, parAttrs.get("ruleHidden"));
                            ReportJsonUtils.spliceReplace(cellContent, parIndex, 1, insertNodes);
                            // Replacing one paragraph with n nodes reports n - 1; for example 4
                            // nodes report 3.
                            ReportJsonUtils.attrsOf(cell).put("addContentNum", insertNodes.size() - 1);
                        }
                    } else if ("richTxtStepper:richTxt".equals(rtType)) {
                        Object richTxtStyle = parAttrs.get("richTxtStyle");
                        JSONArray jsonContent = ReportNodeBuilder.createCustomHtmlNode(((JSONObject) replaceText).getString("value"),
                                richTxtStyle, parItem, DealReport.curPageOption);
                        if (jsonContent == null || jsonContent.isEmpty()) {
                            cellContent.getJSONObject(parIndex).put("content", new JSONArray());
                        } else {
                            WordNodesJsonProcessor.handleReplaceNodes(jsonContent, dataSet, false, parAttrs.getJSONArray("visibleRuleIds"),
                                    null, parAttrs.get("ruleHidden"));
                            for (int i = 0; i < jsonContent.size(); i++) {
                                JSONObject item = jsonContent.getJSONObject(i);
                                if (item == null) {
                                    continue;
                                }
                                if (richTxtStyle != null) {
                                    ReportJsonUtils.attrsOf(item).put("richTxtStyle", ReportJsonUtils.deepClone(richTxtStyle));
                                }
                                if ("table".equals(item.getString("type"))) {
                                    double blankAreaWidth = DealReport.curPageOption == null ? 0.0
                                            : DealReport.curPageOption.getDoubleValue("left") + DealReport.curPageOption.getDoubleValue("right");
                                    if (DealReport.curPageOption != null && "left".equals(DealReport.curPageOption.getString("gutterPlace"))) {
                                        blankAreaWidth += DealReport.curPageOption.getDoubleValue("gutterWidth");
                                    }
                                    double containerWidth = (DealReport.curPageOption == null ? 0.0
                                            : DealReport.curPageOption.getDoubleValue("width")) - blankAreaWidth;
                                    jsonContent.set(i, TableStyleExporter.dealTableExport(item, new JSONObject(true), containerWidth));
                                }
                            }
                            ReportJsonUtils.spliceReplace(cellContent, parIndex, 1, jsonContent);
                            ReportJsonUtils.attrsOf(cell).put("addContentNum", jsonContent.size() - 1);
                        }
                    }
                } else if (replaceText instanceof JSONArray && dataSet.contains("eln_")) {
                    double cellWdth = ImageNodeReplacer.calcCellWdth(cell);
                    JSONArray elnNodes = TableDataReplacer.dealTableReplaceAgain(parItem, replaceText, cellWdth);
                    if (elnNodes == null || elnNodes.isEmpty()) {
                        cellContent.getJSONObject(parIndex).put("content", new JSONArray());
                    } else {
                        WordNodesJsonProcessor.handleReplaceNodes(elnNodes, dataSet, false, parAttrs.getJSONArray("visibleRuleIds"),
                                null, parAttrs.get("ruleHidden"));
                        ReportJsonUtils.spliceReplace(cellContent, parIndex, 1, elnNodes);
                        ReportJsonUtils.attrsOf(cell).put("addContentNum", elnNodes.size() - 1);
                    }
                } else {
                    // A value with no handled shape is logged and the paragraph's content is
                    // emptied.
                    LOGGER.error("{}: type: {} 不存在",
                            replaceText, replaceText instanceof JSONObject ? ((JSONObject) replaceText).getString("type") : null);
                    cellContent.getJSONObject(parIndex).put("content", new JSONArray());
                }
            } else if (replaceText != ReportJsonUtils.DEEP_FIND_MISS) {
                if (Boolean.TRUE.equals(parAttrs.getBoolean("isRepeatClone"))) {
                    ReportJsonUtils.splice(cellContent, parIndex, 1);
                    ReportJsonUtils.attrsOf(cell).put("addContentNum", -1);
                } else {
                    cellContent.getJSONObject(parIndex).put("content", new JSONArray());
                }
            }
            // Re-replacement paragraphs always return the cell, even when the key was absent and
            // nothing changed.
            return cell;
        }

        JSONArray parContent = parItem.getJSONArray("content");
        // A paragraph with no inline items returns null, so the caller leaves the cell and its
        // index as they were.
        if (parContent == null || parContent.isEmpty()) {
            return null;
        }
        // index is moved whenever inline items are spliced out or in, using the same step-back and
        // skip-ahead rules as the cell loop.
        for (int index = 0; index < parContent.size(); index++) {
            JSONObject item = parContent.getJSONObject(index);
            if (item == null) {
                continue;
            }
            String itemType = item.getString("type");
            JSONObject itemAttrs = ReportJsonUtils.attrsOf(item);
            JSONObject itemBindData = itemAttrs.getJSONObject("bindData");
            // Only bound databind items that carry their own content array get data; other items
            // go straight to the type handlers below.
            if ("databind".equals(itemType) && itemBindData != null
                    && Boolean.TRUE.equals(itemBindData.getBoolean("isBindData"))
                    && item.getJSONArray("content") != null) {
                // The field name prefers partBindDataset over dataset, in the same way as
                // cellName.
                String fieldName = itemBindData.getString("partBindDataset") != null
                        ? itemBindData.getString("partBindDataset") : itemBindData.getString("dataset");
                // An eln field with falsy row data is blanked to a single space, and the whole
                // paragraph stops here, leaving any later items in it unprocessed.
                if (fieldName != null && fieldName.contains("eln_") && !ReportJsonUtils.isTruthy(data)) {
                    // 多媒体点位数据 节点 用空格替换
                    setFirstText(item, " ");
                    return cell;
                }
                JSONObject cellAttrsL = ReportJsonUtils.attrsOf(cell);
                JSONObject cellBindDataL = cellAttrsL.getJSONObject("bindData");
                // A dynamic header cell is one whose bindData sets dynamicCell and has a truthy
                // dataset.
                boolean isDynamicHeaderCell = cellBindDataL != null && Boolean.TRUE.equals(cellBindDataL.getBoolean("dynamicCell"))
                        && ReportJsonUtils.isTruthy(cellBindDataL.get("dataset"));
                // For column-table header cells the vertical span map is
                // data[dataset].colspanData. If it lacks cellAllDataset, a deep search from depth
                // 0 finds the object that owns that field and takes its colspanData.
                if ("colTable".equals(tableType) && cellBindDataL != null
                        && ReportJsonUtils.isTruthy(cellBindDataL.get("dataset"))
                        && "header".equals(cellBindDataL.getString("bindArea"))) {
                    isDynamicHeaderCell = true;
                    Object dynamicHeaderData = getFieldOrMiss(data, cellBindDataL.getString("dataset"));
                    rowspanData = getFieldOrMiss(dynamicHeaderData, "colspanData");
                    boolean rowspanMissing = !(rowspanData instanceof JSONObject) || !((JSONObject) rowspanData).containsKey(cellAllDataset);
                    if (cellAllDataset != null && !cellAllDataset.isEmpty() && rowspanMissing) {
                        JSONObject spanOwner = NodeFieldLookup.deepFindFieldOwner(
                                getFieldOrMiss(data, cellBindDataL.getString("dataset")), cellAllDataset, 0);
                        if (spanOwner != null) {
                            rowspanData = spanOwner.get("colspanData");
                        }
                    }
                }
                // Row tables combine same values through rowspanData and combine vertically
                // through colspanData; column tables swap the two. For example a row-table cell
                // with sameCombine and rowspanData {price: 0} under key price returns the empty
                // string.
                Object sameCombineSpanData = "rowTable".equals(tableType) ? rowspanData : colspanData;
                Object verticalSameCombineSpanData = "rowTable".equals(tableType) ? colspanData : rowspanData;
                JSONObject cellRules = cellBindDataL == null ? null : cellBindDataL.getJSONObject("rules");
                boolean cellSameCombine = cellRules != null && ReportJsonUtils.isTruthy(cellRules.get("sameCombine"));
                boolean cellVerticalSameCombine = cellRules != null && ReportJsonUtils.isTruthy(cellRules.get("verticalSameCombine"));
                // A zero span means another cell's merge covers this one, so the empty string
                // tells replaceCellData to return it unchanged and stop.
                if ((cellSameCombine && ReportJsonUtils.isZeroAt(sameCombineSpanData, cellAllDataset))
                        || (cellVerticalSameCombine && ReportJsonUtils.isZeroAt(verticalSameCombineSpanData, cellAllDataset))) {
                    return "";
                }
                // The row's dynamic index wins unless it is null or 0, in which case the cell's
                // own dynamic index is used.
                Integer currDynamicCellIndex = rowDynamicCellIndex != null && rowDynamicCellIndex != 0
                        ? rowDynamicCellIndex : dynamicCellIndex;
                // Header cells repeat the flat check above; body cells of a dynamic column look up
                // the span nested under dataset, then the dynamic index, then cellAllDataset.
                if (isDynamicHeaderCell) {
                    if (cellBindDataL != null && "header".equals(cellBindDataL.getString("bindArea"))) {
                        if ((cellSameCombine && ReportJsonUtils.isZeroAt(sameCombineSpanData, cellAllDataset))
                                || (cellVerticalSameCombine && ReportJsonUtils.isZeroAt(verticalSameCombineSpanData, cellAllDataset))) {
                            return "";
                        }
                    } else {
                        String dynamicDataset = cellBindDataL == null ? null : cellBindDataL.getString("dataset");
                        if ((cellSameCombine && ReportJsonUtils.isZeroAtNested(sameCombineSpanData, dynamicDataset, currDynamicCellIndex, cellAllDataset))
                                || (cellVerticalSameCombine && ReportJsonUtils.isZeroAtNested(verticalSameCombineSpanData, dynamicDataset, currDynamicCellIndex, cellAllDataset))) {
                            return "";
                        }
                    }
                }
                // 处理mark
                Object firstNode = item.getJSONArray("content") != null && !item.getJSONArray("content").isEmpty()
                        && item.getJSONArray("content").get(0) instanceof JSONObject
                        ? item.getJSONArray("content").get(0) : null;
                if (firstNode instanceof JSONObject) {
                    JSONArray marks0 = ((JSONObject) firstNode).getJSONArray("marks");
                    if (marks0 != null) {
                        for (int mi = 0; mi < marks0.size(); mi++) {
                            JSONObject mitem = marks0.getJSONObject(mi);
                            if (mitem == null) {
                                continue;
                            }
                            // Rule marks are evaluated against the row data and the current text,
                            // and the result is merged into the mark's attrs.
                            if ("ruleMark".equals(mitem.getString("type"))) {
                                String text = ((JSONObject) firstNode).getString("text");
                                JSONObject ruleInfo = RuleEvaluator.getMarkRuleInfo(mitem, data, DealReport.docRules, text, false);
                                if (ruleInfo != null) {
                                    mitem.put("attrs", ImageNodeReplacer.mergeMarkAttrs(mitem, ruleInfo));
                                }
                            } else if ("bookMark".equals(mitem.getString("type"))) {
                                JSONObject merged = new JSONObject(true);
                                Object mAttrs = mitem.get("attrs");
                                if (mAttrs instanceof JSONObject) {
                                    merged.putAll(ReportJsonUtils.deepClone((JSONObject) mAttrs));
                                }
                                merged.put("dynamicData", ReportJsonUtils.deepClone(data));
                                mitem.put("attrs", merged);
                            }
                        }
                    }
                }
                itemAttrs.put("id", WordEditorSupport.getUUid());
                // With falsy row data, incremental mode leaves the item alone when data is null or
                // absent and blanks it otherwise; full mode removes repeat clones and blanks
                // everything else to one space.
                if (!ReportJsonUtils.isTruthy(data)) {
                    if (DealReport.incrementalReplace) {
                        if (data == null || data == ReportJsonUtils.DEEP_FIND_MISS) {
                            continue;
                        }
                        setFirstText(item, " ");
                    } else if (Boolean.TRUE.equals(itemAttrs.getBoolean("isRepeatClone"))) {
                        ReportJsonUtils.splice(parContent, index, 1);
                        // Stepping back after the splice makes the loop visit the item that
                        // shifted into this slot.
                        index--;
                        continue;
                    } else {
                        setFirstText(item, " ");
                    }
                } else {
                    // 处理简单类型
                    boolean isSimpleReplaceText = true;
                    // 保留原始文本，用于判断复选框
                    String oldText = firstNode instanceof JSONObject ? ((JSONObject) firstNode).getString("text") : null;
                    Object replaceText;
                    // Column tables resolve the field through the cell's dataset name; every other
                    // table reads the field straight from data.
                    if ("colTable".equals(tableType) && cellName != null) {
                        replaceText = NodeFieldLookup.resolveColTableField(data, cellName, fieldName);
                    } else {
                        replaceText = getFieldOrMiss(data, fieldName);
                    }
                    // A repeat clone is removed as soon as its field has a real value, since only
                    // the original item is filled.
                    if (Boolean.TRUE.equals(itemAttrs.getBoolean("isRepeatClone"))
                            && replaceText != ReportJsonUtils.DEEP_FIND_MISS && replaceText != null) {
                        ReportJsonUtils.splice(parContent, index, 1);
                        index--;
                        continue;
                    }
                    replaceText = WordNodesJsonProcessor.transformStr(replaceText, fieldName);
                    if (replaceText instanceof JSONObject && "word".equals(((JSONObject) replaceText).getString("type"))) {
                        double cellWdth = ImageNodeReplacer.calcCellWdth(cell);
                        JSONArray insertNodes = WordNodesJsonProcessor.handleWordNodesJSON(
                                ReportJsonUtils.deepClone(ReportJsonUtils.toNodeArray(((JSONObject) replaceText).get("value"))),
                                PixelCalculator.px2cm(cellWdth), fieldName);
                        // The first inserted node decides the placement: text nodes become the
                        // item's content, image nodes replace the item within the paragraph, and
                        // any other node type replaces the whole paragraph in the cell and ends
                        // the method.
                        if (insertNodes != null && !insertNodes.isEmpty()) {
                            String firstType = insertNodes.getJSONObject(0).getString("type");
                            if ("text".equals(firstType)) {
                                item.put("content", insertNodes);
                                continue;
                            } else if ("image".equals(firstType)) {
                                WordNodesJsonProcessor.handleReplaceNodes(insertNodes, fieldName, false, parAttrs.getJSONArray("visibleRuleIds"),
                                        null, parAttrs.get("ruleHidden"));
                                ReportJsonUtils.spliceReplace(parContent, index, 1, insertNodes);
                                index += insertNodes.size() - 1;
                                continue;
                            } else {
                                WordNodesJsonProcessor.handleReplaceNodes(insertNodes, fieldName, false, parAttrs.getJSONArray("visibleRuleIds"),
                                        null, parAttrs.get("ruleHidden"));
                                ReportJsonUtils.spliceReplace(cell.getJSONArray("content"), parIndex, 1, insertNodes);
                                ReportJsonUtils.attrsOf(cell).put("addContentNum", insertNodes.size() - 1);
                                return cell;
                            }
                        } else {
                            // A word value that yields no nodes blanks the item and returns, so
                            // later items in the paragraph are not processed.
                            setFirstText(item, " ");
                            return cell;
                        }
                    } else if (replaceText instanceof JSONObject && "richTxtStepper:richTxt".equals(((JSONObject) replaceText).getString("type"))) {
                        Object richVal = ((JSONObject) replaceText).get("value");
                        // Rich-text values must be strings; anything else is logged and the item
                        // is blanked.
                        if (!(richVal instanceof String)) {
                            LOGGER.warn("{}: [单元格字段]:[富文本动态数据格式不对，应该是字符串]", fieldName);
                            setFirstText(item, " ");
                            continue;
                        } else {
                            replaceText = " ";
                            // The parsed rich text replaces the whole paragraph; the result must
                            // be non-null, because its size is read to set addContentNum.
                            JSONArray jsonContent = ReportNodeBuilder.handleRichTxt((String) richVal, item, parItem, DealReport.curPageOption, fieldName, false);
                            ReportJsonUtils.spliceReplace(cell.getJSONArray("content"), parIndex, 1, jsonContent);
                            ReportJsonUtils.attrsOf(cell).put("addContentNum", jsonContent.size() - 1);
                            return cell;
                        }
                    } else if (fieldName != null && fieldName.contains("eln_")
                            && (replaceText instanceof JSONObject || replaceText instanceof JSONArray)) {
                        if (replaceText instanceof JSONArray) {
                            double cellWdth = ImageNodeReplacer.calcCellWdth(cell);
                            // An eln array becomes nodes sized to the cell width, and they replace
                            // the whole paragraph in the cell.
                            JSONArray elNodes = WordEditorSupport.handleNormalElnHandle(replaceText, item, cellWdth, fieldName, null);
                            if (elNodes == null || elNodes.isEmpty()) {
                                setFirstText(item, " ");
                                return cell;
                            } else {
                                WordNodesJsonProcessor.handleReplaceNodes(elNodes, fieldName, false, parAttrs.getJSONArray("visibleRuleIds"),
                                        null, parAttrs.get("ruleHidden"));
                                ReportJsonUtils.spliceReplace(cell.getJSONArray("content"), parIndex, 1, elNodes);
                                ReportJsonUtils.attrsOf(cell).put("addContentNum", elNodes.size() - 1);
                            }
                        }
                        if (replaceText instanceof JSONObject && ((JSONObject) replaceText).getString("type") != null) {
                            JSONObject rtObj = (JSONObject) replaceText;
                            String rtType = rtObj.getString("type");
                            // Form-style eln types are turned into a text value by
                            // handleElnInputTypeData and then written like plain text.
                            if ("input".equals(rtType) || "radio".equals(rtType) || "checkbox".equals(rtType) || "timepicker".equals(rtType)) {
                                replaceText = NodeFieldLookup.handleElnInputTypeData(fieldName, rtObj);
                            } else if ("image".equals(rtType) || "chart".equals(rtType)) {
                                Object value = rtObj.get("value");
                                if (!ReportJsonUtils.isTruthy(value)) {
                                    LOGGER.warn("{}: [单元格字段]:[图片动态数据为空]", fieldName);
                                    setFirstText(item, " ");
                                    continue;
                                } else {
                                    if (value instanceof JSONObject) {
                                        JSONArray arr = new JSONArray();
                                        arr.add(value);
                                        rtObj.put("value", arr);
                                        value = arr;
                                    }
                                    if (!(value instanceof JSONArray)) {
                                        LOGGER.warn("{}: [单元格字段]:[图片动态数据不是数组]", fieldName);
                                        setFirstText(item, " ");
                                        continue;
                                    }
                                    JSONArray valArr = (JSONArray) value;
                                    boolean isAllEmpty = true;
                                    for (Object o : valArr) {
                                        // Any non-object or non-empty element clears isAllEmpty;
                                        // for example [1] passes this check and is then caught by
                                        // the non-object check.
                                        if (!(o instanceof JSONObject) || !((JSONObject) o).isEmpty()) {
                                            isAllEmpty = false;
                                            break;
                                        }
                                    }
                                    if (isAllEmpty) {
                                        LOGGER.warn("{}: [单元格字段]:[图片动态数据数组中都是空对象（]", fieldName);
                                        setFirstText(item, " ");
                                        continue;
                                    }
                                    boolean hasNonObject = false;
                                    for (Object o : valArr) {
                                        if (!(o instanceof JSONObject)) {
                                            hasNonObject = true;
                                            break;
                                        }
                                    }
                                    if (hasNonObject) {
                                        LOGGER.warn("{}: [单元格字段]:[图片动态数据数组中有非对象的元素]", fieldName);
                                        setFirstText(item, " ");
                                        continue;
                                    }
                                    boolean isSomeEmpty = false;
                                    for (Object o : valArr) {
                                        if (o instanceof JSONObject && ((JSONObject) o).isEmpty()) {
                                            isSomeEmpty = true;
                                            break;
                                        }
                                    }
                                    if (isSomeEmpty) {
                                        LOGGER.warn("{}: [单元格字段]:[图片动态数据数组中有空对象，进行过滤（]", fieldName);
                                        JSONArray filtered = new JSONArray();
                                        for (Object o : valArr) {
                                            if (o instanceof JSONObject && !((JSONObject) o).isEmpty()) {
                                                filtered.add(o);
                                            }
                                        }
                                        rtObj.put("value", filtered);
                                        valArr = filtered;
                                    }
                                    // From here on the text write below is skipped, because image
                                    // nodes take the item's place.
                                    isSimpleReplaceText = false;
                                    JSONArray singleImageNodes = WordEditorSupport.handleElnSingleImage(valArr);
                                    // When no image nodes are produced, the item is left as it was
                                    // and the loop moves on.
                                    if (singleImageNodes == null || singleImageNodes.isEmpty()) {
                                        // 不加了 直接跳出本次循环
                                        continue;
                                    } else {
                                        WordNodesJsonProcessor.handleReplaceNodes(singleImageNodes, fieldName, false, null, null, null);
                                        ReportJsonUtils.spliceReplace(parContent, index, 1, singleImageNodes);
                                        // 单张则设置段后padding
                                        if (valArr.size() == 1) {
                                            ImageNodeReplacer.applyImagePadding(cell, valArr.getJSONObject(0));
                                        }
                                        // The index skips the spliced image nodes so they are not
                                        // processed as databind items again.
                                        index = index + singleImageNodes.size() - 1;
                                    }
                                }
                            } else if ("attachment".equals(rtType)) {
                                Object value = rtObj.get("value");
                                // An attachment object becomes a link node in the item's slot; any
                                // other value is logged and written as a single space.
                                if (value instanceof JSONObject) {
                                    String fileSrc = ((JSONObject) value).getString("fileSrc");
                                    String fileName = ((JSONObject) value).getString("fileName");
                                    isSimpleReplaceText = false;
                                    JSONObject linkNodeContent = WordEditorSupport.handleLinkNodeContent(fileName, fileSrc, "custom-link");
                                    if (linkNodeContent != null) {
                                        parContent.set(index, linkNodeContent);
                                    }
                                } else {
                                    LOGGER.warn("{}: 格式不正确 ==> {}", rtType, JSON.toJSONString(value));
                                    replaceText = " ";
                                }
                            } else {
                                // An unknown eln type is written as its JSON text, or a space when
                                // serialisation yields null.
                                LOGGER.warn("{}: 未定义的eln类型 ==>{}", rtType, JSON.toJSONString(rtObj));
                                String json = JSON.toJSONString(rtObj);
                                replaceText = json == null ? " " : json;
                            }
                        }
                    } else if (DealReport.incrementalReplace) {
                        // In incremental mode a checkbox glyph with a truthy value is resolved to
                        // the matching glyph, an absent field keeps the old text, a repeat clone
                        // is removed, and a falsy value becomes a space.
                        if (("☐".equals(oldText) || "☑".equals(oldText)) && ReportJsonUtils.isTruthy(replaceText)) {
                            replaceText = ReportJsonUtils.resolveCheckboxText(replaceText);
                        } else if (replaceText == ReportJsonUtils.DEEP_FIND_MISS) {
                            replaceText = oldText;
                        } else if (Boolean.TRUE.equals(itemAttrs.getBoolean("isRepeatClone"))) {
                            ReportJsonUtils.splice(parContent, index, 1);
                            index--;
                            continue;
                        } else {
                            replaceText = ReportJsonUtils.isTruthy(replaceText) ? replaceText : " ";
                        }
                    } else {
                        // In full mode checkbox glyphs are resolved even for falsy values, so an
                        // empty field still yields a glyph rather than a blank.
                        if ("☐".equals(oldText) || "☑".equals(oldText)) {
                            replaceText = ReportJsonUtils.resolveCheckboxText(replaceText);
                        } else if (Boolean.TRUE.equals(itemAttrs.getBoolean("isRepeatClone"))) {
                            ReportJsonUtils.splice(parContent, index, 1);
                            index--;
                            continue;
                        } else {
                            replaceText = ReportJsonUtils.isTruthy(replaceText) ? replaceText : " ";
                        }
                    }
                    // Only plain values are written into the first node's text; the absent-field
                    // marker is written as null rather than as the marker object.
                    if (isSimpleReplaceText) {
                        if (firstNode instanceof JSONObject) {
                            ((JSONObject) firstNode).put("text", replaceText == ReportJsonUtils.DEEP_FIND_MISS ? null : replaceText);
                        }
                        // 处理行同类合并rowspan
                        if (("rowTable".equals(tableType) && cellSameCombine) || ("colTable".equals(tableType) && cellVerticalSameCombine)) {
                            if (isDynamicHeaderCell) {
                                if (cellBindDataL != null && "header".equals(cellBindDataL.getString("bindArea"))) {
                                    // Header cells of column tables read the flat span; row-table
                                    // headers read it nested under dataset and the cell's own
                                    // dynamic index (not the row's), writing null when it is
                                    // absent.
                                    Object rowspanVal = ReportJsonUtils.nestedGet(rowspanData, cellAllDataset);
                                    if (rowspanVal != ReportJsonUtils.DEEP_FIND_MISS) {
                                        if ("colTable".equals(tableType)) {
                                            cellAttrsL.put("rowspan", rowspanVal);
                                        } else {
                                            Object inner = ReportJsonUtils.nestedGet(rowspanData, cellBindDataL.getString("dataset"), dynamicCellIndex, cellAllDataset);
                                            cellAttrsL.put("rowspan", inner == ReportJsonUtils.DEEP_FIND_MISS ? null : inner);
                                        }
                                    }
                                } else {
                                    // Body cells of a dynamic column read the span nested under
                                    // dataset and the chosen dynamic index; an absent value leaves
                                    // rowspan unchanged.
                                    String dynamicDataset = cellBindDataL == null ? null : cellBindDataL.getString("dataset");
                                    Object rowspanVal = ReportJsonUtils.nestedGet(rowspanData, dynamicDataset, currDynamicCellIndex, cellAllDataset);
                                    if (rowspanVal != ReportJsonUtils.DEEP_FIND_MISS) {
                                        cellAttrsL.put("rowspan", rowspanVal);
                                    }
                                }
                            } else {
                                Object rowspanVal = ReportJsonUtils.nestedGet(rowspanData, cellAllDataset);
                                if (rowspanVal != ReportJsonUtils.DEEP_FIND_MISS) {
                                    cellAttrsL.put("rowspan", rowspanVal);
                                }
                            }
                        }
                        // 处理列同类合并 colspan
                        if (("rowTable".equals(tableType) && cellVerticalSameCombine) || ("colTable".equals(tableType) && cellSameCombine)) {
                            if (isDynamicHeaderCell) {
                                if (cellBindDataL != null && "header".equals(cellBindDataL.getString("bindArea"))) {
                                    Object colspanDataVal = ReportJsonUtils.nestedGet(colspanData, cellAllDataset);
                                    NodeFieldLookup.applyColspanMerge(cellAttrsL, colspanDataVal);
                                } else {
                                    String dynamicDataset = cellBindDataL == null ? null : cellBindDataL.getString("dataset");
                                    Object colspanDataVal = ReportJsonUtils.nestedGet(colspanData, dynamicDataset, currDynamicCellIndex, cellAllDataset);
                                    NodeFieldLookup.applyColspanMerge(cellAttrsL, colspanDataVal);
                                }
                            } else {
                                Object colspanDataVal = ReportJsonUtils.nestedGet(colspanData, cellAllDataset);
                                NodeFieldLookup.applyColspanMerge(cellAttrsL, colspanDataVal);
                            }
                        }
                    }
                }
            }
            // 判断节点类型 分别处理 传递单个节点处理
            // 处理图片
            if ("image".equals(itemType)) {
                int imgResult = ImageNodeReplacer.replaceImageNode(item, itemAttrs, data, cell, parContent, parIndex, index);
                if (imgResult == Integer.MIN_VALUE) {
                    return cell;
                }
                index = imgResult;
            }
            if ("text".equals(itemType)) {
                // Text handling may splice the paragraph, so its result becomes the new index.
                index = ImageNodeReplacer.replaceTextNode(item, data, parContent, index);
            }
            if ("listMarker".equals(itemType)) {
                ImageNodeReplacer.handleListMarkRepeat(item);
            }
            // Formula nodes get their marks computed against the row data.
            if ("formula".equals(itemType)) {
                // 处理 公式节点
                FormulaReplacer.handleFormulaMark(item, data);
            }
        }
        // The cell is returned even when nothing changed, so the caller only reads addContentNum
        // if a splice set it.
        return cell;
    }

    /** 按字段名从数据中取值，缺失返回 DEEP_FIND_MISS */
    static Object getFieldOrMiss(Object data, String key) {
        if (data instanceof JSONObject && key != null) {
            JSONObject o = (JSONObject) data;
            return o.containsKey(key) ? o.get(key) : ReportJsonUtils.DEEP_FIND_MISS;
        }
        return ReportJsonUtils.DEEP_FIND_MISS;
    }

    /** 将 content[0] 的 text 设为给定值 */
    static void setFirstText(JSONObject node, String text) {
        JSONArray c = node == null ? null : node.getJSONArray("content");
        if (c != null && !c.isEmpty() && c.get(0) instanceof JSONObject) {
            ((JSONObject) c.get(0)).put("text", text);
        }
    }
}
