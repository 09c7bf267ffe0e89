/*
 * Binds report data into header and text-box sub-documents, and reshapes paragraphs for
 * pagination, by changing ProseMirror-style JSON trees in place. docRecursionHardBreak splits each
 * paragraph at its hardBreak nodes through splitParagraphsByHardBreak and gives table cells
 * default spans. headerRecursionContent and headerProcessNode call each other to walk a header:
 * they fill databind text, size and expand bound images, attach rule results, and prune nodes
 * whose rules hide them. dealTextBoxData fills tables and repeat areas inside a text box, then
 * textBoxProcessContent turns embedded newlines into hardBreak nodes. Header handling reads the
 * shared static DealReport.jsonContent, DealReport.docRules and DealReport.incrementalReplace, so
 * those must be set before it runs.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 页眉/文本框递归内容处理模块。
 * <p>
 * 对头部节点、文本框等子文档递归执行数据绑定/规则/分页处理；
 * 包含段落分页、表格替换、文本框数据处理等。
 */
final class HeaderTextBoxTraverser {

    private static final Logger LOGGER = LoggerFactory.getLogger(HeaderTextBoxTraverser.class);

    private HeaderTextBoxTraverser() {}

    /**
     * docRecursionHardBreak 硬分页递归。
     * <p>
     * 自下而上遍历文档内容数组，按 hardBreak 拆分段落，为表格单元格补齐缺省的合并数，并递归处理其他子节点。
     *
     * @param node 待处理的 ProseMirror 节点
     * @return 处理后的 content 数组；节点为空时返回空数组，无 content 时返回 null
     */
    static JSONArray docRecursionHardBreak(JSONObject node) {
        // A null node yields a fresh empty array, but a node without content yields null, so
        // callers must handle both results.
        JSONArray content = node == null ? null : node.getJSONArray("content");
        if (content == null) {
            return node == null ? new JSONArray() : content;
        }
        // The loop runs backwards so that splicing several paragraphs in at i only moves entries
        // that have already been visited. The new pieces are not walked again.
        for (int i = content.size() - 1; i >= 0; i--) {
            Object item = content.get(i);
            if (!(item instanceof JSONObject)) {
                continue;
            }
            JSONObject subNode = (JSONObject) item;
            JSONArray subContent = subNode.getJSONArray("content");
            // Nodes with null or empty content are skipped whole, so an empty tableCell gets no
            // default spans and is not recursed into.
            if (subContent == null || subContent.isEmpty()) {
                continue;
            }
            if ("paragraph".equals(subNode.getString("type"))) {
                // Indices are collected in ascending order, which is the order
                // splitParagraphsByHardBreak needs.
                List<Integer> hardBreakIndexList = new ArrayList<>();
                for (int j = 0; j < subContent.size(); j++) {
                    JSONObject item2 = subContent.getJSONObject(j);
                    JSONObject attrs2 = ReportJsonUtils.attrsOf(item2);
                    // 不处理isRepeatClone的换页
                    if (item2 != null && "hardBreak".equals(item2.getString("type"))
                            && (attrs2 == null || !Boolean.TRUE.equals(attrs2.getBoolean("isRepeatClone")))) {
                        hardBreakIndexList.add(j);
                    }
                }
                if (!hardBreakIndexList.isEmpty()) {
                    JSONArray newNodes = splitParagraphsByHardBreak(subNode, hardBreakIndexList);
                    // The one paragraph at i is replaced by hardBreak-count plus one paragraphs.
                    // Paragraphs are split but never recursed into.
                    ReportJsonUtils.spliceReplace(content, i, 1, newNodes);
                }
            } else {
                if ("tableCell".equals(subNode.getString("type"))) {
                    JSONObject attrs = ReportJsonUtils.attrsOf(subNode);
                    if (attrs != null) {
                        // 缺省的 colspan/rowspan 补为 1
                        if (attrs.get("colspan") == null) {
                            attrs.put("colspan", 1);
                        }
                        if (attrs.get("rowspan") == null) {
                            attrs.put("rowspan", 1);
                        }
                    }
                }
                // Any other node with content is walked the same way, which is how nested table
                // cells and their paragraphs are reached.
                docRecursionHardBreak(subNode);
            }
        }
        return content;
    }

    /**
     * headerRecursionContent 页眉递归内容处理。
     * <p>
     * 对页眉节点 content 逆序遍历，逐节点调用 headerProcessNode 处理。
     *
     * @param node 页眉 ProseMirror 节点
     * @return 处理后的 content 数组
     */
    static JSONArray headerRecursionContent(JSONObject node) {
        // Unlike docRecursionHardBreak, a missing content array gives an empty array here, and the
        // caller stores that array back into the node.
        JSONArray content = node == null ? null : node.getJSONArray("content");
        if (content == null) {
            return new JSONArray();
        }
        // The walk is backwards because headerProcessNode may expand an image at i into several
        // siblings. Those extra siblings sit after i and are not processed again.
        for (int i = content.size() - 1; i >= 0; i--) {
            Object item = content.get(i);
            // Items that are not JSON objects count as pruned and are removed, the same as nodes
            // for which headerProcessNode returns null.
            JSONObject processed = item instanceof JSONObject
                    ? headerProcessNode(content.getJSONObject(i), i, content) : null;
            if (processed == null) {
                content.remove(i);
            } else {
                // After an image expands, processed is the first of the new nodes, so writing it
                // back at i matches what was spliced in.
                content.set(i, processed);
            }
        }
        return content;
    }

    /**
     * headerProcessNode 页眉节点逐节点处理。
     * <p>
     * 处理 databind 数据绑定节点（文本替换、复选框、规则隐藏）与图片节点（transform、
     * 真实尺寸、echarts等）。对规则扩展类型节点附加规则信息后递归子内容，
     * 对 text 节点执行规则过滤，返回 null 表示剪枝。
     *
     * @param subNode  当前处理的节点
     * @param index    节点在父数组中的索引（图片多张时可能展开为多节点）
     * @param parentArr 父数组（用于图片展开时替换）
     * @return 处理后的节点，返回 null 表示该节点应被移除
     */
    static JSONObject headerProcessNode(JSONObject subNode, int index, JSONArray parentArr) {
        JSONObject attrs = ReportJsonUtils.attrsOf(subNode);
        String subType = subNode.getString("type");
        // 替换数据绑定文本
        if ("databind".equals(subType)) {
            // Replacement runs only when the first child has non-empty text, bindData.isBindData
            // is true and dataset is truthy. Otherwise the databind node passes through with its
            // text unchanged.
            JSONObject bindData = (attrs == null ? null : attrs.getJSONObject("bindData"));
            JSONArray dbContent = subNode.getJSONArray("content");
            Object firstText = (dbContent == null || dbContent.isEmpty()
                    || !(dbContent.get(0) instanceof JSONObject)) ? null
                    : dbContent.getJSONObject(0).get("text");
            if (firstText != null && !String.valueOf(firstText).isEmpty()
                    && bindData != null && Boolean.TRUE.equals(bindData.getBoolean("isBindData"))
                    && ReportJsonUtils.isTruthy(bindData.get("dataset"))) {
                // 给数据绑定标签添加id
                attrs.put("id", WordEditorSupport.getUUid());
                String dataset = bindData.getString("dataset");
                Object replaceTextObj = (DealReport.jsonContent == null ? null : DealReport.jsonContent.get(dataset));
                // replaceTextObj is the raw dataset value and is used for checkbox and null
                // checks. replaceText is its transformed form and is used for plain text.
                Object replaceText = WordNodesJsonProcessor.transformStr(replaceTextObj, dataset);
                JSONObject firstContentNode = dbContent.getJSONObject(0);
                String originText = firstContentNode.getString("text");
                // In incremental mode a missing value keeps the template text, or " " if that text
                // is null. A checkbox glyph is only replaced when a value exists.
                if (DealReport.incrementalReplace) {
                    // 此处主要处理数据替换不到的情况，保留原文本
                    if (("\u2610".equals(originText) || "\u2611".equals(originText)) && replaceTextObj != null) {
                        firstContentNode.put("text", ReportNodeProcessors.checkboxText(replaceTextObj));
                    } else {
                        firstContentNode.put("text", replaceTextObj == null
                                ? (originText != null ? originText : " ")
                                : ReportJsonUtils.objToStr(replaceText, " "));
                    }
                } else {
                    // 复选框文本按复选框处理
                    if ("\u2610".equals(originText) || "\u2611".equals(originText)) {
                        firstContentNode.put("text", ReportNodeProcessors.checkboxText(replaceTextObj));
                    } else {
                        firstContentNode.put("text", ReportJsonUtils.objToStr(replaceText, " "));
                    }
                }
                // 根据规则过滤标签是否隐藏
                boolean databindHidden = false;
                JSONArray marks = firstContentNode.getJSONArray("marks");
                if (marks != null) {
                    // Every ruleMark on the first text node is evaluated and its result merged
                    // into that mark's attrs. If any of them reports ruleHidden, the whole
                    // databind node is pruned.
                    for (int m = 0; m < marks.size(); m++) {
                        JSONObject mitem = marks.getJSONObject(m);
                        if (mitem != null && "ruleMark".equals(mitem.getString("type"))) {
                            JSONObject ruleInfo = RuleEvaluator.getMarkRuleInfo(mitem, DealReport.jsonContent, DealReport.docRules, null, false);
                            // 将规则信息合并到标记的 attrs
                            if (ruleInfo != null) {
                                JSONObject markAttrs = mitem.getJSONObject("attrs");
                                if (markAttrs == null) {
                                    markAttrs = new JSONObject(true);
                                }
                                markAttrs.putAll(ruleInfo);
                                mitem.put("attrs", markAttrs);
                            }
                            if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                                databindHidden = true;
                            }
                        }
                    }
                }
                if (databindHidden) {
                    return null;
                }
            }
        }
        // 处理数据绑定图片
        if ("image".equals(subType)) {
            // Image position type is backfilled before any attribute is read, so the later logic
            // sees the completed attrs.
            ReportNodeBuilder.backfillImagePosType(subNode);
            // 先取消图片的 hiddenImage 标志，后续按数据重新判断
            if (attrs != null && Boolean.TRUE.equals(attrs.getBoolean("hiddenImage"))) {
                attrs.put("hiddenImage", false);
            }
            // The clone is taken before the transform is rewritten, so the chart branch can read
            // the transform as it was in the template.
            JSONObject subNodeClone = ReportJsonUtils.deepClone(subNode);
            JSONObject bindData = (attrs == null ? null : attrs.getJSONObject("bindData"));
            // The rule result is stored as ruleHiddenNode and does not remove the image. Only
            // repeat clones are removed, below.
            JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(subNode, DealReport.jsonContent, DealReport.docRules, false, null);
            // 根据是否隐藏ruleHiddenNode字段判断，控制子节点的规则隐藏
            attrs.put("ruleHiddenNode", ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden")));
            String dataset = (bindData == null ? null : bindData.getString("dataset"));
            Object dataValueObj = (DealReport.jsonContent != null && dataset != null)
                    ? DealReport.jsonContent.get(dataset) : null;
            // Images marked isRepeatClone by an earlier array expansion are dropped while data
            // exists, because the first image regenerates them. This keeps repeated runs from
            // multiplying copies.
            if (Boolean.TRUE.equals(attrs.getBoolean("isRepeatClone")) && dataValueObj != null) {
                // 循环复制的图片删除
                return null;
            } else if (bindData != null && Boolean.TRUE.equals(bindData.getBoolean("isBindData"))) {
                String dataKey = dataset;
                // An image attrs.type of "line" is treated as a chart.
                boolean isChart = (attrs.getString("type") != null && "line".equals(attrs.getString("type")));
                // 将transform解析成对象用作后续transform的部分值存在
                JSONObject transformObj = attrs.getString("transform") == null
                        ? new JSONObject(true) : ReportJsonUtils.parseOrNull(attrs.getString("transform"));
                if (transformObj == null) {
                    transformObj = new JSONObject(true);
                }
                transformObj.put("isRealSize", false);
                // 缩放时才使用真实尺寸
                boolean isFit = attrs.get("fit") == null || Boolean.TRUE.equals(attrs.getBoolean("fit"));
                if (isFit) {
                    transformObj.put("width", 0);
                    transformObj.put("height", 0);
                }
                if (dataValueObj instanceof JSONObject) {
                    JSONObject dv = (JSONObject) dataValueObj;
                    // Both dimensions must be non-zero. A value with only a width leaves the
                    // zeroed size in place.
                    if (dv.getDoubleValue("width") != 0 && dv.getDoubleValue("height") != 0 && isFit) {
                        // 接口返回的宽高是像素，因此对transform的宽高处理
                        transformObj.put("width", PixelCalculator.px2cm(dv.getDoubleValue("width")));
                        transformObj.put("height", PixelCalculator.px2cm(dv.getDoubleValue("height")));
                        transformObj.put("isRealSize", true);
                    }
                }
                if (isChart) {
                    // 对于echart图，接口返回真实尺寸后再处理
                    JSONObject transformOrigin = ReportJsonUtils.parseOrNull(
                            subNodeClone.getJSONObject("attrs").getString("transform"));
                    // Charts begin from the template's own width and height. Pixel data overrides
                    // them only under the same non-zero and fit conditions, and isRealSize is then
                    // forced to true.
                    transformObj.put("width", transformOrigin == null ? 0 : transformOrigin.get("width"));
                    transformObj.put("height", transformOrigin == null ? 0 : transformOrigin.get("height"));
                    // 接口返回宽高为像素，像素转厘米
                    if (dataValueObj instanceof JSONObject) {
                        JSONObject dv = (JSONObject) dataValueObj;
                        if (dv.getDoubleValue("width") != 0 && dv.getDoubleValue("height") != 0 && isFit) {
                            transformObj.put("width", PixelCalculator.px2cm(dv.getDoubleValue("width")));
                            transformObj.put("height", PixelCalculator.px2cm(dv.getDoubleValue("height")));
                        }
                    }
                    transformObj.put("isRealSize", true);
                }
                String transform = JSON.toJSONString(transformObj);
                if (dataValueObj != null) {
                    // 需要取消图片的隐藏
                    if (Boolean.TRUE.equals(attrs.getBoolean("hiddenImage"))) {
                        attrs.put("hiddenImage", false);
                    }
                    // An array of values expands into one image per element. Example: three URLs
                    // give three copies of the node, with isRepeatClone false, true and true, each
                    // with its own id.
                    if (dataValueObj instanceof JSONArray) {
                        JSONArray dataValueArr = (JSONArray) dataValueObj;
                        if (!dataValueArr.isEmpty()) {
                            JSONArray newNodes = new JSONArray();
                            for (int imgIndex = 0; imgIndex < dataValueArr.size(); imgIndex++) {
                                Object item = dataValueArr.get(imgIndex);
                                JSONObject newNode = new JSONObject(true);
                                newNode.putAll(ReportJsonUtils.deepClone(subNode));
                                JSONObject newAttrs = new JSONObject(true);
                                newAttrs.putAll(ReportJsonUtils.deepClone(attrs));
                                // An element may be an object carrying src, where a missing src
                                // becomes "", or any other value, which is turned into a string.
                                String src = (item instanceof JSONObject)
                                        ? (((JSONObject) item).getString("src") == null ? "" : ((JSONObject) item).getString("src"))
                                        : String.valueOf(item);
                                newAttrs.put("src", src);
                                newAttrs.put("transform", transform);
                                newAttrs.put("isRepeatClone", imgIndex != 0);
                                newAttrs.put("id", WordEditorSupport.getUUid());
                                newNode.put("attrs", newAttrs);
                                // 数据如果强转json的情况下，添加斜杠
                                ReportNodeBuilder.imageSrcAddSlash(newNode);
                                // hiddenImage is set after imageSrcAddSlash, from the src taken
                                // before that call, so an element with an empty src stays hidden.
                                newAttrs.put("hiddenImage", src.isEmpty());
                                newNodes.add(newNode);
                            }
                            // The original node at index is replaced by all the copies. Processing
                            // then goes on with the first copy and its attrs, which the caller
                            // writes back at index.
                            ReportJsonUtils.replaceWithNodes(parentArr, index, newNodes);
                            subNode = newNodes.getJSONObject(0);
                            attrs = ReportJsonUtils.attrsOf(subNode);
                        } else {
                            // An empty array keeps the single node but hides it.
                            attrs.put("transform", transform);
                            attrs.put("id", WordEditorSupport.getUUid());
                            attrs.put("hiddenImage", true);
                        }
                    } else {
                        // A vueComponent receives the whole value as JSON parameters and keeps its
                        // existing src. A chart gets its configuration JSON and an empty src.
                        if ("vueComponent".equals(attrs.getString("type"))) {
                            attrs.put("vueComponentParams", JSON.toJSONString(dataValueObj));
                        } else if (isChart) {
                            attrs.put("src", "");
                            attrs.put("echartConfig", JSON.toJSONString(dataValueObj));
                            attrs.put("filterChartConfig", "");
                        } else {
                            String src = (dataValueObj instanceof JSONObject)
                                    ? (((JSONObject) dataValueObj).getString("src") == null ? "" : ((JSONObject) dataValueObj).getString("src"))
                                    : String.valueOf(dataValueObj);
                            attrs.put("src", src);
                        }
                        attrs.put("transform", transform);
                        attrs.put("id", WordEditorSupport.getUUid());
                        // 数据如果强转json的情况下，添加斜杠
                        ReportNodeBuilder.imageSrcAddSlash(subNode);
                        String src = attrs.getString("src");
                        boolean dataValueEmptyObj = (dataValueObj instanceof JSONObject)
                                && ((JSONObject) dataValueObj).isEmpty();
                        // A plain image is hidden when its src is null or empty after the slash
                        // step. A chart is hidden only when its data is an empty object.
                        attrs.put("hiddenImage", !isChart && (src == null || src.isEmpty())
                                || isChart && dataValueEmptyObj);
                    }
                } else if (!DealReport.incrementalReplace || dataValueObj != null) {
                    attrs.put("transform", transform);
                    attrs.put("id", WordEditorSupport.getUUid());
                    attrs.put("hiddenImage", true);
                }
            }
        }
        JSONArray subContent = subNode.getJSONArray("content");
        if (subContent != null) {
            // Rule results for the listed extension types go into a deep-copied attrs object,
            // which replaces the node's attrs. Other holders of the old attrs object are not
            // affected.
            if (WordEditorConstants.RULE_EXTENSION_NODE_TYPES.contains(subType)) {
                JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(subNode, DealReport.jsonContent, DealReport.docRules, false, null);
                if (ruleInfo != null) {
                    // 规则信息写入新的 attrs 副本
                    JSONObject mergedAttrs = new JSONObject(true);
                    mergedAttrs.putAll(ReportJsonUtils.deepClone(attrs));
                    mergedAttrs.put("ruleInfo", ruleInfo);
                    subNode.put("attrs", mergedAttrs);
                    attrs = mergedAttrs;
                }
                // 根据规则过滤隐藏标签，此处不删除节点，只加隐藏标签
                if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                    // A hidden rule node is kept and flagged, not removed. Returning here skips
                    // the walk of its children.
                    attrs.put("ruleHiddenNode", true);
                    return subNode;
                }
            }
            // Children are processed depth-first, and the returned array replaces the node's
            // content.
            subNode.put("content", headerRecursionContent(subNode));
        }
        // 根据规则过滤文本，隐藏时移除节点
        if ("text".equals(subType)) {
            JSONArray nodeMarks = subNode.getJSONArray("marks");
            int markIndex = -1;
            // Only the first ruleMark on a text node is considered. Any later ruleMark is ignored.
            if (nodeMarks != null) {
                for (int m = 0; m < nodeMarks.size(); m++) {
                    JSONObject mark = nodeMarks.getJSONObject(m);
                    if (mark != null && "ruleMark".equals(mark.getString("type"))) {
                        markIndex = m;
                        break;
                    }
                }
            }
            JSONObject textRuleMark = (nodeMarks != null && markIndex >= 0) ? nodeMarks.getJSONObject(markIndex) : null;
            // The rule lookup runs even when there is no ruleMark and gets a null mark. Whatever
            // it returns for null still decides whether the text is pruned.
            JSONObject ruleInfo = RuleEvaluator.getMarkRuleInfo(textRuleMark, DealReport.jsonContent, DealReport.docRules, null, false);
            // 将规则信息合并到标记的 attrs
            if (ruleInfo != null && markIndex >= 0) {
                JSONObject markObj = nodeMarks.getJSONObject(markIndex);
                JSONObject markAttrs = markObj.getJSONObject("attrs");
                if (markAttrs == null) {
                    markAttrs = new JSONObject(true);
                }
                markAttrs.putAll(ruleInfo);
                markObj.put("attrs", markAttrs);
            }
            // Unlike extension nodes, hidden text is removed, by returning null to
            // headerRecursionContent.
            if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
                return null;
            }
        }
        return subNode;
    }

    /**
     * 【模板数据替换】文本框数据处理。
     *
     * @param paragraph 文本框节点
     * @param data      替换数据
     * @return 处理后的文本框节点
     */
    public static JSONObject dealTextBoxData(JSONObject paragraph, JSONObject data) {
        // A missing content array gives a length of zero, so only the newline pass runs.
        JSONArray mainContent = paragraph.getJSONArray("content");
        int len = mainContent == null ? 0 : mainContent.size();
        // The loop runs backwards so that splicing out an emptied table does not shift entries
        // still waiting to be visited.
        for (int i = len - 1; i >= 0; i--) {
            Object item = mainContent.get(i);
            String type = ReportJsonUtils.typeOf(item);
            if ("table".equals(type) && item instanceof JSONObject) {
                // The table is replaced by the result of the data replacement. If that result has
                // no rows, it is removed from the text box entirely.
                mainContent.set(i, TableDataReplacer.dealTableData((JSONObject) item, data, false, null, false));
                JSONArray replaced = mainContent.getJSONObject(i).getJSONArray("content");
                if (replaced == null || replaced.isEmpty()) {
                    ReportJsonUtils.splice(mainContent, i, 1);
                }
            } else if ("repeatarea".equals(type) && item instanceof JSONObject) {
                // Repeat areas are swapped for their filled version. No emptiness check is made
                // for them.
                mainContent.set(i, RepeatDataReplacer.dealRepeatData((JSONObject) item, data));
            }
        }
        // Newline splitting runs after the data is filled, so line breaks in the filled values
        // become hardBreak nodes. Its return value is not needed, because the arrays are changed
        // in place.
        textBoxProcessContent(paragraph);
        return paragraph;
    }

    /**
     * textBoxProcessContent 文本框内容处理。
     * <p>
     * 遍历段落子节点，将含 "\n" 的 text 或 databind 文本拆分成多个 text/hardBreak 节点，
     * 并递归处理子节点的 content，保证文本框内换行被正确渲染。
     *
     * @param node 文本框段落节点
     * @return 处理后的 content 数组，无内容时返回空数组
     */
    static JSONArray textBoxProcessContent(JSONObject node) {
        JSONArray content = node == null ? null : node.getJSONArray("content");
        if (content == null) {
            return new JSONArray();
        }
        // Each child is examined, but only paragraph and heading nodes with content are rebuilt.
        // Every child with content is then recursed into.
        for (int i = content.size() - 1; i >= 0; i--) {
            Object item = content.get(i);
            if (!(item instanceof JSONObject)) {
                continue;
            }
            JSONObject paragraph = (JSONObject) item;
            String pType = paragraph.getString("type");
            JSONArray pContent = paragraph.getJSONArray("content");
            if (("paragraph".equals(pType) || "heading".equals(pType)) && pContent != null) {
                JSONArray newContent = new JSONArray();
                for (int index = 0; index < pContent.size(); index++) {
                    JSONObject nodeItem = pContent.getJSONObject(index);
                    if (nodeItem == null) {
                        continue;
                    }
                    String itemType = nodeItem.getString("type");
                    // A databind becomes one databind per child text node. Example: a child "a\nb"
                    // gives fragment a, hardBreak, fragment b. A databind with null content
                    // produces no fragments and so disappears from the paragraph.
                    if ("databind".equals(itemType)) {
                        JSONArray dbContent = nodeItem.getJSONArray("content");
                        JSONArray databindFragments = new JSONArray();
                        if (dbContent != null) {
                            for (int t = 0; t < dbContent.size(); t++) {
                                JSONObject contentNode = dbContent.getJSONObject(t);
                                String text = (contentNode == null ? null : contentNode.getString("text"));
                                if (contentNode != null && "text".equals(contentNode.getString("type"))
                                        && text != null && text.contains("\n")) {
                                    // 按换行拆分为多个片段，中间插入 hardBreak
                                    String[] lines = text.split("\n", -1);
                                    for (int li = 0; li < lines.length; li++) {
                                        JSONObject fragment = ReportNodeBuilder.buildNewlineFragment(
                                                nodeItem, contentNode, lines[li], li != 0);
                                        databindFragments.add(fragment);
                                        if (li != lines.length - 1) {
                                            databindFragments.add(ReportNodeBuilder.buildHardBreak());
                                        }
                                    }
                                } else {
                                    // A child without a newline is still wrapped in its own copy
                                    // of the databind, so a databind with several children is
                                    // split into several single-child databinds.
                                    JSONObject fragment = new JSONObject(true);
                                    fragment.putAll(ReportJsonUtils.deepClone(nodeItem));
                                    JSONArray fragContent = new JSONArray();
                                    fragContent.add(contentNode);
                                    fragment.put("content", fragContent);
                                    databindFragments.add(fragment);
                                }
                            }
                        }
                        newContent.addAll(databindFragments);
                    } else if ("text".equals(itemType) && nodeItem.getString("text") != null
                            && nodeItem.getString("text").contains("\n")) {
                        // Example: "x\n  \n" gives the lines "x", "  " and "". The result is x,
                        // hardBreak, a zero-width space, hardBreak, a zero-width space, so every
                        // line keeps a run that can be rendered.
                        String[] lines = nodeItem.getString("text").split("\n", -1);
                        for (int li = 0; li < lines.length; li++) {
                            JSONObject textClone = new JSONObject(true);
                            textClone.putAll(ReportJsonUtils.deepClone(nodeItem));
                            // 去除首尾空白，空行用零宽空格占位
                            String trimmed = lines[li].trim();
                            textClone.put("text", trimmed.isEmpty() ? "\u200b" : trimmed);
                            // Each line gets its own deep copy of the marks, so later edits to one
                            // fragment's marks do not reach its siblings.
                            JSONArray fragMarks = new JSONArray();
                            if (nodeItem.getJSONArray("marks") != null) {
                                fragMarks.addAll(ReportJsonUtils.deepClone(nodeItem.getJSONArray("marks")));
                            }
                            textClone.put("marks", fragMarks);
                            newContent.add(textClone);
                            if (li != lines.length - 1) {
                                newContent.add(ReportNodeBuilder.buildHardBreak());
                            }
                        }
                    } else {
                        newContent.add(nodeItem);
                    }
                }
                paragraph.put("content", newContent);
            }
            // The recursion reaches the rebuilt fragments as well, such as the new databind
            // copies. Splitting is idempotent, because the lines produced contain no newline.
            JSONArray subContent = paragraph.getJSONArray("content");
            if (subContent != null) {
                paragraph.put("content", textBoxProcessContent(paragraph));
            }
        }
        return content;
    }

    /**
     * splitParagraphsByHardBreak 按换页符位置拆分段落。
     * <p>
     * 每个 hardBreak 位置将段落切分为前后两部分，结果包含 hardBreak 数量加一个段落。
     *
     * @param paragraph         含 hardBreak 的段落节点
     * @param hardBreakIndexList hardBreak 在段落 content 中的索引（升序）
     * @return 拆分后的段落数组
     */
    static JSONArray splitParagraphsByHardBreak(JSONObject paragraph, List<Integer> hardBreakIndexList) {
        // For ascending indices k1..kn, n+1 paragraphs are produced: content before k1, content
        // strictly between each pair, and content after kn. The hardBreak nodes themselves are
        // dropped. Example: [A, HB, B, HB, C] with [1, 3] gives [A], [B], [C].
        JSONArray result = new JSONArray();
        JSONObject attrs = ReportJsonUtils.attrsOf(paragraph);
        String originalSectPr = attrs == null ? null : attrs.getString("sectPr");
        paragraph.getJSONArray("content");
        for (int index = 0; index < hardBreakIndexList.size(); index++) {
            int hardBreakIndex = hardBreakIndexList.get(index);
            // 生成新的段落
            JSONObject newParagraph = ReportJsonUtils.deepClone(paragraph);
            JSONObject newAttrs = ReportJsonUtils.attrsOf(newParagraph);
            newAttrs.put("id", WordEditorSupport.getUUid());
            // Only the final piece keeps the section properties. The earlier pieces have sectPr
            // cleared, so a section break stays at the end of the original content.
            newAttrs.put("sectPr", null);
            // 过滤掉不需要的内容
            JSONArray newContent = newParagraph.getJSONArray("content");
            if (index == 0) {
                // 第一段
                ReportJsonUtils.splice(newContent, hardBreakIndex, newContent.size() - hardBreakIndex);
            } else {
                // 非第一段 & 非最后一段
                int from = hardBreakIndexList.get(index - 1) + 1;
                JSONArray sliced = new JSONArray();
                for (int k = from; k < hardBreakIndex && k < newContent.size(); k++) {
                    sliced.add(newContent.get(k));
                }
                newParagraph.put("content", sliced);
            }
            result.add(newParagraph);
            // 处理最后一段
            if (index == hardBreakIndexList.size() - 1) {
                // 生成新的段落：最后一段
                JSONObject lastNewParagraph = ReportJsonUtils.deepClone(paragraph);
                JSONObject lastAttrs = ReportJsonUtils.attrsOf(lastNewParagraph);
                lastAttrs.put("id", WordEditorSupport.getUUid());
                JSONArray lastContent = lastNewParagraph.getJSONArray("content");
                ReportJsonUtils.splice(lastContent, 0, hardBreakIndex + 1);
                // 末尾段落保留原 sectPr，其他段落的 sectPr 置为 null
                lastAttrs.put("sectPr", originalSectPr);
                result.add(lastNewParagraph);
            }
        }
        return result;
    }
}
