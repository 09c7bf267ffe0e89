/*
 * Creates and edits single nodes of a JSON editor document tree for report output: text fragments
 * split at line breaks, hard breaks, list markers and error paragraphs, plus in-place fixes to
 * ids, image attributes, line heights, hidden nodes and rich-text placeholders. Every method is
 * static and works on fastjson objects, and most edit the passed node in place rather than
 * returning a copy. Two methods share static state on DealReport: list margins are read from
 * detailOptions and written to listMarkOption, and image positions are read from detailOptions.
 * The row-rule helpers chain getRowHideRuleIds, then findVisibleRule, then RuleEvaluator to decide
 * whether a table row is hidden.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 单个节点级操作（hardBreak/id/图片/行高/富文本/隐藏/列表标记等）。
 */
final class ReportNodeBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReportNodeBuilder.class);

    /**
     * Static-only helper; the private constructor keeps it from being instantiated.
     */
    private ReportNodeBuilder() {}

    /** 换行符切分出的片段段落节点。 */
    static JSONObject buildNewlineFragment(JSONObject element, JSONObject textNodeProps,
            String piece, boolean isRepeatClone) {
        // Builds a fresh paragraph-like node of the same type as element, so the fragment can be
        // inserted next to siblings without sharing any objects with the source.
        JSONObject elementClone = new JSONObject(true);
        elementClone.put("type", element.getString("type"));
        JSONObject elementAttrs = new JSONObject(true);
        JSONObject srcAttrs = ReportJsonUtils.attrsOf(element);
        if (srcAttrs != null) {
            elementAttrs.putAll(ReportJsonUtils.deepClone(srcAttrs));
        }
        // A new id is always issued, because the cloned attrs would otherwise carry the source
        // element's id and duplicate it in the tree.
        elementAttrs.put("id", WordEditorSupport.getUUid());
        elementAttrs.put("isRepeatClone", isRepeatClone);
        elementClone.put("attrs", elementAttrs);
        JSONArray elementContent = new JSONArray();
        JSONObject textClone = new JSONObject(true);
        // piece must be non-null. Each fragment gets exactly one text child cloned from
        // textNodeProps.
        textClone.putAll(ReportJsonUtils.deepClone(textNodeProps));
        // 空片段用零宽字符占位
        String trimPiece = piece.trim();
        // Trimming means a piece of only spaces, such as "  ", also becomes the zero-width
        // character, so the paragraph still has a text node to hold marks and line height.
        textClone.put("text", trimPiece.isEmpty() ? "\u200b" : trimPiece);
        // marks is rebuilt as its own array so the key is always present, empty when textNodeProps
        // has none, and never shares the source list.
        JSONArray marksClone = new JSONArray();
        if (textNodeProps.getJSONArray("marks") != null) {
            marksClone.addAll(ReportJsonUtils.deepClone(textNodeProps.getJSONArray("marks")));
        }
        textClone.put("marks", marksClone);
        elementContent.add(textClone);
        elementClone.put("content", elementContent);
        return elementClone;
    }

    /** 换行符节点。 */
    static JSONObject buildHardBreak() {
        JSONObject brNode = new JSONObject(true);
        brNode.put("type", "hardBreak");
        JSONObject brAttrs = new JSONObject(true);
        // Breaks created here are always flagged as repeat clones, matching fragments built with
        // isRepeatClone true.
        brAttrs.put("isRepeatClone", true);
        brNode.put("attrs", brAttrs);
        return brNode;
    }

    /** changeAllNodeId：递归替换id。 */
    public static void changeAllNodeId(JSONObject node) {
        // Only descendants of node get new ids; the root's own id is left as is. A null node or a
        // node without content does nothing.
        JSONArray content = node == null ? null : node.getJSONArray("content");
        if (content == null || content.isEmpty()) {
            return;
        }
        for (int i = 0; i < content.size(); i++) {
            JSONObject item = content.getJSONObject(i);
            JSONObject itemAttrs = ReportJsonUtils.attrsOf(item);
            // Ids are replaced only where one already exists; nodes without an id are not given
            // one.
            if (itemAttrs != null && itemAttrs.getString("id") != null) {
                itemAttrs.put("id", WordEditorSupport.getUUid());
            }
            JSONArray itemContent = item == null ? null : item.getJSONArray("content");
            // Recursion goes down only when the child has non-empty content, so leaf text nodes
            // end the walk.
            if (itemContent != null && !itemContent.isEmpty()) {
                changeAllNodeId(item);
            }
        }
    }

    /** 列表配置中无marginLeftArr时，从节点属性同步。 */
    static void mergeListMarginLeftArr(JSONObject nodeItem) {
        JSONObject nodeAttrs = ReportJsonUtils.attrsOf(nodeItem);
        JSONArray marginLeftArr = nodeAttrs == null ? null : nodeAttrs.getJSONArray("marginLeftArr");
        // Reads from DealReport.detailOptions but writes to the separate static
        // DealReport.listMarkOption, so the result depends on what earlier calls left in that
        // shared field.
        JSONObject listMarkOption = DealReport.detailOptions == null ? null
                : DealReport.detailOptions.getJSONObject("listMarkOption");
        boolean listOptionMissing = listMarkOption == null || listMarkOption.getJSONArray("marginLeftArr") == null
                || listMarkOption.getJSONArray("marginLeftArr").isEmpty();
        // Copies only when the node has a non-empty marginLeftArr and the configured list options
        // lack one; each qualifying call overwrites the previous copy, so the last node processed
        // wins.
        if (marginLeftArr != null && !marginLeftArr.isEmpty() && listOptionMissing) {
            if (DealReport.listMarkOption == null) {
                DealReport.listMarkOption = new JSONObject(true);
            }
            DealReport.listMarkOption.put("marginLeftArr", ReportJsonUtils.deepClone(marginLeftArr));
        }
    }

    /** 图片相对路径补斜杠。 */
    static void imageSrcAddSlash(JSONObject childItem) {
        JSONObject childAttrs = ReportJsonUtils.attrsOf(childItem);
        String src = childAttrs == null ? null : childAttrs.getString("src");
        // Only values starting with the given relative prefix change, e.g.
        // "hussarDocument/document/a.png" becomes "/hussarDocument/document/a.png". A value that
        // already starts with "/" no longer matches, so calling twice adds no second slash.
        if (src != null && !src.isEmpty() && src.startsWith("hussarDocument/document")) {
            childAttrs.put("src", "/" + src);
        }
    }

    /** 图片posType回填。 */
    static void backfillImagePosType(JSONObject childItem) {
        JSONObject childAttrs = ReportJsonUtils.attrsOf(childItem);
        JSONObject imgStyleMap = DealReport.detailOptions == null ? null
                : DealReport.detailOptions.getJSONObject("imgStyleMap");
        // Fills posType only when it is absent and the image has an id to look up in imgStyleMap;
        // an existing posType is never overwritten.
        if (childAttrs != null && childAttrs.get("posType") == null && childAttrs.getString("id") != null && imgStyleMap != null) {
            Object posType = imgStyleMap.get(childAttrs.getString("id"));
            if (posType != null) {
                childAttrs.put("posType", posType);
            }
        }
    }

    /** handleLineHeight：处理行高。 */
    static void handleLineHeight(JSONObject paragraph) {
        // Defaults used when no text node carries a textStyle mark with font settings.
        String fontFamily = "SimSun";
        String fontSize = "12pt";
        JSONArray paragraphContent = paragraph.getJSONArray("content");
        if (paragraphContent != null && !paragraphContent.isEmpty()) {
            for (int i = 0; i < paragraphContent.size(); i++) {
                JSONObject contentItem = paragraphContent.getJSONObject(i);
                JSONArray contentMarks = contentItem == null ? null : contentItem.getJSONArray("marks");
                // Only the first text node that has non-empty marks is examined. The outer break
                // ends the scan even if that node has no textStyle mark, leaving the defaults in
                // place.
                if (contentItem != null && "text".equals(contentItem.getString("type"))
                        && contentMarks != null && !contentMarks.isEmpty()) {
                    for (int m = 0; m < contentMarks.size(); m++) {
                        JSONObject fontItem = contentMarks.getJSONObject(m);
                        if (fontItem != null && "textStyle".equals(fontItem.getString("type"))) {
                            JSONObject fontAttrs = ReportJsonUtils.attrsOf(fontItem);
                            fontFamily = fontAttrs != null && fontAttrs.getString("fontFamily") != null
                                    ? fontAttrs.getString("fontFamily") : "SimSun";
                            fontSize = fontAttrs != null && fontAttrs.getString("fontSize") != null
                                    ? fontAttrs.getString("fontSize") : "12pt";
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // The paragraph must have attrs; the lineHeight entry inside them may be missing.
        JSONObject lineHeightData = ReportJsonUtils.attrsOf(paragraph).getJSONObject("lineHeight");
        String unitLabel = lineHeightData == null ? null : lineHeightData.getString("unitLabel");
        double lineHeightVal;
        // Multiple-style units ("倍" or the line unit "行") are normalized to "倍" in the stored data
        // and turned into an absolute value through the font-dependent calculation. Any other unit
        // keeps the raw value, e.g. unitLabel "pt" with value 20 gives 20; a missing lineHeight
        // gives 0.
        if ("倍".equals(unitLabel) || "行".equals(unitLabel)) {
            lineHeightData.put("unitLabel", "倍");
            lineHeightVal = WordEditorSupport.getLineHeight(fontSize, fontFamily, lineHeightData.getDoubleValue("value"));
        } else {
            lineHeightVal = lineHeightData == null ? 0 : lineHeightData.getDoubleValue("value");
        }
        // oriLineValue keeps the unit as read before normalization, so "行" stays "行" here even
        // though lineHeightData now says "倍"; a missing unit is reported as "倍".
        JSONObject oriLineValue = new JSONObject(true);
        oriLineValue.put("value", lineHeightData == null ? null : lineHeightData.get("value"));
        oriLineValue.put("unitLabel", unitLabel == null ? "倍" : unitLabel);
        JSONObject calcLineValue = new JSONObject(true);
        calcLineValue.put("value", lineHeightVal);
        calcLineValue.put("unitLabel", unitLabel == null ? "倍" : unitLabel);
        // The computed value is also stored on the paragraph so later steps can read it without
        // recalculating.
        ReportJsonUtils.attrsOf(paragraph).put("actualLineHeight", lineHeightVal);
        if (paragraphContent != null) {
            for (int i = 0; i < paragraphContent.size(); i++) {
                JSONObject contentItem = paragraphContent.getJSONObject(i);
                // Non-text children such as images or hard breaks are skipped when choosing where
                // to attach the line-height values.
                if (contentItem == null || !"text".equals(contentItem.getString("type"))) {
                    continue;
                }
                JSONArray contentMarks = contentItem.getJSONArray("marks");
                boolean applied = false;
                if (contentMarks != null && !contentMarks.isEmpty()) {
                    for (int m = 0; m < contentMarks.size(); m++) {
                        JSONObject fontItem = contentMarks.getJSONObject(m);
                        // The first textStyle mark of the node receives both values; a mark with
                        // no attrs gets a new attrs object.
                        if (fontItem != null && "textStyle".equals(fontItem.getString("type"))) {
                            JSONObject fontAttrs = ReportJsonUtils.attrsOf(fontItem);
                            if (fontAttrs == null) {
                                fontAttrs = new JSONObject(true);
                            }
                            fontAttrs.put("oriLineValue", oriLineValue);
                            fontAttrs.put("calcLineValue", calcLineValue);
                            fontItem.put("attrs", fontAttrs);
                            applied = true;
                            break;
                        }
                    }
                }
                // With no textStyle mark present, one is appended (creating the marks array if
                // needed), so the values are always recorded on the text node.
                if (!applied) {
                    JSONObject fontItemAttr = new JSONObject(true);
                    fontItemAttr.put("type", "textStyle");
                    JSONObject fontAttr = new JSONObject(true);
                    fontAttr.put("oriLineValue", oriLineValue);
                    fontAttr.put("calcLineValue", calcLineValue);
                    fontItemAttr.put("attrs", fontAttr);
                    JSONArray marksArr = contentMarks == null ? new JSONArray() : contentMarks;
                    marksArr.add(fontItemAttr);
                    contentItem.put("marks", marksArr);
                }
                // Only the first text node of the paragraph receives the line-height values; the
                // method returns right after it.
                return;
            }
        }
    }

    /** handleRichTxt：处理富文本占位。 */
    static JSONArray handleRichTxt(String elnRichText, JSONObject paragraphContentItem,
            JSONObject node, JSONObject style, String wordChunk, boolean isData) {
        Object richTxtStyle = null;
        // Style is taken from the marks of the first child of paragraphContentItem only; an absent
        // or empty content leaves richTxtStyle null.
        JSONArray textContentArr = paragraphContentItem.getJSONArray("content") == null
                || paragraphContentItem.getJSONArray("content").isEmpty()
                ? null : paragraphContentItem.getJSONArray("content").getJSONObject(0).getJSONArray("marks");
        if (textContentArr != null && !textContentArr.isEmpty()) {
            for (int m = 0; m < textContentArr.size(); m++) {
                JSONObject mark = textContentArr.getJSONObject(m);
                // There is no break, so when several textStyle marks exist the last one wins.
                if (mark != null && "textStyle".equals(mark.getString("type"))) {
                    richTxtStyle = ReportJsonUtils.deepClone(mark.get("attrs"));
                }
            }
        }
        // The parent passed to the HTML conversion is a deep copy with visibility rules and hidden
        // flags cleared, so the generated nodes start visible. The original node's rule data is
        // applied afterwards in handleReplaceNodes.
        JSONObject parentNode = ReportJsonUtils.deepClone(node);
        JSONObject parentAttrs = ReportJsonUtils.attrsOf(parentNode);
        parentAttrs.put("visibleRuleIds", new JSONArray());
        parentAttrs.put("ruleHiddenNode", false);
        parentAttrs.put("hiddenNode", false);
        parentAttrs.put("ruleHidden", false);
        JSONArray jsonArr = createCustomHtmlNode(elnRichText, richTxtStyle, parentNode, style);
        JSONObject nodeAttrs = ReportJsonUtils.attrsOf(node);
        // Visibility values come from the unmodified node, not from the cleared copy.
        WordNodesJsonProcessor.handleReplaceNodes(jsonArr, wordChunk, isData,
                nodeAttrs == null ? null : nodeAttrs.getJSONArray("visibleRuleIds"),
                nodeAttrs == null ? null : nodeAttrs.get("ruleHiddenNode"),
                nodeAttrs == null ? null : nodeAttrs.get("ruleHidden"));
        for (int i = 0; i < jsonArr.size(); i++) {
            JSONObject jsonItem = jsonArr.getJSONObject(i);
            if (jsonItem != null) {
                JSONObject jsonItemAttrs = ReportJsonUtils.attrsOf(jsonItem);
                // Each top-level generated node gets its own copy of the captured text style, so
                // later edits on one node do not reach the others.
                if (richTxtStyle != null && jsonItemAttrs != null) {
                    jsonItemAttrs.put("richTxtStyle", ReportJsonUtils.deepClone(richTxtStyle));
                }
                // Tables produced from the HTML are replaced by an exported version sized to the
                // usable page width. This happens after richTxtStyle was set, so the deep copy
                // passed in still carries it.
                if ("table".equals(jsonItem.getString("type"))) {
                    // Width is page width minus both margins, plus the gutter only when it sits on
                    // the left, e.g. width 794, left 90, right 90, left gutter 20 gives 794 - 200
                    // = 594.
                    double navWidth = style.getDoubleValue("left") + style.getDoubleValue("right");
                    if ("left".equals(style.getString("gutterPlace"))) {
                        navWidth += style.getDoubleValue("gutterWidth");
                    }
                    double elnWidth = style.getDoubleValue("width") - navWidth;
                    jsonArr.set(i, TableStyleExporter.dealTableExport(ReportJsonUtils.deepClone(jsonItem), new JSONObject(true), elnWidth));
                }
            }
        }
        return jsonArr;
    }

    /** HTML富文本解析包装。 */
    static JSONArray createCustomHtmlNode(String htmlContent, Object richTxtStyle, JSONObject parentNode, JSONObject style) {
        // Thin wrapper so callers in this package reach the conversion through this class.
        return WordEditorSupport.createCustomHtmlNode(htmlContent, richTxtStyle, parentNode, style);
    }

    /** dealHiddenNode：处理隐藏节点。 */
    static void dealHiddenNode(JSONObject node) {
        // node must have attrs for the paragraph, table and repeatarea branches. Any other type is
        // left unchanged.
        JSONObject nodeAttr = ReportJsonUtils.attrsOf(node);
        String tag = node.getString("type");
        // Paragraphs and repeat areas are only flagged as hidden, keeping their content.
        if ("paragraph".equals(tag)) {
            nodeAttr.put("hiddenNode", true);
        } else if ("table".equals(tag)) {
            // A table is turned in place into an empty paragraph with fresh attrs, dropping its
            // rows and all other table attributes.
            node.put("type", "paragraph");
            JSONObject elementAttr = new JSONObject(true);
            elementAttr.put("id", WordEditorSupport.getUUid());
            String dataSet = nodeAttr.getString("replaceAgainDataSet");
            String elnTableDataSet = nodeAttr.getString("elnTableDataSet");
            // A non-empty replaceAgainDataSet is kept; otherwise the table's elnTableDataSet is
            // carried over, so the placeholder still records which dataset it came from.
            elementAttr.put("replaceAgainDataSet", dataSet != null && !dataSet.isEmpty() ? dataSet : elnTableDataSet);
            elementAttr.put("isRepeatClone", false);
            elementAttr.put("hiddenNode", false);
            // Existing visibility rule ids are carried over onto the placeholder, or an empty
            // array when there are none.
            elementAttr.put("visibleRuleIds", nodeAttr.getJSONArray("visibleRuleIds") == null ? new JSONArray() : nodeAttr.getJSONArray("visibleRuleIds"));
            node.put("attrs", elementAttr);
            node.put("content", new JSONArray());
        } else if ("repeatarea".equals(tag)) {
            nodeAttr.put("hiddenNode", true);
            nodeAttr.put("isRepeatClone", false);
        }
    }

    /** 构造错误提示段落。 */
    static JSONObject createErrorParagraph(String msg) {
        // Builds a paragraph with one text node styled bold, red and 12pt that shows msg.
        JSONObject errorParagraphItemAttr = new JSONObject(true);
        errorParagraphItemAttr.put("id", WordEditorSupport.getUUid());
        JSONObject errorParagraph = new JSONObject(true);
        errorParagraph.put("type", "paragraph");
        errorParagraph.put("attrs", errorParagraphItemAttr);
        JSONObject errorContentItem = new JSONObject(true);
        errorContentItem.put("type", "textStyle");
        JSONObject errorContentItemAttr = new JSONObject(true);
        errorContentItemAttr.put("fontWeight", "700");
        errorContentItemAttr.put("fontColor", "#FF0000");
        errorContentItemAttr.put("fontSize", "12pt");
        errorContentItem.put("attrs", errorContentItemAttr);
        JSONArray errorContentItemArr = new JSONArray();
        errorContentItemArr.add(errorContentItem);
        JSONObject errorContext = new JSONObject(true);
        errorContext.put("type", "text");
        errorContext.put("marks", errorContentItemArr);
        errorContext.put("text", msg);
        JSONArray errorContextArr = new JSONArray();
        errorContextArr.add(errorContext);
        errorParagraph.put("content", errorContextArr);
        return errorParagraph;
    }

    /** 在 visible规则数组中按 ruleId查找。 */
    static JSONObject findVisibleRule(JSONObject docRules, String ruleId) {
        // A null docRules or a missing "visible" array gives null.
        JSONArray visible = docRules == null ? null : docRules.getJSONArray("visible");
        if (visible == null) {
            return null;
        }
        for (int i = 0; i < visible.size(); i++) {
            JSONObject rule = visible.getJSONObject(i);
            // ruleId must be non-null. The scan is linear and returns the first rule with a
            // matching id.
            if (rule != null && ruleId.equals(rule.getString("ruleId"))) {
                return rule;
            }
        }
        return null;
    }

    /** col模板表格隐藏行规则检查。 */
    static JSONObject getColTableRowRuleInfo(JSONObject rowItem, JSONObject tableData, JSONObject docRules) {
        // Applies only to rows that have at least one hide rule, in a bound table of type
        // colTable.
        JSONArray hideRuleIds = getRowHideRuleIds(rowItem, docRules);
        if (hideRuleIds.isEmpty()) {
            return null;
        }
        JSONObject rowAttrs = ReportJsonUtils.attrsOf(rowItem);
        JSONObject bindData = rowAttrs == null ? null : rowAttrs.getJSONObject("bindData");
        JSONObject tableBindData = bindData == null ? null : bindData.getJSONObject("tableBindData");
        if (tableBindData == null || !"colTable".equals(tableBindData.getString("tableType"))
                || !Boolean.TRUE.equals(tableBindData.getBoolean("isBindData"))) {
            return null;
        }
        // 有动态表头单元格则跳过
        JSONArray rowContent = rowItem.getJSONArray("content");
        if (rowContent != null) {
            for (int c = 0; c < rowContent.size(); c++) {
                JSONObject colNode = rowContent.getJSONObject(c);
                // Every cell in the row must have attrs here.
                JSONObject colNodeBindData = ReportJsonUtils.attrsOf(colNode).getJSONObject("bindData");
                if (colNodeBindData != null && Boolean.TRUE.equals(colNodeBindData.getBoolean("isBindData"))
                        && ReportJsonUtils.isTruthy(colNodeBindData.get("dataset"))) {
                    if ("header".equals(colNodeBindData.getString("bindArea"))) {
                        return null;
                    }
                }
            }
        }
        // tableBindData being non-null already implies bindData is non-null. Part-bound rows read
        // the partBindDataset name instead of the table dataset.
        String dataset = Boolean.TRUE.equals(bindData.getBoolean("isPartBind"))
                ? tableBindData.getString("partBindDataset") : tableBindData.getString("dataset");
        Object dsDataObj = tableData != null && dataset != null ? tableData.get(dataset) : null;
        JSONArray colData = dsDataObj instanceof JSONObject ? ((JSONObject) dsDataObj).getJSONArray("colData") : null;
        if (colData == null || colData.isEmpty()) {
            return null;
        }
        // A stand-alone node holding only the hide rule ids, so RuleEvaluator tests just those
        // rules against each data entry.
        JSONObject tempAttrs = new JSONObject(true);
        tempAttrs.put("visibleRuleIds", hideRuleIds);
        JSONObject tempItem = new JSONObject(true);
        tempItem.put("attrs", tempAttrs);
        // Each colData entry is tested in order, and the first one whose result says ruleHidden
        // ends the search. If no entry hides the row, the result is null.
        for (int i = 0; i < colData.size(); i++) {
            JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(tempItem, colData.get(i), docRules, true, null);
            if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                return ruleInfo;
            }
        }
        return null;
    }

    /** 静态表格行规则检查。 */
    static JSONObject getStaticTableRowRuleInfo(JSONObject rowItem, JSONObject tableData, JSONObject docRules,
            JSONArray staticAllDataSet) {
        JSONArray hideRuleIds = getRowHideRuleIds(rowItem, docRules);
        if (hideRuleIds.isEmpty()) {
            return null;
        }
        JSONObject rowAttrs = ReportJsonUtils.attrsOf(rowItem);
        JSONObject bindData = rowAttrs == null ? null : rowAttrs.getJSONObject("bindData");
        JSONObject tableBindData = bindData == null ? null : bindData.getJSONObject("tableBindData");
        // Rows of data-bound tables are left to the bound-table checks; this path handles unbound
        // rows only.
        if (tableBindData != null && Boolean.TRUE.equals(tableBindData.getBoolean("isBindData"))) {
            return null;
        }
        if (staticAllDataSet == null || staticAllDataSet.isEmpty()) {
            return null;
        }
        JSONObject tempAttrs = new JSONObject(true);
        tempAttrs.put("visibleRuleIds", hideRuleIds);
        JSONObject tempItem = new JSONObject(true);
        tempItem.put("attrs", tempAttrs);
        // Datasets are checked in the order given; names with no JSONObject entry in tableData are
        // skipped.
        for (int d = 0; d < staticAllDataSet.size(); d++) {
            Object dsDataObj = tableData == null ? null : tableData.get(staticAllDataSet.getString(d));
            if (!(dsDataObj instanceof JSONObject)) {
                continue;
            }
            JSONObject dsData = (JSONObject) dsDataObj;
            List<Object> items = new ArrayList<>();
            // Within one dataset, rowData entries are tested before colData entries, and the first
            // entry that gives ruleHidden true is returned.
            if (dsData.get("rowData") instanceof JSONArray) {
                items.addAll(dsData.getJSONArray("rowData"));
            }
            if (dsData.get("colData") instanceof JSONArray) {
                items.addAll(dsData.getJSONArray("colData"));
            }
            for (Object item : items) {
                JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(tempItem, item, docRules, true, null);
                if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                    return ruleInfo;
                }
            }
        }
        return null;
    }

    /** 行隐藏规则id列表。 */
    static JSONArray getRowHideRuleIds(JSONObject rowItem, JSONObject docRules) {
        // Always returns a non-null array, empty when the row has no rule ids, so callers can test
        // isEmpty directly.
        JSONArray result = new JSONArray();
        JSONArray ruleIds = ReportJsonUtils.attrsOf(rowItem) == null
                ? null : ReportJsonUtils.attrsOf(rowItem).getJSONArray("visibleRuleIds");
        if (ruleIds == null || ruleIds.isEmpty()) {
            return result;
        }
        for (Object id : ruleIds) {
            // Ids are matched as strings but added to the result in their original form. Ids with
            // no matching visible rule are dropped.
            String ruleId = String.valueOf(id);
            JSONObject rule = findVisibleRule(docRules, ruleId);
            JSONObject conditionStyles = rule == null ? null : rule.getJSONObject("conditionStyles");
            // Only rules whose conditionStyles set ruleHidden true count; rules that only restyle
            // the row are ignored.
            if (conditionStyles != null && Boolean.TRUE.equals(conditionStyles.getBoolean("ruleHidden"))) {
                result.add(id);
            }
        }
        return result;
    }

    /** 根据listMarker属性生成文本为1.的列表标记节点。 */
    static JSONObject buildListMarkerNode(JSONObject listMarkerAttrs, JSONArray listMarkerMarks) {
        // Copies the list identity and numbering fields from listMarkerAttrs and resets layout and
        // state fields to fixed starting values with a new id.
        JSONObject markerAttrs = new JSONObject(true);
        markerAttrs.put("id", WordEditorSupport.getUUid());
        markerAttrs.put("listTypeName", listMarkerAttrs.get("listTypeName"));
        markerAttrs.put("example", listMarkerAttrs.get("example"));
        markerAttrs.put("numStyle", listMarkerAttrs.get("numStyle"));
        markerAttrs.put("start", listMarkerAttrs.get("start"));
        markerAttrs.put("isOrderedList", listMarkerAttrs.getBoolean("isOrderedList"));
        markerAttrs.put("customMarkId", listMarkerAttrs.getString("customMarkId"));
        markerAttrs.put("listLevel", listMarkerAttrs.get("listLevel"));
        markerAttrs.put("listKey", listMarkerAttrs.getString("listKey"));
        markerAttrs.put("spaceType", 0.5);
        markerAttrs.put("markerWidth", 0);
        markerAttrs.put("listMarkerBackground", null);
        markerAttrs.put("checkedListMarker", false);
        markerAttrs.put("listMarkerIndent", 0);
        markerAttrs.put("listMarkerTextIndent", 0);
        markerAttrs.put("showSelfStyle", false);
        markerAttrs.put("hasSetMarginIndent", false);
        markerAttrs.put("hasInitListMarker", false);
        markerAttrs.put("isStart", false);
        JSONObject listMarkerNode = new JSONObject(true);
        listMarkerNode.put("type", "listMarker");
        listMarkerNode.put("attrs", markerAttrs);
        // Marks are deep-copied so the marker does not share style objects with the source; null
        // gives an empty array.
        listMarkerNode.put("marks", listMarkerMarks == null ? new JSONArray() : ReportJsonUtils.deepClone(listMarkerMarks));
        JSONArray markerTextArr = new JSONArray();
        JSONObject markerText = new JSONObject(true);
        markerText.put("type", "text");
        // The marker text is always "1." whatever the start or numStyle.
        markerText.put("text", "1.");
        markerTextArr.add(markerText);
        listMarkerNode.put("content", markerTextArr);
        return listMarkerNode;
    }
}
