/*
 * Flattens a document whose top level is a list of section nodes into one content list. Each
 * section's attrs move into a map on the doc, and the place where each section ends is marked.
 * parseDoc and isLegacySectionDocument decide whether a text needs converting. toParagraphDoc does
 * the work: it calls closeSection as each following section starts, so the previous section's last
 * paragraph carries its id, and runs dropLayoutAttrs over the result. The reverse converter reuses
 * parseDoc and isLegacySectionDocument, so both directions agree on what counts as a doc.
 */
package com.garnedor.document.editor.core.word.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Turns the legacy section layout of a document into the paragraph layout.
 * <p>
 * Legacy layout: the doc's content is a list of "section" nodes; each section carries its page
 * settings in its attrs and its paragraphs, tables and so on in its content.
 * <p>
 * Paragraph layout: the doc's content holds the paragraphs, tables and so on directly. The page
 * settings of all sections sit in doc.attrs.sectPrMap, keyed by section id. A section ends at the
 * paragraph whose attrs.sectPr names it; the last section is named by doc.attrs.sectPr.
 */
public final class LegacySectionToPageDocConverter {

    private static final String TYPE_SECTION = "section";

    /**
     * Cached positions of the legacy page rendering. They do not hold in the paragraph layout, so
     * they are dropped unless kept on purpose.
     */
    static final List<String> LEGACY_LAYOUT_ATTRS = Arrays.asList(
            "y", "height", "renderInfo", "pageBreakPos", "marginTopToCalcY", "marginBottomToCalcY",
            "renderMarginTop", "renderMarginBottom", "reRender");

    private LegacySectionToPageDocConverter() {
    }

    /**
     * True when the text is a doc whose content starts with a section node. Text that is no JSON
     * object is not a legacy document.
     */
    public static boolean isLegacySectionDocument(String detailContent) {
        return isLegacySectionDocument(parseDoc(detailContent));
    }

    static boolean isLegacySectionDocument(JSONObject doc) {
        if (doc == null) {
            return false;
        }
        JSONArray content = doc.getJSONArray("content");
        // Only the first top-level node is checked, so a section that follows a leading paragraph
        // does not make the document legacy.
        return content != null && !content.isEmpty() && content.get(0) instanceof JSONObject
                && TYPE_SECTION.equals(content.getJSONObject(0).getString("type"));
    }

    /**
     * @return the paragraph layout of a legacy document, or the text unchanged otherwise
     */
    public static String convertLegacySectionDocIfNeeded(String detailContent, boolean keepLayoutAttrs) {
        // Blank text, broken JSON and JSON other than a doc object all parse to null and come back
        // unchanged.
        JSONObject doc = parseDoc(detailContent);
        if (!isLegacySectionDocument(doc)) {
            return detailContent;
        }
        return toParagraphDoc(doc, keepLayoutAttrs).toJSONString();
    }

    /**
     * Each section's attrs go into doc.attrs.sectPrMap under the section's id (a new id when it has
     * none), numbered by sectionOrder. Its content follows the content of the section before; the
     * last paragraph of every section but the last is marked with attrs.sectPr (an empty paragraph
     * is added when the section does not end in one). Top-level nodes outside sections stay where
     * they are.
     *
     * @param keepLayoutAttrs false drops the legacy page-rendering attrs from every node
     * @throws IllegalArgumentException when the text is no legacy section document
     */
    public static ConversionResult convertLegacySectionDocToParagraphDoc(String detailContent, boolean keepLayoutAttrs) {
        JSONObject legacyDoc = parseDoc(detailContent);
        if (!isLegacySectionDocument(legacyDoc)) {
            throw new IllegalArgumentException("不是旧版节式文档结构");
        }
        return new ConversionResult(toParagraphDoc(legacyDoc, keepLayoutAttrs));
    }

    private static JSONObject toParagraphDoc(JSONObject legacyDoc, boolean keepLayoutAttrs) {
        JSONArray legacyContent = legacyDoc.getJSONArray("content");

        // The doc's own attrs object, and an existing sectPrMap in it, are reused and extended, so
        // the parsed legacy doc is changed as well.
        JSONObject docAttrs = legacyDoc.getJSONObject("attrs") == null ? new JSONObject() : legacyDoc.getJSONObject("attrs");
        JSONObject sectPrMap = docAttrs.getJSONObject("sectPrMap") == null ? new JSONObject() : docAttrs.getJSONObject("sectPrMap");
        JSONArray content = new JSONArray();
        String lastSectionId = null;
        int sectionCount = 0;
        for (int i = 0; i < legacyContent.size(); i++) {
            JSONObject node = legacyContent.getJSONObject(i);
            // Top-level nodes that are not sections are copied across in their place and do not
            // close a section.
            if (node == null || !TYPE_SECTION.equals(node.getString("type"))) {
                content.add(node);
                continue;
            }
            // A section is closed only when the next one starts, so the last section is never
            // marked here; doc.attrs.sectPr names it instead.
            if (lastSectionId != null) {
                closeSection(content, lastSectionId);
            }
            JSONObject sectionAttrs = node.getJSONObject("attrs") == null ? new JSONObject() : node.getJSONObject("attrs");
            String sectionId = sectionAttrs.getString("id");
            // A missing, blank or already used id is replaced. Example: two sections both with id
            // s1 keep s1 for the first, and the second gets section- followed by a new node id.
            if (sectionId == null || sectionId.trim().isEmpty() || sectPrMap.containsKey(sectionId)) {
                sectionId = "section-" + WordHelper.getUUID();
            }
            sectionAttrs.put("id", sectionId);
            // sectionOrder counts from 1 in document order.
            sectionAttrs.put("sectionOrder", ++sectionCount);
            // The section's own attrs object is stored, with its final id and order.
            sectPrMap.put(sectionId, sectionAttrs);
            JSONArray sectionContent = node.getJSONArray("content");
            if (sectionContent != null) {
                // Section children are appended as they are, so the new content shares these node
                // objects.
                content.addAll(sectionContent);
            }
            lastSectionId = sectionId;
        }
        // Stripping runs at every depth of the final content, including top-level nodes that were
        // outside sections.
        if (!keepLayoutAttrs) {
            for (int i = 0; i < content.size(); i++) {
                dropLayoutAttrs(content.getJSONObject(i));
            }
        }

        docAttrs.put("sectPrMap", sectPrMap);
        // Never null here, since a legacy doc starts with a section.
        docAttrs.put("sectPr", lastSectionId);
        JSONObject doc = new JSONObject(true);
        // The new ordered doc keeps every other top-level field of the legacy doc; only attrs and
        // content are replaced.
        doc.putAll(legacyDoc);
        doc.put("attrs", docAttrs);
        doc.put("content", content);
        return doc;
    }

    /**
     * Marks the end of a section on the last paragraph (inside a trailing catalog too), or on a new
     * empty paragraph.
     */
    private static void closeSection(JSONArray content, String sectionId) {
        // Only the last node added so far is examined. A table or any other node that is neither a
        // paragraph nor a catalog leads to a new paragraph.
        JSONObject boundary = content.isEmpty() ? null : lastParagraph(content.getJSONObject(content.size() - 1));
        if (boundary != null && boundary.getJSONObject("attrs") != null
                && boundary.getJSONObject("attrs").getString("sectPr") != null) {
            // A paragraph that already ends an earlier section, as happens after an empty section,
            // is not reused, so each section end has its own paragraph.
            boundary = null;
        }
        if (boundary == null) {
            boundary = new JSONObject(true);
            boundary.put("type", "paragraph");
            JSONObject attrs = new JSONObject(true);
            attrs.put("id", WordHelper.getUUID());
            boundary.put("attrs", attrs);
            boundary.put("content", new JSONArray());
            content.add(boundary);
        }
        // A paragraph found without attrs gets an ordered one before the mark is set.
        if (boundary.getJSONObject("attrs") == null) {
            boundary.put("attrs", new JSONObject(true));
        }
        boundary.getJSONObject("attrs").put("sectPr", sectionId);
    }

    private static JSONObject lastParagraph(JSONObject node) {
        if (node == null) {
            return null;
        }
        if ("paragraph".equals(node.getString("type"))) {
            return node;
        }
        JSONArray content = node.getJSONArray("content");
        // Descends only through catalog nodes, and only into their last child.
        if (!"catalog".equals(node.getString("type")) || content == null || content.isEmpty()) {
            return null;
        }
        return lastParagraph(content.getJSONObject(content.size() - 1));
    }

    private static void dropLayoutAttrs(JSONObject node) {
        if (node == null) {
            return;
        }
        JSONObject attrs = node.getJSONObject("attrs");
        if (attrs != null) {
            for (String layoutAttr : LEGACY_LAYOUT_ATTRS) {
                attrs.remove(layoutAttr);
            }
        }
        JSONArray content = node.getJSONArray("content");
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                Object child = content.get(i);
                if (child instanceof JSONObject) {
                    dropLayoutAttrs((JSONObject) child);
                }
            }
        }
    }

    static JSONObject parseDoc(String detailContent) {
        if (detailContent == null || detailContent.trim().isEmpty()) {
            return null;
        }
        // Any parse failure, or JSON that is not an object of type doc, yields null, so callers
        // never see a parse exception.
        try {
            Object parsed = JSON.parse(detailContent);
            return parsed instanceof JSONObject && "doc".equals(((JSONObject) parsed).getString("type"))
                    ? (JSONObject) parsed : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The converted document.
     */
    public static final class ConversionResult {
        private final JSONObject doc;

        ConversionResult(JSONObject doc) {
            this.doc = doc;
        }

        public JSONObject getDoc() {
            return doc;
        }
    }
}
