/*
 * Merges content into a Word-editor document held as a JSON node tree and returns the merged
 * content together with its options. combineDocument parses the target and walks every node. It
 * replaces the content of each combineArea node with arrays taken either from an HTTP POST of the
 * merge ids or from a copy of the supplied local data. Custom numbering entries found in each
 * response's detailOptions are gathered in a static list and later appended to the target's
 * list-mark options. In local mode the target is normalized first, section boundaries and layout
 * attributes are rewritten, and the result is checked so that the section map and the final
 * section stay as they were. The static list is reset at the start of every call, and
 * combineDocument, the only public entry, is synchronized on the class, so concurrent merges do
 * not mix their collected entries.
 */
package com.garnedor.document.word.utils;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.editor.core.word.util.LegacySectionToPageDocConverter;
import com.garnedor.document.word.model.WordEditorDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class MergeAreaDocUtils {


    // 使用static声明customNumberList配套的get和set方法
    private static List<JSONObject> customNumberList = new ArrayList<>();

    private static final String KEY_NODE_TYPE_COMBINE_AREA = "combineArea";

    private static final String KEY_SECT_PR = "sectPr";

    private static final String KEY_SECT_PR_MAP = "sectPrMap";

    private static final String KEY_NODE_TYPE_PARAGRAPH = "paragraph";

    private static final String KEY_NODE_TYPE_CATALOG = "catalog";

    /**
     * Layout attributes stripped from inserted local content, together with sectPr, so the
     * inserted nodes carry no position or render data from their source.
     */
    private static final List<String> LEGACY_LAYOUT_ATTRS = Arrays.asList(
            "y",
            "height",
            "renderInfo",
            "pageBreakPos",
            "marginTopToCalcY",
            "marginBottomToCalcY",
            "renderMarginTop",
            "renderMarginBottom",
            "reRender"
    );

    public static final String JSON_CUSTOM_MARK_ID = "customMarkId";

    public static final String JSON_LIST_MARK_OPTION = "listMarkOption";

    public static final String JSON_CUSTOM_LIST_MARK = "customListMark";

    /**
     * Deduplicates on each read rather than on write, keeping the first entry seen for each
     * customMarkId.
     */
    private static List<JSONObject> getCustomNumberList() {
        return uniqueByProperty(customNumberList, "customMarkId");
    }
    private static void setCustomNumberList(List<JSONObject> value) {
        // Copies and then swaps in the new list rather than adding to the existing one.
        // combineDocument empties the list when it starts.
        List<JSONObject> newList = new ArrayList<>(customNumberList);
        newList.addAll(value);
        customNumberList = newList;
    }

    /**
     * 根据指定属性去重数组
     * @param arr 输入列表
     * @param prop 用于去重的属性名
     * @return 去重后的列表
     */
    private static List<JSONObject> uniqueByProperty(List<JSONObject> arr, String prop) {
        // Holds the customMarkId values seen so far; a HashSet accepts null, so only the first
        // item with a missing or null id survives.
        Set<String> seen = new HashSet<>();
        return arr.stream()
                .filter(item -> {
                    String value = item.getString(prop);
                    if (seen.contains(value)) {
                        return false;
                    }
                    seen.add(value);
                    return true;
                })
                .collect(Collectors.toList());
    }

    /**
     * 递归遍历doc对象，寻找type为combineArea的对象
     *
     * @param docData 文档的JSONObject数据
     * @param mergeIds 合并ID列表
     * @return 处理后的文档对象
     */
    private static JSONObject processCombineAreas(JSONObject docData, List<Long> mergeIds, String httpUrl, JSONObject localCombineAreaData) {
        // 遍历整个文档，处理所有combineArea类型的节点
        return traverseAndProcess(docData, mergeIds, httpUrl, localCombineAreaData);
    }

    /**
     * 递归遍历并处理节点
     *
     * @param node 当前节点
     * @param mergeIds 合并ID列表
     * @return 处理后的节点
     */
    private static JSONObject traverseAndProcess(JSONObject node, List<Long> mergeIds, String httpUrl, JSONObject localCombineAreaData) {
        // 检查当前节点是否为combineArea类型
        if (KEY_NODE_TYPE_COMBINE_AREA.equals(node.getString("type")) && node.containsKey("attrs")) {
            JSONObject attrs = node.getJSONObject("attrs");
            if (attrs != null) {
                // 处理combineArea类型的节点
                try {
                    // The response is expected to hold a content array of objects whose values are
                    // node arrays, plus an optional detailOptions array of arrays.
                    JSONObject response;

                    // With a URL, every combineArea node sends its own POST with the same mergeIds
                    // body. Without one, each node gets its own copy of the local data.
                    if (StringUtils.isNotBlank(httpUrl)) {
                        // 向接口发送请求
                        String httpResponse = HttpUtil.post(httpUrl, JSON.toJSONString(mergeIds));
                        // A blank body fails here and lands in the catch below, which in URL mode
                        // only logs, so the node keeps its old content.
                        if (httpResponse == null || httpResponse.trim().isEmpty()) {
                            throw new RuntimeException("HTTP接口返回为空");
                        }
                        // Serializing and reparsing gives each node its own deep copy, so later
                        // edits to one area's nodes never reach the caller's object or another
                        // area.
                        response = JSON.parseObject(httpResponse);
                    } else {
                        // 使用传入的本地选区内容
                        response = JSON.parseObject(JSON.toJSONString(localCombineAreaData));
                    }

                    // 拼接返回的content，attrs不变
                    JSONArray totalContent = new JSONArray();
                    // Flattens the response: content [{"a":[n1,n2]},{"b":[n3]}] becomes
                    // [n1,n2,n3], following the key set order of each item.
                    JSONArray contentArray = response.getJSONArray("content");
                    if (contentArray != null) {
                        for (int i = 0; i < contentArray.size(); i++) {
                            JSONObject modelItem = contentArray.getJSONObject(i);
                            // 遍历 modelItem 的 key
                            for (String key : modelItem.keySet()) {
                                // 获取数组值
                                JSONArray value = modelItem.getJSONArray(key);
                                if (value != null) {
                                    totalContent.addAll(value);
                                }
                            }
                        }
                    }

                    // Every combineArea node adds its own batch here, so the shared list can hold
                    // repeats until getCustomNumberList deduplicates it.
                    JSONArray detailOptionsArray = response.getJSONArray("detailOptions");
                    // 收集含customMarkId的自定义编号
                    if (detailOptionsArray != null) {
                        for (int i = 0; i < detailOptionsArray.size(); i++) {
                            JSONArray item = detailOptionsArray.getJSONArray(i);
                            // This local list shadows the static field; each inner array of
                            // detailOptions is filtered to entries that have a customMarkId key
                            // and appended as one batch.
                            List<JSONObject> customNumberList = new ArrayList<>();
                            for (int j = 0; j < item.size(); j++) {
                                JSONObject val = item.getJSONObject(j);
                                if (val.containsKey("customMarkId")) {
                                    customNumberList.add(val);
                                }
                            }
                            setCustomNumberList(customNumberList);
                        }
                    }

                    // 用新内容替换combineArea节点的content
                    if (StringUtils.isBlank(httpUrl)) {
                        // Only local merges rewrite section boundaries and strip layout
                        // attributes; URL results are inserted as returned.
                        replaceCombineAreaContent(node, totalContent);
                    } else {
                        // 直接更新content
                        node.put("content", totalContent);
                    }
                } catch (Exception e) {
                    // In URL mode the error is swallowed and the node stays unchanged, because
                    // content is written only at the end of the try; in local mode it aborts the
                    // whole merge.
                    System.err.println("处理 combineArea 节点时出错: " + e.getMessage());
                    e.printStackTrace();
                    if (StringUtils.isBlank(httpUrl)) {
                        throw new IllegalStateException("处理合并区域失败", e);
                    }
                }
            }
        }

        // 递归处理内容数组
        if (node.containsKey("content") && node.get("content") instanceof JSONArray) {
            // Runs after any replacement, so the newly inserted nodes are traversed too, and a
            // combineArea inside fetched content triggers another fetch or copy.
            JSONArray content = node.getJSONArray("content");
            JSONArray newContent = new JSONArray();
            for (int i = 0; i < content.size(); i++) {
                JSONObject childNode = content.getJSONObject(i);
                JSONObject processedChild = traverseAndProcess(childNode, mergeIds, httpUrl, localCombineAreaData);
                newContent.add(processedChild);
            }
            // 更新当前节点的内容
            node.put("content", newContent);
        }

        // 返回处理后的节点
        return node;
    }

    /**
     * 主方法：处理文档
     *
     * @param mergeIds 合并ID列表
     * @param httpUrl 合并选区httUrl
     */
    public static synchronized JSONObject combineDocument(List<Long> mergeIds, WordEditorDetails wordEditorDetails, String httpUrl, JSONObject localCombineAreaData) {
        try {
            boolean localMerge = StringUtils.isBlank(httpUrl);
            // Clears entries from any earlier call; the method is synchronized because this static
            // list is shared state.
            customNumberList = new ArrayList<>();
            String targetContent = wordEditorDetails.getDetailContent();
            String targetOptions = wordEditorDetails.getDetailOptions();
            // A blank URL selects local mode, where the target is converted and validated; in URL
            // mode it is parsed as is.
            JSONObject targetDetailDoc = localMerge
                    ? normalizeTargetDocument(targetContent)
                    : JSON.parseObject(targetContent);
            JSONObject targetDetailOptions = JSON.parseObject(targetOptions);
            // Snapshots taken before traversal; validateFlowSectionTopology compares them with the
            // merged result to reject any change to the section configuration.
            String sectionMapBeforeMerge = localMerge ? stringifySectionMap(targetDetailDoc) : null;
            String finalSectionBeforeMerge = localMerge ? getFinalSectionId(targetDetailDoc) : null;

            JSONObject processDoc = processCombineAreas(targetDetailDoc, mergeIds, httpUrl, localCombineAreaData);
            if (localMerge) {
                validateFlowSectionTopology(processDoc, sectionMapBeforeMerge, finalSectionBeforeMerge);
            }

            // Reads the deduplicated static list, which holds the batches collected by this call.
            List<JSONObject> mergeCustomList = getCustomNumberList();
            // Collected entries are appended after any existing custom list marks without checking
            // the target list for matching ids.
            if (!mergeCustomList.isEmpty()) {
                JSONObject listMarkOption = targetDetailOptions.getJSONObject(JSON_LIST_MARK_OPTION);
                if (listMarkOption == null) {
                    listMarkOption = new JSONObject();
                    targetDetailOptions.put(JSON_LIST_MARK_OPTION, listMarkOption);
                }
                JSONArray targetCustomList = listMarkOption.getJSONArray(JSON_CUSTOM_LIST_MARK);
                if (targetCustomList == null) {
                    targetCustomList = new JSONArray();
                    listMarkOption.put(JSON_CUSTOM_LIST_MARK, targetCustomList);
                }

                for (JSONObject customItem : mergeCustomList) {
                    targetCustomList.add(customItem);
                }
            }

            // Both parts are returned as parsed JSON objects, not strings.
            JSONObject result = new JSONObject();
            result.put("detailContent", processDoc);
            result.put("detailOptions", targetDetailOptions);
            return result;
        } catch (Exception e) {
            System.err.println("处理文档时发生错误: " + e.getMessage());
            e.printStackTrace();
            throw new RuntimeException("合并文档失败", e);
        }
    }

    /**
     * Rejects null or blank input, converts it through LegacySectionToPageDocConverter, requires a
     * root of type doc, and adds an empty content array and attrs object where missing, so later
     * steps can read them without null checks.
     */
    private static JSONObject normalizeTargetDocument(String targetContent) {
        if (targetContent == null || targetContent.trim().isEmpty()) {
            throw new IllegalArgumentException("目标文档内容为空");
        }

        String normalizedContent = LegacySectionToPageDocConverter.convertLegacySectionDocIfNeeded(targetContent, false);
        JSONObject targetDocument = JSON.parseObject(normalizedContent);
        if (targetDocument == null || !"doc".equals(targetDocument.getString("type"))) {
            throw new IllegalArgumentException("目标文档内容不是有效的 doc 节点");
        }

        if (targetDocument.getJSONArray("content") == null) {
            targetDocument.put("content", new JSONArray());
        }
        if (targetDocument.getJSONObject("attrs") == null) {
            targetDocument.put("attrs", new JSONObject());
        }
        return targetDocument;
    }

    /**
     * Takes the area's own sectPr, if any, and moves it onto the new content. For example, old
     * content ending in a paragraph with sectPr s1 gives new content whose last paragraph carries
     * s1.
     */
    private static void replaceCombineAreaContent(JSONObject combineAreaNode, JSONArray sourceContent) {
        JSONArray originalContent = combineAreaNode.getJSONArray("content");
        List<String> targetSectionBoundaries = collectSectionBoundaries(originalContent);
        // Two or more boundaries in the area cannot be kept on one paragraph, so the merge is
        // refused.
        if (targetSectionBoundaries.size() > 1) {
            throw new IllegalArgumentException("合并区域不能跨越多个节边界");
        }

        // Sanitizing must happen before the boundary is restored, or the restored sectPr would be
        // removed again.
        sanitizeSourceContent(sourceContent);
        combineAreaNode.put("content", sourceContent);

        if (!targetSectionBoundaries.isEmpty()) {
            restoreTargetSectionBoundary(sourceContent, targetSectionBoundaries.get(0));
        }
    }

    /**
     * Collects every non-blank sectPr in document order, including nested nodes, so the count
     * shows how many section breaks a subtree contains.
     */
    private static List<String> collectSectionBoundaries(JSONArray content) {
        List<String> sectionBoundaries = new ArrayList<>();
        collectSectionBoundaries(content, sectionBoundaries);
        return sectionBoundaries;
    }

    private static void collectSectionBoundaries(JSONArray content, List<String> sectionBoundaries) {
        if (content == null) {
            return;
        }

        for (int index = 0; index < content.size(); index++) {
            JSONObject node = content.getJSONObject(index);
            if (node == null) {
                continue;
            }

            JSONObject attrs = node.getJSONObject("attrs");
            if (attrs != null) {
                String sectPr = attrs.getString(KEY_SECT_PR);
                if (sectPr != null && !sectPr.trim().isEmpty()) {
                    sectionBoundaries.add(sectPr);
                }
            }

            // Nested content is searched after the node's own attrs, which gives a pre-order
            // listing.
            collectSectionBoundaries(node.getJSONArray("content"), sectionBoundaries);
        }
    }

    /**
     * Works in place on the given array and every nested content array; null entries are skipped.
     */
    private static void sanitizeSourceContent(JSONArray content) {
        if (content == null) {
            return;
        }

        for (int index = 0; index < content.size(); index++) {
            sanitizeSourceNode(content.getJSONObject(index));
        }
    }

    private static void sanitizeSourceNode(JSONObject node) {
        if (node == null) {
            return;
        }

        JSONObject attrs = node.getJSONObject("attrs");
        if (attrs != null) {
            // Removing sectPr from the inserted nodes keeps the source document's section breaks
            // from entering the target's section map.
            attrs.remove(KEY_SECT_PR);
            for (String layoutAttr : LEGACY_LAYOUT_ATTRS) {
                attrs.remove(layoutAttr);
            }
        }

        sanitizeSourceContent(node.getJSONArray("content"));
    }

    /**
     * Puts sectPr on the last paragraph of the content, or on a new empty paragraph appended when
     * the content does not end in one.
     */
    private static void restoreTargetSectionBoundary(JSONArray content, String sectPr) {
        JSONObject boundaryParagraph = findLastBoundaryParagraph(content);
        if (boundaryParagraph == null) {
            boundaryParagraph = createBoundaryParagraph();
            content.add(boundaryParagraph);
        }

        JSONObject attrs = boundaryParagraph.getJSONObject("attrs");
        if (attrs == null) {
            attrs = new JSONObject();
            boundaryParagraph.put("attrs", attrs);
        }
        attrs.put(KEY_SECT_PR, sectPr);
    }

    /**
     * Looks only at the last element: a paragraph is returned, a catalog is entered at its own
     * last child, and any other type gives null. Content ending with a table therefore gets a new
     * boundary paragraph.
     */
    private static JSONObject findLastBoundaryParagraph(JSONArray content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        return findLastBoundaryParagraph(content.getJSONObject(content.size() - 1));
    }

    private static JSONObject findLastBoundaryParagraph(JSONObject node) {
        if (node == null) {
            return null;
        }
        if (KEY_NODE_TYPE_PARAGRAPH.equals(node.getString("type"))) {
            return node;
        }
        if (!KEY_NODE_TYPE_CATALOG.equals(node.getString("type"))) {
            return null;
        }
        return findLastBoundaryParagraph(node.getJSONArray("content"));
    }

    /**
     * Builds an empty paragraph with a random id of the form word- followed by a UUID and draw set
     * to 0.
     */
    private static JSONObject createBoundaryParagraph() {
        JSONObject paragraph = new JSONObject();
        paragraph.put("type", KEY_NODE_TYPE_PARAGRAPH);

        JSONObject attrs = new JSONObject();
        attrs.put("id", "word-" + UUID.randomUUID());
        attrs.put("draw", 0);
        paragraph.put("attrs", attrs);

        paragraph.put("content", new JSONArray());
        return paragraph;
    }

    /**
     * Fails the merge when a section node is still present, when any sectPr in the content or on
     * the doc attrs is not a key of sectPrMap, or when the map or final section differs from the
     * snapshots.
     */
    private static void validateFlowSectionTopology(JSONObject document,
                                                    String sectionMapBeforeMerge,
                                                    String finalSectionBeforeMerge) {
        if (containsLegacySectionNode(document)) {
            throw new IllegalStateException("选区合并结果仍包含旧 section 节点");
        }

        JSONObject attrs = document.getJSONObject("attrs");
        JSONObject sectionMap = attrs == null ? null : attrs.getJSONObject(KEY_SECT_PR_MAP);
        // References are gathered from the whole merged tree, so a restored boundary that names a
        // section missing from the map is caught here.
        List<String> sectionReferences = collectSectionBoundaries(document.getJSONArray("content"));
        if (attrs != null) {
            String finalSection = attrs.getString(KEY_SECT_PR);
            if (finalSection != null && !finalSection.trim().isEmpty()) {
                sectionReferences.add(finalSection);
            }
        }

        for (String sectionReference : sectionReferences) {
            if (sectionMap == null || !sectionMap.containsKey(sectionReference)) {
                throw new IllegalStateException("选区合并结果包含无效的节引用：" + sectionReference);
            }
        }

        // Compares serialized JSON strings, so any change inside sectPrMap or to the final sectPr
        // counts as a modification.
        if (!Objects.equals(sectionMapBeforeMerge, stringifySectionMap(document))
                || !Objects.equals(finalSectionBeforeMerge, getFinalSectionId(document))) {
            throw new IllegalStateException("选区合并不允许修改目标文档的节配置");
        }
    }

    /**
     * Depth-first search that stops at the first node of type section.
     */
    private static boolean containsLegacySectionNode(JSONObject node) {
        if (node == null) {
            return false;
        }
        if ("section".equals(node.getString("type"))) {
            return true;
        }

        JSONArray content = node.getJSONArray("content");
        if (content == null) {
            return false;
        }
        for (int index = 0; index < content.size(); index++) {
            if (containsLegacySectionNode(content.getJSONObject(index))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serializes the map so it can be compared as a string; a missing attrs or map serializes as
     * the JSON null value.
     */
    private static String stringifySectionMap(JSONObject document) {
        JSONObject attrs = document.getJSONObject("attrs");
        return JSON.toJSONString(attrs == null ? null : attrs.getJSONObject(KEY_SECT_PR_MAP));
    }

    /**
     * Reads the sectPr on the document's own attrs, the section that applies after the last
     * boundary paragraph.
     */
    private static String getFinalSectionId(JSONObject document) {
        JSONObject attrs = document.getJSONObject("attrs");
        return attrs == null ? null : attrs.getString(KEY_SECT_PR);
    }

}
