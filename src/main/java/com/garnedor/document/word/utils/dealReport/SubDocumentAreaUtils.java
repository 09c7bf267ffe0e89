/*
 * Works on a nested JSON document tree of nodes that carry type, attrs and content, and acts on
 * nodes whose type is subDocumentArea. One pass merges per-childId parameter objects into each
 * such node's attrs.inputParams string. Another reports whether any such node is flagged
 * contenteditable. A third re-renders the children of those nodes through
 * DealReport.handleDocReport and writes the rendered content back. Each call reads or changes the
 * given tree in place and keeps no state between calls.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code subDocumentArea} 自定义节点相关的工具方法。
 *
 * <p>包含：
 * <ol>
 *     <li>{@link #updataSubDocumentAreaInputParams} —— 把
 *         {@code childId→inputParams} 对象合并到对应 {@code subDocumentArea} 节点</li>
 *     <li>{@link #hasSubDocumentAreaNode} —— 判断是否包含可编辑的 {@code subDocumentArea}</li>
 *     <li>{@link #subDocumentAreaDataReplace} —— 对 {@code subDocumentArea} 节点做数据填充</li>
 * </ol>
 */
final class SubDocumentAreaUtils {

    /**
     * Private constructor, so the class only holds static helpers.
     */
    private SubDocumentAreaUtils() {}

    private static final Logger LOGGER = LoggerFactory.getLogger(SubDocumentAreaUtils.class);

    // ---------------------------------------------------------------------
    // updataSubDocumentAreaInputParams
    // ---------------------------------------------------------------------

    public static void updataSubDocumentAreaInputParams(JSONObject detailContent, JSONObject templateParams) {
        // A null map is swapped for an empty one so the walk can call get without a null check;
        // with no entries no node matches and the tree is left unchanged.
        if (templateParams == null) {
            templateParams = new JSONObject();
        }
        updataSubDocumentAreaTraverse(detailContent, templateParams);
    }

    /**
     * Depth-first walk that edits attrs of matching nodes in place. A node matches when its type
     * is subDocumentArea and its attrs.childId keys a JSONObject in templateParams; any other
     * value under that key is ignored. The walk still descends into a matched node's own content,
     * so nested areas are merged too.
     */
    static void updataSubDocumentAreaTraverse(JSONObject node, JSONObject templateParams) {
        if (node == null) {
            return;
        }
        if ("subDocumentArea".equals(node.getString("type"))) {
            JSONObject attrs = ReportJsonUtils.attrsOf(node);
            if (attrs != null) {
                String childId = attrs.getString("childId");
                Object tpl = childId == null ? null : templateParams.get(childId);
                if (tpl instanceof JSONObject) {
                    String inputParams = attrs.getString("inputParams");
                    // The stored inputParams is a JSON string; when it parses, the template keys
                    // are laid over it so template values win on clashes, e.g. existing
                    // {"a":1,"b":2} with template {"b":3} becomes {"a":1,"b":3}.
                    JSONObject parsed = ReportJsonUtils.parseOrNull(inputParams);
                    if (parsed != null) {
                        parsed.putAll((JSONObject) tpl);
                        attrs.put("inputParams", JSON.toJSONString(parsed));
                    } else {
                        // When the stored string yields no object, the template alone replaces it,
                        // serialized back to a string.
                        attrs.put("inputParams", JSON.toJSONString(tpl));
                    }
                }
            }
        }
        JSONArray content = node.getJSONArray("content");
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                // Entries that are not objects are skipped rather than recursed into.
                if (content.get(i) instanceof JSONObject) {
                    updataSubDocumentAreaTraverse(content.getJSONObject(i), templateParams);
                }
            }
        }
    }

    // ---------------------------------------------------------------------
    // hasSubDocumentAreaNode
    // ---------------------------------------------------------------------

    public static boolean hasSubDocumentAreaNode(JSONObject node) {
        // Returns true at the first node, depth-first, whose type is subDocumentArea and whose
        // attrs.contenteditable is exactly Boolean true; a missing or false flag does not count,
        // and the search still continues into that node's children. A null node gives false.
        if (node == null) {
            return false;
        }
        JSONObject attrs = ReportJsonUtils.attrsOf(node);
        if ("subDocumentArea".equals(node.getString("type"))
                && attrs != null
                && Boolean.TRUE.equals(attrs.getBoolean("contenteditable"))) {
            return true;
        }
        JSONArray content = node.getJSONArray("content");
        if (content != null && !content.isEmpty()) {
            for (int i = 0; i < content.size(); i++) {
                // The loop returns as soon as one child subtree matches, so later siblings are not
                // visited.
                if (content.get(i) instanceof JSONObject
                        && hasSubDocumentAreaNode(content.getJSONObject(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // subDocumentAreaDataReplace
    // ---------------------------------------------------------------------

    /**
     * 处理 {@code subDocumentArea} 节点的数据填充。
     *
     * <p>遍历给定 docDetailContent 下每个 subDocumentArea 子节点（未接入
     * {@code constructDocumentDS}），把 {@code incrementalReplace} 作为 docAttrs 传递，
     * 并直接把模板子文档 content 交给 {@code DealReport.handleDocReport} 按
     * {@code detailOptions} 渲染，结果写回该节点的 content。</p>
     */
    public static String subDocumentAreaDataReplace(JSONObject targetDetailContent) {
        // Only two levels are visited: each direct child of targetDetailContent is treated as a
        // container, and only the container's own children are checked for type subDocumentArea;
        // deeper areas are left as they are. On any exception the error is logged and the tree is
        // still serialized in the state it reached, so areas handled before the failure keep their
        // new content.
        try {
            if (targetDetailContent == null) {
                return JSON.toJSONString(targetDetailContent);
            }
            JSONArray content = targetDetailContent.getJSONArray("content");
            if (content == null || content.isEmpty()) {
                return JSON.toJSONString(targetDetailContent);
            }
            for (int i = 0; i < content.size(); i++) {
                JSONObject containerNode = content.getJSONObject(i);
                if (containerNode == null || containerNode.getJSONArray("content") == null) {
                    continue;
                }
                JSONArray containerContent = containerNode.getJSONArray("content");
                // Each container's children are walked from last to first; nodes are only
                // rewritten in place, never removed.
                for (int j = containerContent.size() - 1; j >= 0; j--) {
                    JSONObject itemNode = containerContent.getJSONObject(j);
                    if (itemNode == null || !"subDocumentArea".equals(itemNode.getString("type"))) {
                        continue;
                    }
                    JSONObject attrs = ReportJsonUtils.attrsOf(itemNode);
                    String childId = attrs == null ? null : attrs.getString("childId");
                    String detailOptionsStr = attrs == null ? null : attrs.getString("detailOptions");
                    if (childId == null) {
                        continue;
                    }
                    // 未接入 constructDocumentDS，直接使用原子文档渲染
                    LOGGER.warn("[DealReport] subDocumentAreaDataReplace 未接入 constructDocumentDS 接口，childId: {}", childId);

                    // reportData is passed empty, so rendering works only from the area's own
                    // content and the parsed detailOptions.
                    JSONObject reportData = new JSONObject();
                    JSONObject docContent = new JSONObject(true);
                    docContent.put("type", "doc");
                    JSONObject docAttrs = new JSONObject();
                    // incrementalReplace is true exactly when detailOptions is a non-empty string,
                    // e.g. "{}" gives true while null or "" gives false.
                    docAttrs.put("incrementalReplace", detailOptionsStr != null && !detailOptionsStr.isEmpty());
                    docContent.put("attrs", docAttrs);
                    docContent.put("content", itemNode.getJSONArray("content"));
                    JSONObject detailOptionsNode = ReportJsonUtils.parseOrNull(detailOptionsStr);
                    JSONObject replaceRes = DealReport.handleDocReport(
                            docContent, reportData, detailOptionsNode, null, false);
                    // The result field may come back as an object or as text; text is parsed, and
                    // anything that yields no object, including a null result, leads to empty
                    // content.
                    Object result = replaceRes == null ? null : replaceRes.get("result");
                    JSONObject reportResult = result instanceof JSONObject
                            ? (JSONObject) result
                            : ReportJsonUtils.parseOrNull(String.valueOf(result));
                    JSONArray newContent = reportResult == null ? null : reportResult.getJSONArray("content");
                    // The area's content is replaced wholesale; when rendering yields no content
                    // array the area is cleared to an empty array instead of keeping its old
                    // children.
                    itemNode.put("content", newContent == null ? new JSONArray() : newContent);
                }
            }
            return JSON.toJSONString(targetDetailContent);
        } catch (Exception error) {
            LOGGER.error("subDocumentAreaDataReplace error", error);
            return JSON.toJSONString(targetDetailContent);
        }
    }
}
