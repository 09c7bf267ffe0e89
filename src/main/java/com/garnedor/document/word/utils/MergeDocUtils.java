/*
 * Merges one or more editor documents, each stored as a JSON tree rooted at a "doc" node, into a
 * target WordEditorDetails together with their options JSON. For each source, its custom list
 * marks are first reconciled into the target options. Its top-level nodes are then appended in one
 * of two ways: keeping sections, where section ids are renamed, the target's last section is
 * closed and section maps and watermarks are merged, or flattening, where every section reference
 * is stripped and trailing blank paragraphs are trimmed. After all sources, kept sections are
 * renumbered in document order. The target JSON is changed in memory and written back to the
 * details object only at the end, so an exception leaves the details strings as they were.
 */
package com.garnedor.document.word.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.editor.core.word.util.LegacySectionToPageDocConverter;
import com.garnedor.document.word.model.WordEditorDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Stateless holder of static helpers; the private constructor stops instances from being made.
 */
public final class MergeDocUtils {

    /**
     * Node type names and attribute keys of the editor's JSON tree, shared by the traversal
     * helpers below.
     */
    private static final String TYPE_DOC = "doc";
    private static final String TYPE_PARAGRAPH = "paragraph";
    private static final String TYPE_CATALOG = "catalog";
    private static final String TYPE_TEXT = "text";
    private static final String KEY_ATTRS = "attrs";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_SECT_PR = "sectPr";
    private static final String KEY_SECT_PR_MAP = "sectPrMap";
    private static final String KEY_SECTION_ID = "sectionId";
    private static final String KEY_SECTION_ORDER = "sectionOrder";
    private static final String KEY_SECTION_INDEX = "sectionIndex";
    private static final String KEY_CUSTOM_MARK_ID = "customMarkId";

    private MergeDocUtils() {
    }

    /**
     * Entry i of contentList and entry i of optionsList describe one source, and sources are
     * appended in list order. Only mergeType "retain" keeps sections; any other value, including
     * null, flattens them. Returns the same targetDetails instance, updated.
     */
    public static WordEditorDetails mergeDocuments(List<String> contentList,
                                                   List<String> optionsList,
                                                   WordEditorDetails targetDetails,
                                                   String mergeType) {
        if (contentList == null || contentList.isEmpty()) {
            throw new IllegalArgumentException("至少需要一个待合并文档");
        }
        if (optionsList == null || optionsList.size() != contentList.size()) {
            throw new IllegalArgumentException("待合并文档内容与配置数量不一致");
        }
        if (targetDetails == null) {
            throw new IllegalArgumentException("目标文档不存在");
        }

        // The target is parsed once, and every source is added into this one tree.
        JSONObject targetContent = normalizeDocument(targetDetails.getDetailContent());
        JSONObject targetOptions = parseOptions(targetDetails.getDetailOptions());
        // Calling equals on the literal keeps a null mergeType from throwing.
        boolean retainSections = "retain".equals(mergeType);

        for (int index = 0; index < contentList.size(); index++) {
            JSONObject sourceContent = normalizeDocument(contentList.get(index));
            JSONObject sourceOptions = parseOptions(optionsList.get(index));

            // Runs in both modes and rewrites mark ids inside the source nodes before they are
            // appended, so the appended nodes already point at definitions that exist in the
            // target options.
            mergeCustomNumbers(targetOptions, sourceOptions, sourceContent);

            if (retainSections) {
                // Must come before appendContent: closing looks at the target's last node, which
                // after appending would be the source's last node.
                closeCurrentFinalSection(targetContent);
                // Fresh ids must be in place before mergeSectionMap, which throws if a section key
                // already exists in the target.
                SourceSections sourceSections = remapSourceSections(sourceContent);
                appendContent(targetContent, sourceContent.getJSONArray(KEY_CONTENT));
                mergeSectionMap(targetContent, sourceSections.sectionMap);
                // the appended document's final section becomes the merged document's final section
                targetContent.getJSONObject(KEY_ATTRS).put(
                        KEY_SECT_PR, sourceContent.getJSONObject(KEY_ATTRS).getString(KEY_SECT_PR));
                // Uses the alias map built by remapSourceSections to translate the section ids in
                // the source watermarks.
                mergeSectionWatermarks(targetOptions, sourceOptions, sourceSections);
            } else {
                // The source's own sections and final section are dropped, and the document-level
                // sectPr of the target is left as it was.
                removeSectionReferences(sourceContent);
                // Keeps the source's empty trailing paragraphs out of the target.
                trimTrailingBlankParagraphs(sourceContent.getJSONArray(KEY_CONTENT));
                appendContent(targetContent, sourceContent.getJSONArray(KEY_CONTENT));
            }
        }

        // Renumbered once after all sources, so orders run across the whole merged document.
        if (retainSections) {
            rebuildSectionOrder(targetContent);
        }

        targetDetails.setDetailContent(targetContent.toJSONString());
        targetDetails.setDetailOptions(targetOptions.toJSONString());
        return targetDetails;
    }

    /**
     * Passes the text through the legacy converter, then checks that the root is a doc node.
     * Afterwards content and attrs are never null, which lets callers such as mergeDocuments read
     * them without checks.
     */
    private static JSONObject normalizeDocument(String content) {
        if (StringUtils.isBlank(content)) {
            throw new IllegalArgumentException("文档内容为空");
        }
        String normalized = LegacySectionToPageDocConverter.convertLegacySectionDocIfNeeded(content, false);
        JSONObject document = JSON.parseObject(normalized);
        if (document == null || !TYPE_DOC.equals(document.getString("type"))) {
            throw new IllegalArgumentException("文档内容不是有效的 doc 节点");
        }
        if (document.getJSONArray(KEY_CONTENT) == null) {
            document.put(KEY_CONTENT, new JSONArray());
        }
        if (document.getJSONObject(KEY_ATTRS) == null) {
            document.put(KEY_ATTRS, new JSONObject());
        }
        return document;
    }

    /**
     * A blank string, or text that parses to null, gives an empty object so callers can add keys
     * to it.
     */
    private static JSONObject parseOptions(String options) {
        if (StringUtils.isBlank(options)) {
            return new JSONObject();
        }
        JSONObject result = JSON.parseObject(options);
        return result == null ? new JSONObject() : result;
    }

    // Marks the last paragraph of the target with its final section so that section ends before appended content.
    private static void closeCurrentFinalSection(JSONObject targetContent) {
        // The target must name a final section that exists in its sectPrMap; otherwise this throws
        // before anything is changed.
        JSONObject targetAttrs = targetContent.getJSONObject(KEY_ATTRS);
        String finalSectionId = targetAttrs == null ? null : targetAttrs.getString(KEY_SECT_PR);
        JSONObject sectionMap = targetAttrs == null ? null : targetAttrs.getJSONObject(KEY_SECT_PR_MAP);
        if (StringUtils.isBlank(finalSectionId) || sectionMap == null || !sectionMap.containsKey(finalSectionId)) {
            throw new IllegalArgumentException("目标文档缺少最终节配置");
        }

        JSONArray content = targetContent.getJSONArray(KEY_CONTENT);
        // A trailing paragraph is reused. For a trailing catalog, its deepest last paragraph is
        // reused, unless it already ends another section. After any other node, or in an empty
        // document, a new empty paragraph carries the marker.
        JSONObject boundaryParagraph = findBoundaryParagraph(content);
        JSONObject boundaryAttrs = boundaryParagraph == null ? null : boundaryParagraph.getJSONObject(KEY_ATTRS);
        // Example: the final section is "s2". A trailing paragraph already marked "s1" ends
        // another section, so a new paragraph is appended and marked "s2". A trailing paragraph
        // with no sectPr, or already marked "s2", is reused.
        if (boundaryParagraph == null || (boundaryAttrs != null
                && StringUtils.isNotBlank(boundaryAttrs.getString(KEY_SECT_PR))
                && !finalSectionId.equals(boundaryAttrs.getString(KEY_SECT_PR)))) {
            boundaryParagraph = createEmptyParagraph();
            content.add(boundaryParagraph);
        }
        // A reused paragraph may have no attrs object, so one is created if needed.
        JSONObject attrs = ensureAttrs(boundaryParagraph);
        attrs.put(KEY_SECT_PR, finalSectionId);
    }

    /**
     * Only the last top-level node is inspected. A null result tells the caller to append a new
     * paragraph.
     */
    private static JSONObject findBoundaryParagraph(JSONArray content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        JSONObject lastNode = content.getJSONObject(content.size() - 1);
        if (lastNode == null) {
            return null;
        }
        if (TYPE_PARAGRAPH.equals(lastNode.getString("type"))) {
            return lastNode;
        }
        if (TYPE_CATALOG.equals(lastNode.getString("type"))) {
            return findLastParagraph(lastNode);
        }
        return null;
    }

    /**
     * Searches depth-first from the last child backwards, so the deepest last paragraph wins over
     * its ancestors. Example: catalog [p1, group[p2, p3]] returns p3. A node with no paragraph
     * below it returns itself only if it is a paragraph.
     */
    private static JSONObject findLastParagraph(JSONObject node) {
        if (node == null) {
            return null;
        }
        JSONArray content = node.getJSONArray(KEY_CONTENT);
        if (content != null) {
            for (int index = content.size() - 1; index >= 0; index--) {
                JSONObject paragraph = findLastParagraph(content.getJSONObject(index));
                if (paragraph != null) {
                    return paragraph;
                }
            }
        }
        return TYPE_PARAGRAPH.equals(node.getString("type")) ? node : null;
    }

    private static JSONObject createEmptyParagraph() {
        JSONObject paragraph = new JSONObject();
        paragraph.put("type", TYPE_PARAGRAPH);
        JSONObject attrs = new JSONObject();
        // A random UUID gives the new paragraph an id that cannot clash with existing ones.
        attrs.put("id", "word-" + UUID.randomUUID());
        attrs.put("draw", 0);
        paragraph.put(KEY_ATTRS, attrs);
        paragraph.put(KEY_CONTENT, new JSONArray());
        return paragraph;
    }

    // Gives every source section a fresh id so it cannot collide with sections already in the target.
    private static SourceSections remapSourceSections(JSONObject sourceContent) {
        // Keeping sections needs a non-empty source sectPrMap; otherwise this throws.
        JSONObject sourceAttrs = sourceContent.getJSONObject(KEY_ATTRS);
        JSONObject sourceMap = sourceAttrs == null ? null : sourceAttrs.getJSONObject(KEY_SECT_PR_MAP);
        if (sourceMap == null || sourceMap.isEmpty()) {
            throw new IllegalArgumentException("保留分节合并的源文档缺少节配置");
        }

        Map<String, String> sectionIdMap = new LinkedHashMap<>();
        JSONObject remappedSectionMap = new JSONObject();
        List<String> remappedSectionIds = new ArrayList<>();

        // Each map entry gets one new id. The map key, the attrs id and the attrs sectionId all
        // become aliases for it, so a reference that uses any of the three resolves. If one alias
        // appears under two entries, the later entry wins.
        for (Map.Entry<String, Object> entry : sourceMap.entrySet()) {
            String oldMapKey = entry.getKey();
            JSONObject sectionAttrs = sourceMap.getJSONObject(oldMapKey);
            if (sectionAttrs == null) {
                throw new IllegalArgumentException("源文档存在无效节配置");
            }
            String newSectionId = generateSectionId();
            registerSectionId(sectionIdMap, oldMapKey, newSectionId);
            registerSectionId(sectionIdMap, sectionAttrs.getString("id"), newSectionId);
            registerSectionId(sectionIdMap, sectionAttrs.getString(KEY_SECTION_ID), newSectionId);
            // The source's section attrs objects are changed in place and then reused as values of
            // the new map.
            sectionAttrs.put("id", newSectionId);
            sectionAttrs.put(KEY_SECTION_ID, newSectionId);
            remappedSectionMap.put(newSectionId, sectionAttrs);
            remappedSectionIds.add(newSectionId);
        }

        // The walk starts at the doc node itself, so the document-level sectPr is rewritten too,
        // and the check below reads the new id.
        rewriteSectionReferences(sourceContent, sectionIdMap);
        sourceAttrs.put(KEY_SECT_PR_MAP, remappedSectionMap);
        String finalSectionId = sourceAttrs.getString(KEY_SECT_PR);
        // The rewritten final id must be a key of the new map, or the source has no valid final
        // section.
        if (StringUtils.isBlank(finalSectionId) || !remappedSectionMap.containsKey(finalSectionId)) {
            throw new IllegalArgumentException("源文档缺少最终节引用");
        }
        return new SourceSections(remappedSectionMap, sectionIdMap, remappedSectionIds);
    }

    /**
     * Blank aliases are skipped, so a null or empty reference never resolves to a section.
     */
    private static void registerSectionId(Map<String, String> sectionIdMap, String oldSectionId, String newSectionId) {
        if (StringUtils.isNotBlank(oldSectionId)) {
            sectionIdMap.put(oldSectionId, newSectionId);
        }
    }

    private static String generateSectionId() {
        return "section-word-" + UUID.randomUUID();
    }

    /**
     * Any node whose attrs hold the sectPr key must resolve, even if its value is null or blank:
     * an unknown value throws instead of being kept.
     */
    private static void rewriteSectionReferences(JSONObject node, Map<String, String> sectionIdMap) {
        if (node == null) {
            return;
        }
        JSONObject attrs = node.getJSONObject(KEY_ATTRS);
        if (attrs != null && attrs.containsKey(KEY_SECT_PR)) {
            String oldSectionId = attrs.getString(KEY_SECT_PR);
            String newSectionId = sectionIdMap.get(oldSectionId);
            if (newSectionId == null) {
                throw new IllegalArgumentException("源文档包含无法解析的节引用：" + oldSectionId);
            }
            attrs.put(KEY_SECT_PR, newSectionId);
        }
        JSONArray content = node.getJSONArray(KEY_CONTENT);
        if (content != null) {
            for (int index = 0; index < content.size(); index++) {
                rewriteSectionReferences(content.getJSONObject(index), sectionIdMap);
            }
        }
    }

    /**
     * Moves the source entries into the target map. Finding a key that is already there breaks the
     * rule that remapped ids are unique, so this throws IllegalStateException.
     */
    private static void mergeSectionMap(JSONObject targetContent, JSONObject sourceSectionMap) {
        JSONObject targetAttrs = targetContent.getJSONObject(KEY_ATTRS);
        JSONObject targetSectionMap = targetAttrs.getJSONObject(KEY_SECT_PR_MAP);
        if (targetSectionMap == null) {
            targetSectionMap = new JSONObject();
            targetAttrs.put(KEY_SECT_PR_MAP, targetSectionMap);
        }
        for (Map.Entry<String, Object> entry : sourceSectionMap.entrySet()) {
            if (targetSectionMap.containsKey(entry.getKey())) {
                throw new IllegalStateException("节配置重映射后仍发生重复：" + entry.getKey());
            }
            targetSectionMap.put(entry.getKey(), entry.getValue());
        }
    }

    // Section watermarks win; the document-wide watermark fills in for sections that have none.
    private static void mergeSectionWatermarks(JSONObject targetOptions,
                                               JSONObject sourceOptions,
                                               SourceSections sourceSections) {
        // A source with no settingInfo adds nothing, and the target's settingInfo is not created.
        JSONObject sourceSettingInfo = sourceOptions.getJSONObject("settingInfo");
        if (sourceSettingInfo == null) {
            return;
        }
        JSONObject targetSettingInfo = targetOptions.getJSONObject("settingInfo");
        if (targetSettingInfo == null) {
            targetSettingInfo = new JSONObject();
            targetOptions.put("settingInfo", targetSettingInfo);
        }
        JSONArray targetSectionWaterInfo = targetSettingInfo.getJSONArray("sectionWaterInfo");
        if (targetSectionWaterInfo == null) {
            targetSectionWaterInfo = new JSONArray();
            targetSettingInfo.put("sectionWaterInfo", targetSectionWaterInfo);
        }

        // Keyed by the new section id, so a later watermark for the same section replaces an
        // earlier one while insertion order is kept.
        Map<String, JSONObject> watermarksBySectionId = new LinkedHashMap<>();
        JSONArray sourceSectionWaterInfo = sourceSettingInfo.getJSONArray("sectionWaterInfo");
        if (sourceSectionWaterInfo != null) {
            for (int index = 0; index < sourceSectionWaterInfo.size(); index++) {
                JSONObject sourceWatermark = sourceSectionWaterInfo.getJSONObject(index);
                if (sourceWatermark == null) {
                    continue;
                }
                // Source watermarks whose section id matches none of the aliases are dropped.
                String newSectionId = sourceSections.sectionIdMap.get(sourceWatermark.getString(KEY_SECTION_ID));
                if (newSectionId == null) {
                    continue;
                }
                JSONObject copiedWatermark = deepClone(sourceWatermark);
                copiedWatermark.put(KEY_SECTION_ID, newSectionId);
                copiedWatermark.put("applyScope", "section");
                watermarksBySectionId.put(newSectionId, copiedWatermark);
            }
        }

        // Example: the source has sections A and B, a section watermark only for A, and a
        // waterInfo with content. A keeps its own watermark and B gets a copy of waterInfo, both
        // with scope "section".
        JSONObject documentWatermark = sourceSettingInfo.getJSONObject("waterInfo");
        if (hasWatermarkContent(documentWatermark)) {
            for (String sectionId : sourceSections.sectionIds) {
                if (watermarksBySectionId.containsKey(sectionId)) {
                    continue;
                }
                JSONObject copiedWatermark = deepClone(documentWatermark);
                copiedWatermark.put(KEY_SECTION_ID, sectionId);
                copiedWatermark.put("applyScope", "section");
                watermarksBySectionId.put(sectionId, copiedWatermark);
            }
        }

        // Added after the target's existing entries, which are not changed. The target's
        // document-wide waterInfo is not touched.
        targetSectionWaterInfo.addAll(watermarksBySectionId.values());
    }

    /**
     * Any one of the five fields having content counts as a watermark.
     */
    private static boolean hasWatermarkContent(JSONObject watermark) {
        if (watermark == null || watermark.isEmpty()) {
            return false;
        }
        return StringUtils.isNotBlank(watermark.getString("waterType"))
                || watermark.getJSONObject("textWater") != null
                || watermark.getJSONObject("imageWater") != null
                || (watermark.getJSONArray("textWaterList") != null && !watermark.getJSONArray("textWaterList").isEmpty())
                || (watermark.getJSONArray("imageWaterList") != null && !watermark.getJSONArray("imageWaterList").isEmpty());
    }

    /**
     * The walk starts at the doc node, so the source's document-level sectPr is removed as well as
     * every node's. The section map goes too.
     */
    private static void removeSectionReferences(JSONObject sourceContent) {
        removeSectionReferencesRecursively(sourceContent);
        JSONObject sourceAttrs = sourceContent.getJSONObject(KEY_ATTRS);
        if (sourceAttrs != null) {
            sourceAttrs.remove(KEY_SECT_PR_MAP);
        }
    }

    private static void removeSectionReferencesRecursively(JSONObject node) {
        if (node == null) {
            return;
        }
        JSONObject attrs = node.getJSONObject(KEY_ATTRS);
        if (attrs != null) {
            attrs.remove(KEY_SECT_PR);
        }
        JSONArray content = node.getJSONArray(KEY_CONTENT);
        if (content != null) {
            for (int index = 0; index < content.size(); index++) {
                removeSectionReferencesRecursively(content.getJSONObject(index));
            }
        }
    }

    /**
     * Example: [p("x"), p(" "), p()] becomes [p("x")]. If the last node is a catalog, blank
     * paragraphs are trimmed inside it once and the loop stops; the catalog stays even if it ends
     * up empty. Any other last node stops trimming.
     */
    private static void trimTrailingBlankParagraphs(JSONArray content) {
        if (content == null) {
            return;
        }
        while (!content.isEmpty()) {
            int lastIndex = content.size() - 1;
            JSONObject lastNode = content.getJSONObject(lastIndex);
            if (isBlankParagraph(lastNode)) {
                content.remove(lastIndex);
                continue;
            }
            if (TYPE_CATALOG.equals(lastNode == null ? null : lastNode.getString("type"))) {
                trimTrailingBlankParagraphs(lastNode.getJSONArray(KEY_CONTENT));
            }
            break;
        }
    }

    /**
     * A paragraph is blank when it has no children, or only text children whose text is blank. A
     * null child or any child of another type makes it non-blank.
     */
    private static boolean isBlankParagraph(JSONObject node) {
        if (node == null || !TYPE_PARAGRAPH.equals(node.getString("type"))) {
            return false;
        }
        JSONArray content = node.getJSONArray(KEY_CONTENT);
        if (content == null || content.isEmpty()) {
            return true;
        }
        for (int index = 0; index < content.size(); index++) {
            JSONObject child = content.getJSONObject(index);
            if (child == null || !TYPE_TEXT.equals(child.getString("type"))) {
                return false;
            }
            if (StringUtils.isNotBlank(child.getString("text"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The source's top-level nodes go at the end of the target in their original order. An empty
     * source changes nothing.
     */
    private static void appendContent(JSONObject targetContent, JSONArray sourceContent) {
        if (sourceContent == null || sourceContent.isEmpty()) {
            return;
        }
        JSONArray targetNodes = targetContent.getJSONArray(KEY_CONTENT);
        if (targetNodes == null) {
            targetNodes = new JSONArray();
            targetContent.put(KEY_CONTENT, targetNodes);
        }
        targetNodes.addAll(sourceContent);
    }

    /**
     * Orders sections by their first reference in depth-first document order, then adds the
     * document-level final section; the set ignores it if it was already seen. Example: paragraphs
     * marked s3 then s1, with final s7, give s3=1, s1=2, s7=3. Sections in the map that nothing
     * references keep their old values.
     */
    private static void rebuildSectionOrder(JSONObject document) {
        JSONObject documentAttrs = document.getJSONObject(KEY_ATTRS);
        JSONObject sectionMap = documentAttrs == null ? null : documentAttrs.getJSONObject(KEY_SECT_PR_MAP);
        if (sectionMap == null || sectionMap.isEmpty()) {
            return;
        }
        Set<String> sectionIds = new LinkedHashSet<>();
        collectSectionReferences(document.getJSONArray(KEY_CONTENT), sectionIds);
        String finalSectionId = documentAttrs.getString(KEY_SECT_PR);
        if (StringUtils.isNotBlank(finalSectionId)) {
            sectionIds.add(finalSectionId);
        }
        int order = 1;
        for (String sectionId : sectionIds) {
            JSONObject sectionAttrs = sectionMap.getJSONObject(sectionId);
            if (sectionAttrs == null) {
                throw new IllegalStateException("合并结果包含不存在的节引用：" + sectionId);
            }
            sectionAttrs.put(KEY_SECTION_ORDER, order);
            sectionAttrs.put(KEY_SECTION_INDEX, order);
            order++;
        }
    }

    /**
     * Visits each node before its children, which keeps the order of first references true to
     * reading order.
     */
    private static void collectSectionReferences(JSONArray content, Set<String> sectionIds) {
        if (content == null) {
            return;
        }
        for (int index = 0; index < content.size(); index++) {
            JSONObject node = content.getJSONObject(index);
            if (node == null) {
                continue;
            }
            JSONObject attrs = node.getJSONObject(KEY_ATTRS);
            if (attrs != null && StringUtils.isNotBlank(attrs.getString(KEY_SECT_PR))) {
                sectionIds.add(attrs.getString(KEY_SECT_PR));
            }
            collectSectionReferences(node.getJSONArray(KEY_CONTENT), sectionIds);
        }
    }

    /**
     * Only marks that source nodes actually reference are copied. Source definitions without an id
     * are ignored. The target list is created once the source has usable definitions, even if
     * nothing is then copied.
     */
    private static void mergeCustomNumbers(JSONObject targetOptions,
                                           JSONObject sourceOptions,
                                           JSONObject sourceContent) {
        JSONObject sourceListMarkOption = sourceOptions.getJSONObject("listMarkOption");
        JSONArray sourceCustomListMark = sourceListMarkOption == null
                ? null
                : sourceListMarkOption.getJSONArray("customListMark");
        if (sourceCustomListMark == null || sourceCustomListMark.isEmpty()) {
            return;
        }
        Map<String, JSONObject> sourceDefinitions = indexCustomMarks(sourceCustomListMark);
        if (sourceDefinitions.isEmpty()) {
            return;
        }
        JSONArray targetCustomListMark = ensureTargetCustomListMark(targetOptions);
        Map<String, JSONObject> targetDefinitions = indexCustomMarks(targetCustomListMark);
        Map<String, String> remappedIds = new LinkedHashMap<>();
        collectAndMergeCustomMarks(sourceContent, sourceDefinitions, targetDefinitions, targetCustomListMark, remappedIds);
        // Source nodes are rewritten only when some id was given a new value because of a
        // conflict.
        if (!remappedIds.isEmpty()) {
            rewriteCustomMarkReferences(sourceContent, remappedIds);
        }
    }

    private static JSONArray ensureTargetCustomListMark(JSONObject targetOptions) {
        JSONObject listMarkOption = targetOptions.getJSONObject("listMarkOption");
        if (listMarkOption == null) {
            listMarkOption = new JSONObject();
            targetOptions.put("listMarkOption", listMarkOption);
        }
        JSONArray customListMark = listMarkOption.getJSONArray("customListMark");
        if (customListMark == null) {
            customListMark = new JSONArray();
            listMarkOption.put("customListMark", customListMark);
        }
        return customListMark;
    }

    /**
     * If an id appears more than once, the later definition wins.
     */
    private static Map<String, JSONObject> indexCustomMarks(JSONArray customListMark) {
        Map<String, JSONObject> result = new LinkedHashMap<>();
        for (int index = 0; index < customListMark.size(); index++) {
            JSONObject item = customListMark.getJSONObject(index);
            if (item != null && StringUtils.isNotBlank(item.getString(KEY_CUSTOM_MARK_ID))) {
                result.put(item.getString(KEY_CUSTOM_MARK_ID), item);
            }
        }
        return result;
    }

    // Copies used source list marks into the target; a conflicting definition with the same id gets a new id.
    private static void collectAndMergeCustomMarks(JSONObject node,
                                                   Map<String, JSONObject> sourceDefinitions,
                                                   Map<String, JSONObject> targetDefinitions,
                                                   JSONArray targetCustomListMark,
                                                   Map<String, String> remappedIds) {
        // Three cases for each referenced mark. If the target lacks the id, the definition is
        // copied under that id. If the target has an equal definition, it is reused. If the
        // target's differs, the source definition is copied under a new id. The walk includes the
        // doc node itself.
        if (node == null) {
            return;
        }
        JSONObject attrs = node.getJSONObject(KEY_ATTRS);
        if (attrs != null) {
            String customMarkId = attrs.getString(KEY_CUSTOM_MARK_ID);
            // A node with no mark id looks up null, finds no definition and is skipped.
            JSONObject sourceDefinition = sourceDefinitions.get(customMarkId);
            if (sourceDefinition != null) {
                JSONObject targetDefinition = targetDefinitions.get(customMarkId);
                if (targetDefinition == null) {
                    JSONObject copiedDefinition = deepClone(sourceDefinition);
                    targetCustomListMark.add(copiedDefinition);
                    targetDefinitions.put(customMarkId, copiedDefinition);
                } else if (!sameCustomMarkDefinition(sourceDefinition, targetDefinition)) {
                    // The cache gives each conflicting source id a single new id, however many
                    // nodes use it.
                    String remappedId = remappedIds.get(customMarkId);
                    if (remappedId == null) {
                        remappedId = "merge-custom-mark-" + UUID.randomUUID();
                        JSONObject copiedDefinition = deepClone(sourceDefinition);
                        copiedDefinition.put(KEY_CUSTOM_MARK_ID, remappedId);
                        targetCustomListMark.add(copiedDefinition);
                        targetDefinitions.put(remappedId, copiedDefinition);
                        remappedIds.put(customMarkId, remappedId);
                    }
                }
            }
        }
        JSONArray content = node.getJSONArray(KEY_CONTENT);
        if (content != null) {
            for (int index = 0; index < content.size(); index++) {
                collectAndMergeCustomMarks(
                        content.getJSONObject(index), sourceDefinitions, targetDefinitions,
                        targetCustomListMark, remappedIds);
            }
        }
    }

    /**
     * Compares clones with the id removed, so two definitions that differ only by id count as
     * equal, and the originals keep their ids. Equality compares the nested maps and lists field
     * by field.
     */
    private static boolean sameCustomMarkDefinition(JSONObject sourceDefinition, JSONObject targetDefinition) {
        JSONObject source = deepClone(sourceDefinition);
        JSONObject target = deepClone(targetDefinition);
        source.remove(KEY_CUSTOM_MARK_ID);
        target.remove(KEY_CUSTOM_MARK_ID);
        return source.equals(target);
    }

    /**
     * Only ids found in remappedIds change; all other mark ids stay as they are.
     */
    private static void rewriteCustomMarkReferences(JSONObject node, Map<String, String> remappedIds) {
        if (node == null) {
            return;
        }
        JSONObject attrs = node.getJSONObject(KEY_ATTRS);
        if (attrs != null) {
            String remappedId = remappedIds.get(attrs.getString(KEY_CUSTOM_MARK_ID));
            if (remappedId != null) {
                attrs.put(KEY_CUSTOM_MARK_ID, remappedId);
            }
        }
        JSONArray content = node.getJSONArray(KEY_CONTENT);
        if (content != null) {
            for (int index = 0; index < content.size(); index++) {
                rewriteCustomMarkReferences(content.getJSONObject(index), remappedIds);
            }
        }
    }

    private static JSONObject ensureAttrs(JSONObject node) {
        JSONObject attrs = node.getJSONObject(KEY_ATTRS);
        if (attrs == null) {
            attrs = new JSONObject();
            node.put(KEY_ATTRS, attrs);
        }
        return attrs;
    }

    /**
     * A round trip through JSON text gives a copy that shares no nested objects with the original.
     */
    private static JSONObject deepClone(JSONObject object) {
        return JSON.parseObject(object.toJSONString());
    }

    /**
     * Holds the result of remapping one source: its new section map, the alias to new id map, and
     * the new ids in source map order.
     */
    private static final class SourceSections {
        private final JSONObject sectionMap;
        private final Map<String, String> sectionIdMap;
        private final List<String> sectionIds;

        private SourceSections(JSONObject sectionMap,
                               Map<String, String> sectionIdMap,
                               List<String> sectionIds) {
            this.sectionMap = sectionMap;
            this.sectionIdMap = sectionIdMap;
            this.sectionIds = sectionIds;
        }
    }
}
