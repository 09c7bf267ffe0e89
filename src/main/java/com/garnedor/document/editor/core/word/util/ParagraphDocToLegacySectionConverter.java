/*
 * Rebuilds section nodes from a paragraph-layout document. The top-level content is walked in
 * order, and nodes collect into the current section until one holds a sectPr mark. The collected
 * nodes are then wrapped in a section node whose attrs come from doc.attrs.sectPrMap.
 * takeSectionEnd both finds and removes the marks; section builds each node and requires the named
 * section to be in the map. The parsed doc is changed and returned.
 */
package com.garnedor.document.editor.core.word.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Turns the paragraph layout of a document back into the legacy section layout (see
 * {@link LegacySectionToPageDocConverter} for both layouts).
 */
public final class ParagraphDocToLegacySectionConverter {

    private ParagraphDocToLegacySectionConverter() {
    }

    /**
     * True when the text is a doc in the paragraph layout: doc.attrs.sectPrMap holds at least one
     * section, and the content does not start with a section node.
     */
    public static boolean isParagraphSectionDocument(String detailContent) {
        return isParagraphSectionDocument(LegacySectionToPageDocConverter.parseDoc(detailContent));
    }

    private static boolean isParagraphSectionDocument(JSONObject doc) {
        // A doc already in the section layout is rejected even when it also holds a map.
        if (doc == null || LegacySectionToPageDocConverter.isLegacySectionDocument(doc)) {
            return false;
        }
        JSONObject attrs = doc.getJSONObject("attrs");
        JSONObject sectPrMap = attrs == null ? null : attrs.getJSONObject("sectPrMap");
        return sectPrMap != null && !sectPrMap.isEmpty();
    }

    /**
     * Every top-level node that holds a section end (attrs.sectPr on itself or inside it) closes
     * a section node with that section's attrs from the map; the nodes after the last end form the
     * section that doc.attrs.sectPr names. The sectPr marks, doc.attrs.sectPr and
     * doc.attrs.sectPrMap are removed.
     *
     * @throws IllegalArgumentException when the text is not in the paragraph layout, or names a
     *                                  section that the map does not hold
     */
    public static JSONObject convertParagraphDocToLegacySectionDoc(String detailContent) {
        JSONObject doc = LegacySectionToPageDocConverter.parseDoc(detailContent);
        if (!isParagraphSectionDocument(doc)) {
            throw new IllegalArgumentException("不是包含sectPrMap的段落式文档结构");
        }
        JSONObject docAttrs = doc.getJSONObject("attrs");
        JSONObject sectPrMap = docAttrs.getJSONObject("sectPrMap");
        // With no content there are no boundaries, and the result is just the final section,
        // empty.
        JSONArray content = doc.getJSONArray("content") == null ? new JSONArray() : doc.getJSONArray("content");

        JSONArray sections = new JSONArray();
        JSONArray current = new JSONArray();
        for (int i = 0; i < content.size(); i++) {
            JSONObject node = content.getJSONObject(i);
            current.add(node);
            // Called on every node, so marks are removed even from nodes that end no section. A
            // mark deep inside a top-level node ends the section after that whole node.
            String sectionEnd = takeSectionEnd(node);
            if (sectionEnd != null) {
                sections.add(section(sectPrMap, sectionEnd, current));
                current = new JSONArray();
            }
        }
        String finalSectionId = docAttrs.getString("sectPr");
        // Nodes left after the last mark need a final section id. An empty remainder without one
        // just ends the list; for example, two marks and nothing after them give two sections and
        // no error.
        if (finalSectionId == null || finalSectionId.trim().isEmpty()) {
            if (!current.isEmpty()) {
                throw new IllegalArgumentException("文档缺少最终节引用");
            }
        } else {
            // With a final id a section is always added, and it is empty when nothing follows the
            // last mark.
            sections.add(section(sectPrMap, finalSectionId, current));
        }

        docAttrs.remove("sectPrMap");
        docAttrs.remove("sectPr");
        doc.put("content", sections);
        return doc;
    }

    private static JSONObject section(JSONObject sectPrMap, String sectionId, JSONArray content) {
        JSONObject sectionAttrs = sectPrMap.getJSONObject(sectionId);
        if (sectionAttrs == null) {
            throw new IllegalArgumentException("节引用在sectPrMap中不存在：" + sectionId);
        }
        JSONObject attrs = new JSONObject(true);
        // The attrs are copied into a new object, so map entries stay unchanged. The id comes from
        // the reference, replacing any id stored in the entry.
        attrs.putAll(sectionAttrs);
        attrs.put("id", sectionId);
        JSONObject section = new JSONObject(true);
        section.put("type", "section");
        section.put("attrs", attrs);
        section.put("content", content);
        return section;
    }

    /**
     * Removes every sectPr mark in the node and below, and returns the last one in document order.
     */
    private static String takeSectionEnd(JSONObject node) {
        if (node == null) {
            return null;
        }
        String sectionEnd = null;
        JSONObject attrs = node.getJSONObject("attrs");
        if (attrs != null && attrs.containsKey("sectPr")) {
            String sectPr = attrs.getString("sectPr");
            attrs.remove("sectPr");
            // A null or blank mark is still removed but ends nothing.
            if (sectPr != null && !sectPr.trim().isEmpty()) {
                sectionEnd = sectPr;
            }
        }
        JSONArray content = node.getJSONArray("content");
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                Object child = content.get(i);
                String childEnd = child instanceof JSONObject ? takeSectionEnd((JSONObject) child) : null;
                // A child's mark overrides the node's own, and a later child overrides an earlier
                // one.
                if (childEnd != null) {
                    sectionEnd = childEnd;
                }
            }
        }
        return sectionEnd;
    }
}
