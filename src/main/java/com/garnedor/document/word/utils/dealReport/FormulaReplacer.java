/*
 * Walks a report document's JSON node tree and replaces table, formula and content-reference nodes
 * with results that WordEditorSupport computes against a dataset, editing each content array in
 * place. dealFormula starts one recursive pass over result's "content" with a deep-cloned dataset.
 * traverseFormulaNodes narrows the dataset inside repeat areas, expands a paragraph into one
 * paragraph per referenced value, and records nodes flagged relatedFormulaCell, with their parent
 * array and index, in a shared needSecond list. After the whole tree is done, dealFormula
 * recomputes each recorded node and writes it back into the same slot. removeBracketsFromKeys and
 * handleFormulaMark are separate helpers; handleFormulaMark also sets a static flag on DealReport.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公式后处理服务。
 */
final class FormulaReplacer {

    private static final Logger LOGGER = LoggerFactory.getLogger(FormulaReplacer.class);

    /**
     * Only static methods are offered, so the private constructor blocks instances.
     */
    private FormulaReplacer() {}

    /** 公式后处理入口。 */
    public static JSONObject dealFormula(JSONObject result, JSONObject datasetOri) {
        // 以下递归调用一定要用深克隆数据，否则会发生污染
        JSONArray needSecond = new JSONArray();
        // The traversal and the second pass both read this one clone, so nothing computed here
        // changes the caller's datasetOri.
        Object dataset = ReportJsonUtils.deepClone(datasetOri);
        // The content array is edited in place and result itself is returned. needSecond is only
        // filled during this call, so the loop below must run after it.
        traverseFormulaNodes(result.getJSONArray("content"), dataset, false, needSecond, result);

        /////////////////// 需要二次处理的关联公式单元格 ///////////////////
        for (int i = 0; i < needSecond.size(); i++) {
            // Each record holds the wrapper from the first computation under "node", the array
            // containing the node under "parent" and its position under "index".
            JSONObject item = needSecond.getJSONObject(i);
            JSONObject nodeJson = item.getJSONObject("node");
            JSONArray parent = item.getJSONArray("parent");
            int index = item.getIntValue("index");
            JSONObject nodeResult = nodeJson.getJSONObject("result");
            // The first-pass output picks the route: a "formula" result is recomputed as text, and
            // anything else, including a missing result, goes to the table path.
            if (nodeResult != null && "formula".equals(nodeResult.getString("type"))) {
                // The traversal passes null for the last argument, while this pass passes
                // Boolean.TRUE. The whole cloned dataset is used here rather than any repeat item
                // chosen during traversal.
                JSONObject reprocessed = WordEditorSupport.dealFormulaText(nodeResult, dataset, result, Boolean.TRUE);
                parent.set(index, reprocessed.get("result"));
            } else {
                // Table results are recomputed with the flag true, where the traversal passed
                // false.
                JSONObject reprocessed = WordEditorSupport.dealFormulaTable(nodeResult, dataset, result, true);
                parent.set(index, reprocessed.get("result"));
                // 关联公式单元格：导出前处理跨列单元格样式
                Object reResult = reprocessed.get("result");
                // Cell style is applied only when the recomputed result is a JSONObject of type
                // "table", as the traversal does for each table.
                if (reResult instanceof JSONObject
                        && "table".equals(((JSONObject) reResult).getString("type"))) {
                    TableStyleExporter.dealTableCellStyle((JSONObject) reResult);
                }
            }
        }
        return result;
    }

    /**
     * 递归遍历节点以处理公式。
     *
     * @param nodes       当前层级节点内容列表
     * @param dataset     数据集
     * @param bInRepeat   当前是否处于 repeat 处理中
     * @param needSecond  公式关联的表格节点列表（需要二次处理）
     * @param resultDoc   最终 result 文档
     * @return 遇到内容引用节点时返回含 referenceTextList 的引用信息；否则返回 {@code null}
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static JSONObject traverseFormulaNodes(JSONArray nodes, Object dataset, boolean bInRepeat,
                                           JSONArray needSecond, JSONObject resultDoc) {
        // A missing content array yields null, the same as finding no reference.
        if (nodes == null) {
            return null;
        }
        // This is the sibling count before any expansion or removal. Later steps insert and splice
        // entries in nodes, so the table branch uses this count to turn the current index back
        // into an original position.
        int origSize = nodes.size();
        // 段落内第一个内容引用的引用信息，其后的兄弟节点仍需处理
        JSONObject reference = null;
        // nodes.size() is read on every pass because the list grows when a paragraph is expanded
        // and shrinks when a repeat clone is dropped. Entries that are not objects are left
        // untouched.
        for (int i = 0; i < nodes.size(); i++) {
            Object nodeObj = nodes.get(i);
            if (!(nodeObj instanceof JSONObject)) {
                continue;
            }
            JSONObject node = (JSONObject) nodeObj;
            // attrs may be absent. Every later read of it checks for null, except where
            // isContentReference has already proved it exists.
            JSONObject nodeAttrs = node.getJSONObject("attrs");

            // 隐藏节点直接跳过，隐藏之前单独处理了标记
            if (nodeAttrs != null && Boolean.TRUE.equals(nodeAttrs.getBoolean("hiddenNode"))) {
                continue;
            }

            // The branches below are separate ifs rather than else-ifs. The type is read once,
            // before any replacement, so the original node object, not its replacement, is what
            // the non-reference branch reads.
            String type = node.getString("type");
            if ("table".equals(type)) {
                // 表格循环再填充处理
                Object data = ReportJsonUtils.deepClone(dataset);
                if (bInRepeat) {
                    // Inside a repeat the dataset is expected to be the list of repeat items. A
                    // dataset that is not a JSONArray counts as zero items, and the table is then
                    // computed with null data.
                    int count = dataset instanceof JSONArray ? ((JSONArray) dataset).size() : 0;
                    if (count > 0) {
                        // Map this node's position onto one item of the repeat dataset.
                        // origSize/count is the number of sibling nodes per item. For example,
                        // 6 nodes and 3 items give 2 per item, so i=4 uses item floor(4/2)=2.
                        // The original index is used, so the group index always stays below count.
                        double nodeNum = (double) origSize / count;
                        int groupNum = (int) Math.floor((double) (i - nodes.size() + origSize) / nodeNum);
                        data = ((JSONArray) dataset).get(groupNum);
                    } else {
                        data = null;
                    }
                }
                // The flag is false in this pass. The wrapper carries the computed node under
                // "result" and may carry relatedFormulaCell.
                JSONObject processedNode = WordEditorSupport.dealFormulaTable(node, data, resultDoc, false);
                JSONObject processedResult = processedNode.getJSONObject("result");
                // 处理样式
                TableStyleExporter.dealTableCellStyle(processedResult);
                // The processed table takes the original's slot. The record below keeps this array
                // and index so the second pass can overwrite that slot.
                nodes.set(i, processedResult);
                // 处理【表格单元格内容关联】中，关联公式导致的表格单元格变化
                if (Boolean.TRUE.equals(processedNode.get("relatedFormulaCell"))) {
                    JSONObject record = new JSONObject(true);
                    record.put("node", processedNode);
                    record.put("parent", nodes);
                    record.put("index", i);
                    needSecond.add(record);
                }
            }

            if ("formula".equals(type)) {
                // 处理单个公式 formula json 对象
                JSONObject processedNode = WordEditorSupport.dealFormulaText(node, dataset, resultDoc, null);
                nodes.set(i, processedNode.get("result"));
                // 和表格内表格单元格内容关联关联
                if (Boolean.TRUE.equals(processedNode.get("relatedFormulaCell"))) {
                    JSONObject record = new JSONObject(true);
                    record.put("node", processedNode);
                    record.put("parent", nodes);
                    record.put("index", i);
                    needSecond.add(record);
                }
            }
            if ("contentReference".equals(type)) {
                // A contentReference node is resolved only when attrs.isContentReference is true
                // and its content is a non-empty array. Its children are never traversed, because
                // the generic branch is skipped for this type.
                boolean isContentReference = nodeAttrs != null
                        && Boolean.TRUE.equals(nodeAttrs.getBoolean("isContentReference"));
                Object nodeContent = node.get("content");
                boolean hasContent = nodeContent instanceof JSONArray && !((JSONArray) nodeContent).isEmpty();
                if (isContentReference && hasContent) {
                    JSONArray referenceTextList = WordEditorSupport.dealContentReference(node, dataset, resultDoc);
                    // A null or empty value list means nothing to show. The first child's text
                    // becomes a single space, and an empty-list reference is reported without an
                    // index.
                    if (referenceTextList == null || referenceTextList.isEmpty()) {
                        JSONArray refContentArr = (JSONArray) nodeContent;
                        if (!refContentArr.isEmpty() && refContentArr.get(0) instanceof JSONObject) {
                            ((JSONObject) refContentArr.get(0)).put("text", " ");
                        }
                        JSONObject ref = new JSONObject(true);
                        ref.put("referenceTextList", new JSONArray());
                        // Only the first qualifying content reference in a paragraph is expanded,
                        // and the scan goes on with the remaining siblings. The empty list tells
                        // the calling paragraph to drop itself if it is a repeat clone.
                        if (reference == null) {
                            reference = ref;
                        }
                        continue;
                    }
                    // referenceIndex lets the parent paragraph find this child again in each
                    // clone. attrs is known to be non-null here because isContentReference was
                    // read from it.
                    JSONObject ref = new JSONObject(true);
                    ref.put("referenceTextList", referenceTextList);
                    ref.put("referenceIndex", i);
                    ref.put("showType", nodeAttrs.get("showType"));
                    if (reference == null) {
                        reference = ref;
                    }
                }
            } else {
                Object nodeContent = node.get("content");
                if (nodeContent instanceof JSONArray) {
                    // 段落内容扁平化子元素；主动进行内容引用的引用项是否可解析，是则拆分为多个段落
                    if (WordEditorConstants.PARAGRAPH_LIKE_NODE_TYPES.contains(type)) {
                        // Children are processed first, so formulas inside the paragraph are
                        // already replaced before the paragraph is cloned. The child level is
                        // never treated as a repeat, and only the first reference among the direct
                        // children comes back.
                        JSONObject referenceText = traverseFormulaNodes((JSONArray) nodeContent, dataset, false,
                                needSecond, resultDoc);
                        JSONArray nodeContentArr = (JSONArray) nodeContent;
                        // Expansion needs a non-empty value list and, at the recorded index, a
                        // child that still has non-empty content. Otherwise the paragraph is kept,
                        // or dropped in the repeat-clone case below.
                        boolean hasList = referenceText != null
                                && referenceText.get("referenceTextList") instanceof JSONArray
                                && !((JSONArray) referenceText.get("referenceTextList")).isEmpty();
                        int referenceIndex = hasList ? referenceText.getIntValue("referenceIndex") : -1;
                        boolean refContentOk = false;
                        if (hasList && nodeContentArr != null && referenceIndex >= 0
                                && referenceIndex < nodeContentArr.size()) {
                            Object refNode = nodeContentArr.get(referenceIndex);
                            refContentOk = refNode instanceof JSONObject
                                    && ((JSONObject) refNode).get("content") instanceof JSONArray
                                    && !((JSONArray) ((JSONObject) refNode).get("content")).isEmpty();
                        }
                        if (hasList && refContentOk) {
                            JSONArray referenceTextList = (JSONArray) referenceText.get("referenceTextList");
                            JSONObject showType = referenceText.getJSONObject("showType");
                            // 多条引用时查找引用项之后的第一个 hardBreak
                            int hasHardBreakIndex = -1;
                            // A following hardBreak is only sought when there are two or more
                            // values. With one value the paragraph keeps all its content.
                            if (referenceTextList.size() > 1) {
                                for (int j = referenceIndex + 1; j < nodeContentArr.size(); j++) {
                                    Object itemNode = nodeContentArr.get(j);
                                    if (itemNode instanceof JSONObject
                                            && "hardBreak".equals(((JSONObject) itemNode).getString("type"))) {
                                        hasHardBreakIndex = j;
                                        break;
                                    }
                                }
                            }
                            JSONArray referenceParagraphList = new JSONArray();
                            // One listKey is generated per expansion and written into every marker
                            // built below, so all clones of this paragraph share it.
                            String listKey = WordEditorSupport.getUUid();
                            boolean showWithListMarker = false;
                            JSONObject markerType = null;
                            if (showType != null) {
                                showWithListMarker = Boolean.TRUE.equals(showType.getBoolean("showWithListMarker"));
                                markerType = showType.getJSONObject("showWithListMarkerType");
                            }
                            for (int idx = 0; idx < referenceTextList.size(); idx++) {
                                Object item = referenceTextList.get(idx);
                                // Each value gets a deep clone of the paragraph with a fresh id.
                                // The first clone is otherwise a plain copy, while later ones are
                                // marked isRepeatClone and get an empty referenceRules on the
                                // reference child.
                                JSONObject newParagraph = ReportJsonUtils.deepClone(node);
                                newParagraph.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                                if (idx > 0) {
                                    newParagraph.getJSONObject("attrs").put("isRepeatClone", Boolean.valueOf(true));
                                    Object refNode = newParagraph.getJSONArray("content").get(referenceIndex);
                                    if (refNode instanceof JSONObject) {
                                        JSONObject refAttrs = ((JSONObject) refNode).getJSONObject("attrs");
                                        if (refAttrs == null) {
                                            refAttrs = new JSONObject(true);
                                            ((JSONObject) refNode).put("attrs", refAttrs);
                                        }
                                        refAttrs.put("referenceRules", new JSONArray());
                                    }
                                }
                                // 截断 hardBreak 后的内容（后续段落元素会作为新段落处理）
                                if (hasHardBreakIndex != -1) {
                                    JSONArray npContent = newParagraph.getJSONArray("content");
                                    // This removes the hardBreak and everything after it. For
                                    // example, content [text, ref, text, hardBreak, text2] with
                                    // ref at 1 and the hardBreak at 3 leaves each clone [text,
                                    // ref, text].
                                    ReportJsonUtils.splice(npContent, hasHardBreakIndex, npContent.size() - hasHardBreakIndex);
                                }
                                ReportNodeBuilder.changeAllNodeId(newParagraph);
                                // 设置当前循环的内容引用项文本
                                if (referenceIndex < newParagraph.getJSONArray("content").size()) {
                                    JSONObject refTextNode = (JSONObject) newParagraph.getJSONArray("content").get(referenceIndex);
                                    JSONArray refTextContent = refTextNode.getJSONArray("content");
                                    if (refTextContent != null && !refTextContent.isEmpty()
                                            && refTextContent.get(0) instanceof JSONObject) {
                                        ((JSONObject) refTextContent.get(0)).put("text", String.valueOf(item).replace("'", ""));
                                    }
                                }
                                // 清单符号显示：'none' 不显示
                                if (showWithListMarker && markerType != null
                                        && !"none".equals(markerType.getString("name"))) {
                                    newParagraph.getJSONObject("attrs").put("isList", "order");
                                    JSONArray textMarks = new JSONArray();
                                    if (referenceIndex < newParagraph.getJSONArray("content").size()) {
                                        JSONObject refTextNode = (JSONObject) newParagraph.getJSONArray("content").get(referenceIndex);
                                        JSONArray refTextContent = refTextNode.getJSONArray("content");
                                        if (refTextContent != null && !refTextContent.isEmpty()
                                                && refTextContent.get(0) instanceof JSONObject) {
                                            Object marks = ((JSONObject) refTextContent.get(0)).get("marks");
                                            if (marks instanceof JSONArray) {
                                                textMarks = ReportJsonUtils.deepClone((JSONArray) marks);
                                            }
                                        }
                                    }
                                    JSONObject props = markerType;
                                    JSONObject listMarkerProps = new JSONObject(true);
                                    // Missing settings fall back to defaults: name
                                    // "decimal-point", numStyle "decimal", start 1 and an empty
                                    // customMarkId. Array values are reduced to their first
                                    // element.
                                    listMarkerProps.put("listTypeName", ReportJsonUtils.orDefault(props.getString("name"), "decimal-point"));
                                    // 这里统一取第一个元素，避免到时候变成数组元素
                                    listMarkerProps.put("example", ReportJsonUtils.firstIfArrayOrFallback(props.get("example"), "①."));
                                    listMarkerProps.put("numStyle", ReportJsonUtils.firstIfArrayOrFallback(props.get("numStyle"), "decimal"));
                                    listMarkerProps.put("start", ReportJsonUtils.firstIfArrayOrFallback(props.get("start"), 1));
                                    listMarkerProps.put("isOrderedList", Boolean.valueOf(true));
                                    listMarkerProps.put("customMarkId", ReportJsonUtils.orDefault(props.getString("customMarkId"), ""));
                                    listMarkerProps.put("listLevel", 0);
                                    listMarkerProps.put("listKey", listKey);
                                    JSONObject listMarkerNode = ReportNodeBuilder.buildListMarkerNode(listMarkerProps, textMarks);
                                    JSONArray npContent = newParagraph.getJSONArray("content");
                                    // An existing leading listMarker is removed first, so the
                                    // front holds a single marker. The insert happens after the
                                    // reference text was set, so the index shift it causes does
                                    // not affect that text.
                                    if (!npContent.isEmpty() && npContent.get(0) instanceof JSONObject
                                            && "listMarker".equals(((JSONObject) npContent.get(0)).getString("type"))) {
                                        npContent.remove(0);
                                    }
                                    npContent.add(0, listMarkerNode);
                                }
                                JSONArray npContent = newParagraph.getJSONArray("content");
                                // Any leading listMarker, whether just built or inherited from the
                                // original paragraph, gets hasInitListMarker set to false.
                                if (!npContent.isEmpty() && npContent.get(0) instanceof JSONObject
                                        && "listMarker".equals(((JSONObject) npContent.get(0)).getString("type"))) {
                                    JSONObject lmAttrs = ((JSONObject) npContent.get(0)).getJSONObject("attrs");
                                    if (lmAttrs != null) {
                                        lmAttrs.put("hasInitListMarker", Boolean.valueOf(false));
                                    }
                                }
                                referenceParagraphList.add(newParagraph);
                            }
                            // 引用项之后存在 hardBreak 时，hardBreak 之后的内容单独成段
                            if (hasHardBreakIndex != -1) {
                                // The tail is another clone with everything up to and including
                                // the hardBreak removed. With the example above it keeps only
                                // [text2].
                                JSONObject tailParagraph = ReportJsonUtils.deepClone(node);
                                tailParagraph.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                                JSONArray tpContent = tailParagraph.getJSONArray("content");
                                ReportJsonUtils.splice(tpContent, 0, hasHardBreakIndex + 1);
                                ReportNodeBuilder.changeAllNodeId(tailParagraph);
                                referenceParagraphList.add(tailParagraph);
                            }
                            // One paragraph is replaced by the clones plus any tail. i moves to
                            // the last inserted paragraph so none of them is traversed again;
                            // three values and a tail turn one node into four, so i grows by
                            // three.
                            ReportJsonUtils.replaceWithNodes(nodes, i, referenceParagraphList);
                            i = i + referenceParagraphList.size() - 1;
                        } else if (referenceText != null
                                && referenceText.get("referenceTextList") instanceof JSONArray
                                && ((JSONArray) referenceText.get("referenceTextList")).isEmpty()
                                && nodeAttrs != null && Boolean.TRUE.equals(nodeAttrs.getBoolean("isRepeatClone"))) {
                            // A repeat clone whose reference resolved to nothing is removed. i
                            // steps back so the sibling that moved into position i is not skipped.
                            ReportJsonUtils.splice(nodes, i, 1);
                            i--;
                        }
                    } else if ("repeatarea".equals(type)) {
                        // 循环节点，处理对应数据集
                        String datasetName = "";
                        // The dataset is narrowed only when attrs.bindData.isBindData is true and
                        // names a non-empty dataset.
                        JSONObject bindData = nodeAttrs == null ? null : nodeAttrs.getJSONObject("bindData");
                        if (bindData != null && Boolean.TRUE.equals(bindData.getBoolean("isBindData"))) {
                            datasetName = ReportJsonUtils.orDefault(bindData.getString("dataset"), "");
                        }
                        // The repeat's children are then traversed with bInRepeat true, so tables
                        // among them take one item from this data.
                        Object data = ReportJsonUtils.deepClone(dataset);
                        if (!datasetName.isEmpty()) {
                            // If the current dataset is not an object holding that name, the
                            // current dataset itself is used, not the clone.
                            data = dataset instanceof JSONObject
                                    && ((JSONObject) dataset).containsKey(datasetName)
                                    ? ((JSONObject) dataset).get(datasetName) : dataset;
                            if (nodeAttrs != null && Boolean.TRUE.equals(nodeAttrs.getBoolean("isInRepeatArea"))) {
                                int count = data instanceof JSONArray ? ((JSONArray) data).size() : 0;
                                if (count > 0) {
                                    // A repeat area marked isInRepeatArea picks its group by the
                                    // current index and size. For example, 4 siblings and 2 items
                                    // give 2 nodes per item, so i=3 uses item 1, and that item's
                                    // value under datasetName is used when present.
                                    double nodeNum = (double) nodes.size() / count;
                                    int groupNum = (int) Math.floor((double) i / nodeNum);
                                    Object groupData = ((JSONArray) data).get(groupNum);
                                    data = groupData instanceof JSONObject
                                            && ((JSONObject) groupData).containsKey(datasetName)
                                            ? ((JSONObject) groupData).get(datasetName) : data;
                                }
                            }
                        }
                        // 递归遍历节点
                        traverseFormulaNodes(node.getJSONArray("content"), data, true, needSecond, resultDoc);
                    } else {
                        // 普通节点，递归遍历节点
                        traverseFormulaNodes((JSONArray) nodeContent, dataset, false, needSecond, resultDoc);
                    }
                }
            }
        }
        // Only contentReference nodes at this level set the reference. One found deeper is
        // consumed by the paragraph containing it and is not passed up.
        return reference;
    }

    /**
     * 移除键的花括号。
     *
     * @param inputJson JSON 数据
     * @return 处理后的 JSON（深克隆后改键，不污染入参）
     */
    public static Object removeBracketsFromKeys(Object inputJson) {
        // The clone keeps the caller's input apart from the result; processBracketsKeys then
        // builds new containers level by level.
        Object result = ReportJsonUtils.deepClone(inputJson);
        return processBracketsKeys(result);
    }

    /**
     * Rebuilds objects and arrays recursively. Keys lose at most one leading "{" and one trailing
     * "}", so "{name}" becomes "name" and "{{a}}" becomes "{a}". Other values are carried across
     * as they are. If two keys reduce to the same text, such as "a" and "{a}", the one iterated
     * later overwrites the earlier value.
     */
    static Object processBracketsKeys(Object obj) {
        if (obj instanceof JSONObject) {
            JSONObject source = (JSONObject) obj;
            JSONObject newObj = new JSONObject(true);
            for (Map.Entry<String, Object> entry : source.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                String newKey = key.replaceAll("^\\{?(.*?)\\}?$", "$1");
                newObj.put(newKey, value instanceof JSONObject || value instanceof JSONArray
                        ? processBracketsKeys(value) : value);
            }
            return newObj;
        } else if (obj instanceof JSONArray) {
            JSONArray arr = (JSONArray) obj;
            JSONArray result = new JSONArray();
            for (Object item : arr) {
                result.add(item instanceof JSONObject || item instanceof JSONArray
                        ? processBracketsKeys(item) : item);
            }
            return result;
        } else {
            return obj;
        }
    }

    /**
     * 处理含 ruleMark 的单元格情形（处理标记样式）。
     *
     * @param item 节点对象
     * @param data 数据
     */
    @SuppressWarnings("rawtypes")
    static void handleFormulaMark(JSONObject item, Object data) {
        // 处理 mark
        JSONArray itemContent = item == null ? null : item.getJSONArray("content");
        // Only the first content child of the item is checked, and only its first mark of type
        // "ruleMark" is used. A null item, empty content or no such mark returns without changes.
        Object firstNode = itemContent != null && !itemContent.isEmpty()
                && itemContent.get(0) instanceof JSONObject
                ? itemContent.get(0) : null;
        JSONArray nodeMarks = firstNode == null ? null : ((JSONObject) firstNode).getJSONArray("marks");
        int markIndex = -1;
        if (nodeMarks != null) {
            for (int mi = 0; mi < nodeMarks.size(); mi++) {
                JSONObject m = nodeMarks.getJSONObject(mi);
                if (m != null && "ruleMark".equals(m.getString("type"))) {
                    markIndex = mi;
                    break;
                }
            }
        }
        if (markIndex == -1) {
            return;
        }
        JSONObject textRuleMark = nodeMarks.getJSONObject(markIndex);
        // Rules come from the static DealReport.docRules. A null rule result leaves the mark
        // untouched; otherwise its attrs are replaced by the merged attrs.
        JSONObject ruleInfo = RuleEvaluator.getMarkRuleInfo(textRuleMark, data, DealReport.docRules, null, false);
        if (ruleInfo != null) {
            nodeMarks.getJSONObject(markIndex).put("attrs",
                    ImageNodeReplacer.mergeMarkAttrs(nodeMarks.getJSONObject(markIndex), ruleInfo));
            // 如果没有隐藏行列，并且该单元格动态行有隐藏生效规则。设置 DealReport.currTableRuleHiddenClone 为 true
            if (!DealReport.currTableRuleHiddenClone) {
                DealReport.currTableRuleHiddenClone = Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"));
            }
        }
    }
}
