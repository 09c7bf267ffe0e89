/*
 * Rebuilds a doc whose direct children are page nodes into one list of logical nodes, and can then
 * lay saved per-node attributes and a section property map onto the result. Merging first groups
 * the children of the pages into large pages. A group closes at each pageBreak and wherever
 * adjacent pages differ in their sectPr attribute. Inside a group, a node flagged extend is
 * stitched onto the previous node with the same stable id, recursing into text blocks, inline
 * containers, generic containers, repeat areas and tables, where cell row spans are rebuilt. Each
 * logical node is then normalized: pagination flags are cleared, id is taken back from originId
 * and adjacent text runs are joined. The input JSON is not modified, though unchanged subtrees may
 * be shared, and structural failures raise ConversionException with a code, a page index and the
 * node's type and ids.
 */
package com.garnedor.document.word.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * <p>
 * 自动分页文档 JSON 转换器。
 * </p>
 */
public final class PageDocumentJsonConverter {

    /**
     * 分页模型版本。
     */
    public static final String VERSION = "3";

    /**
     * The private constructor blocks instantiation, so every member is reached through the static
     * methods.
     */
    private PageDocumentJsonConverter() {
    }

    /**
     * 将其表层节点均为 {@code page} 的智能分页 doc 合并为大页模型。
     *
     * @param pageDocumentJson 表层节点均为 {@code page} 的 doc JSON 字符串。
     * @return 大页模型 doc。
     */
    public static com.alibaba.fastjson.JSONObject mergePageDoc(String pageDocumentJson) {
        // Blank or unparsable input becomes an IllegalArgumentException naming pageFile before any
        // page checks run.
        return mergePageDoc(parseObject(pageDocumentJson, "pageFile"));
    }

    /**
     * 将小页 doc 合并为大页 doc。
     *
     * @param pageDoc doc JSON。
     * @return 合并后的 doc JSON。
     */
    @SuppressWarnings("unchecked")
    public static com.alibaba.fastjson.JSONObject mergePageDoc(com.alibaba.fastjson.JSONObject pageDoc) {
        // Rejects anything but a doc whose content is a non-empty array of page objects, so the
        // loops below can read each page as an object.
        assertPageDoc(pageDoc);
        com.alibaba.fastjson.JSONArray pages = content(pageDoc);
        // Each inner list is one large page: the page children in document order, each tagged with
        // the index of the page it came from so errors can point at that page.
        List<List<PageItem>> largePages = collectLargePages(pages);
        com.alibaba.fastjson.JSONArray output = new com.alibaba.fastjson.JSONArray();
        for (List<PageItem> largePage : largePages) {
            // logical is rebuilt for each large page, so a continuation is never merged across a
            // pageBreak or a section change; a fragment whose predecessor is in an earlier group
            // starts a node of its own.
            com.alibaba.fastjson.JSONArray logical = new com.alibaba.fastjson.JSONArray();
            for (PageItem item : largePage) {
                appendOrMerge(logical, item.node, item.pageIndex);
            }
            // Normalization runs only after the whole group is merged, so the extend and originId
            // flags are still readable while stitching and are cleared only at the end.
            for (Object value : logical) {
                output.add(normalizePagination((com.alibaba.fastjson.JSONObject) value));
            }
        }
        // Every top-level key of the doc except content, including its attrs, is deep-copied onto
        // the result; the merged nodes then take the place of the page list.
        com.alibaba.fastjson.JSONObject result = cloneObjectWithoutContent(pageDoc);
        result.put("content", output);
        return result;
    }

    /**
     * 合并自动分页文档，然后把原始属性表和 sectPrMap 回写到大页 doc。
     *
     * @param pageDocumentJson 表层节点均为 {@code page} 的 doc JSON 字符串。
     * @param attrsMapJson attrsMapFile 的 JSON 字符串。
     * @param sectPrMapJson sectPrMapFile 的 JSON 字符串。
     * @return 合并并回写后的 doc JSON。
     */
    public static com.alibaba.fastjson.JSONObject mergeAndRestorePageDoc(
            String pageDocumentJson,
            String attrsMapJson,
            String sectPrMapJson) {
        // Attributes are restored after merging, when normalizePagination has already written
        // originId back into id, so map keys are matched against the final ids.
        com.alibaba.fastjson.JSONObject merged = mergePageDoc(pageDocumentJson);
        com.alibaba.fastjson.JSONObject restored = restorePageDocJsonAttrs(merged, attrsMapJson);
        // The sectPr map is attached last, so a sectPrMap key brought onto the doc node by the
        // attrs map is replaced by the parsed sectPrMapFile.
        return attachSectPrMap(restored, sectPrMapJson);
    }

    /**
     * 按节点 id 将原始属性表覆盖到大页 doc 节点。
     *
     * @param mergedDoc 已合并的大页 doc。
     * @param attrsMapJson attrsMapFile 的 JSON 字符串。
     * @return 属性回写后的大页 doc。
     */
    public static com.alibaba.fastjson.JSONObject restorePageDocJsonAttrs(com.alibaba.fastjson.JSONObject mergedDoc,
                                                                          String attrsMapJson) {
        if (mergedDoc == null) {
            throw new IllegalArgumentException("mergedDoc must not be null");
        }
        com.alibaba.fastjson.JSONObject attrsMap = parseObject(attrsMapJson, "attrsMapFile");
        // The whole tree is rebuilt, including header and footer nodes stored inside attrs, with
        // the mapped entries laid over each node's own attrs.
        return restoreNodeAttrs(mergedDoc, attrsMap);
    }

    /**
     * 将 sectPrMapFile 原样挂载到已回写 attrsMapFile 的大页 doc。
     *
     * @param restoredDoc 已回写 attrsMapFile 的 doc，根节点必须是 doc。
     * @param sectPrMapJson sectPrMapFile 的 JSON 字符串。
     * @return 仅在 doc.attrs.sectPrMap 上更新的新 doc。
     */
    public static com.alibaba.fastjson.JSONObject attachSectPrMap(com.alibaba.fastjson.JSONObject restoredDoc,
                                                                  String sectPrMapJson) {
        // A null node or one not typed doc raises IllegalArgumentException here, not
        // ConversionException.
        if (restoredDoc == null || !"doc".equals(restoredDoc.getString("type"))) {
            throw new IllegalArgumentException("restoredDoc must be a doc node");
        }
        // The shell shares the top-level values other than attrs and content; those two are
        // supplied below.
        com.alibaba.fastjson.JSONObject result = cloneNodeShell(restoredDoc);
        com.alibaba.fastjson.JSONObject docAttrs = attrs(restoredDoc);
        // attrs returns a deep copy, so adding sectPrMap leaves restoredDoc untouched; an existing
        // sectPrMap key is replaced.
        docAttrs.put("sectPrMap", parseObject(sectPrMapJson, "sectPrMapFile"));
        result.put("attrs", docAttrs);
        // Content is carried over only when it is an array, and it is reattached without being
        // cloned.
        if (restoredDoc.get("content") instanceof com.alibaba.fastjson.JSONArray) {
            result.put("content", restoredDoc.getJSONArray("content"));
        }
        return result;
    }

    /**
     * Rebuilds a node with attrsMap entries laid over its own attrs, then does the same for each
     * child in content and for the header and footer variants held in attrs. Keys from the map win
     * over existing keys, keys only on the node are kept, and a node that had no attrs object
     * gains one only if something was mapped onto it. Children are cast to JSON objects, so
     * content is expected to hold nodes only.
     */
    @SuppressWarnings("unchecked")
    private static com.alibaba.fastjson.JSONObject restoreNodeAttrs(
            com.alibaba.fastjson.JSONObject node,
            com.alibaba.fastjson.JSONObject attrsMap) {
        com.alibaba.fastjson.JSONObject result = cloneNodeShell(node);
        com.alibaba.fastjson.JSONObject restoredAttrs = attrs(node);
        com.alibaba.fastjson.JSONObject mappedAttrs = resolveMappedAttrs(node, attrsMap);
        if (mappedAttrs != null) {
            // The mapped entry is deep-copied, so nodes that resolve to the same entry do not
            // share one attrs object.
            restoredAttrs.putAll(cloneObject(mappedAttrs));
        }
        if (node.get("content") instanceof com.alibaba.fastjson.JSONArray) {
            com.alibaba.fastjson.JSONArray restoredContent = new com.alibaba.fastjson.JSONArray();
            for (Object child : node.getJSONArray("content")) {
                restoredContent.add(restoreNodeAttrs((com.alibaba.fastjson.JSONObject) child, attrsMap));
            }
            result.put("content", restoredContent);
        }
        // This runs after the map is applied, so a headerContent or footerContent brought in by
        // the map is itself restored.
        restoreHeaderFooterContent(restoredAttrs, "headerContent", attrsMap);
        restoreHeaderFooterContent(restoredAttrs, "footerContent", attrsMap);
        // Keeps the node's shape: a node without attrs stays without them unless a mapped entry
        // added keys.
        if (node.get("attrs") instanceof com.alibaba.fastjson.JSONObject || !restoredAttrs.isEmpty()) {
            result.put("attrs", restoredAttrs);
        }
        return result;
    }

    /**
     * Picks the attrsMap entry for a node. The stable id is originId when present, otherwise id. A
     * physical id that differs from the stable id wins when the map holds it; otherwise the stable
     * id is looked up. For id b with originId a, an entry under b is used if present, else the
     * entry under a; a node with neither id gets null.
     */
    private static com.alibaba.fastjson.JSONObject resolveMappedAttrs(
            com.alibaba.fastjson.JSONObject node,
            com.alibaba.fastjson.JSONObject attrsMap) {
        com.alibaba.fastjson.JSONObject nodeAttrs = attrsReadOnly(node);
        String physicalId = nodeAttrs.getString("id");
        String originId = nodeAttrs.getString("originId");
        String stableId = originId == null ? physicalId : originId;
        if (physicalId != null && !physicalId.equals(stableId) && attrsMap.containsKey(physicalId)) {
            return attrsMap.getJSONObject(physicalId);
        }
        return stableId == null ? null : attrsMap.getJSONObject(stableId);
    }

    /**
     * Restores the common, first, odd and even variants of a headerContent or footerContent object
     * held in attrs, and stores a copied container back. Variants that are not objects or have no
     * type are kept as copied; a missing or non-object container is left alone. attrs is written
     * to, so the caller passes its own copy.
     */
    @SuppressWarnings("unchecked")
    private static void restoreHeaderFooterContent(
            com.alibaba.fastjson.JSONObject attrs,
            String contentKey,
            com.alibaba.fastjson.JSONObject attrsMap) {
        Object value = attrs.get(contentKey);
        if (!(value instanceof com.alibaba.fastjson.JSONObject)) {
            return;
        }
        com.alibaba.fastjson.JSONObject container = cloneObject((com.alibaba.fastjson.JSONObject) value);
        for (String variant : new String[]{"common", "first", "odd", "even"}) {
            Object child = container.get(variant);
            if (child instanceof com.alibaba.fastjson.JSONObject
                    && ((com.alibaba.fastjson.JSONObject) child).getString("type") != null) {
                container.put(variant, restoreNodeAttrs((com.alibaba.fastjson.JSONObject) child, attrsMap));
            }
        }
        attrs.put(contentKey, container);
    }

    /**
     * Checks the input shape before merging; each failure uses the code INVALID_PAGE_DOC with page
     * index -1.
     */
    private static void assertPageDoc(com.alibaba.fastjson.JSONObject doc) {
        if (doc == null || !"doc".equals(doc.getString("type"))) {
            throw error("INVALID_PAGE_DOC", null, -1, "Expected a doc whose direct children are page nodes.");
        }
        com.alibaba.fastjson.JSONArray pages = content(doc);
        if (pages.isEmpty()) {
            throw error("INVALID_PAGE_DOC", null, -1, "Expected a doc whose direct children are page nodes.");
        }
        for (Object value : pages) {
            // Entries that are not objects become null, so they fail the page check and the
            // exception carries no node details.
            com.alibaba.fastjson.JSONObject node = value instanceof com.alibaba.fastjson.JSONObject ? (com.alibaba.fastjson.JSONObject) value : null;
            if (node == null || !"page".equals(node.getString("type"))) {
                throw error("INVALID_PAGE_DOC", node, -1, "Expected a doc whose direct children are page nodes.");
            }
        }
    }

    /**
     * Splits the page sequence into large pages. A pageBreak node ends the current group and stays
     * as its last item; a group also ends after the last page and wherever a page's sectPr
     * attribute differs from the next page's, compared with Objects.equals so two absent values
     * count as equal. For pages [A, pageBreak, B] and [C] with equal sectPr the result is [[A,
     * pageBreak], [B, C]].
     */
    private static List<List<PageItem>> collectLargePages(com.alibaba.fastjson.JSONArray pages) {
        List<List<PageItem>> result = new ArrayList<List<PageItem>>();
        List<PageItem> current = new ArrayList<PageItem>();
        boolean open = false;
        for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
            com.alibaba.fastjson.JSONObject page = pages.getJSONObject(pageIndex);
            // Entering a page marks the group open even when the page is empty, so an empty page
            // at a section boundary yields an empty group, which mergePageDoc turns into no
            // output.
            open = true;
            com.alibaba.fastjson.JSONArray pageContent = content(page);
            for (Object value : pageContent) {
                // Page children are expected to be JSON objects; the cast fails otherwise.
                com.alibaba.fastjson.JSONObject node = (com.alibaba.fastjson.JSONObject) value;
                current.add(new PageItem(node, pageIndex));
                open = true;
                if ("pageBreak".equals(node.getString("type"))) {
                    result.add(current);
                    current = new ArrayList<PageItem>();
                    open = false;
                }
            }
            com.alibaba.fastjson.JSONObject next = pageIndex + 1 < pages.size() ? pages.getJSONObject(pageIndex + 1) : null;
            // When the last node of the page was a pageBreak the group is already closed, so no
            // empty group is added at this boundary.
            if (next == null || !Objects.equals(attr(page, "sectPr"), attr(next, "sectPr"))) {
                if (open) {
                    result.add(current);
                }
                current = new ArrayList<PageItem>();
                open = false;
            }
        }
        return result;
    }

    /**
     * Adds one top-level node of a large page to output. Nodes without extend true are appended as
     * they are. A fragment that pairs with output's last node by type and stable id is merged into
     * it. Otherwise it starts a new logical node, and the nearest earlier node with the same
     * stable id, if any, has its render margins, subPart and isLogicalEnd reset.
     */
    private static void appendOrMerge(com.alibaba.fastjson.JSONArray output, com.alibaba.fastjson.JSONObject node, int pageIndex) {
        if (!Boolean.TRUE.equals(attr(node, "extend"))) {
            output.add(node);
            return;
        }
        // Only the last node is tried, so in [P with id a, Q, P2 with originId a and extend true]
        // P2 is not merged: P is reset and P2 is appended after Q.
        com.alibaba.fastjson.JSONObject left = output.isEmpty() ? null : output.getJSONObject(output.size() - 1);
        if (left != null && isContinuationPair(left, node)) {
            output.set(output.size() - 1, mergeSplitNode(left, node, pageIndex));
            return;
        }
        String stableId = stableId(node);
        if (stableId != null) {
            repairDetachedOrigin(output, stableId);
        }
        output.add(resetSplitDerived(node));
    }

    /**
     * Merges two fragments of one logical node. Order matters: tables are tried first, then text
     * blocks, then leaf types are rejected, so only the remaining non-leaf types reach
     * mergeContainer. Both nodes share one type here because assertContinuationPair checked it.
     */
    private static com.alibaba.fastjson.JSONObject mergeSplitNode(com.alibaba.fastjson.JSONObject left,
                                                                  com.alibaba.fastjson.JSONObject right,
                                                                  int pageIndex) {
        assertContinuationPair(left, right, pageIndex);
        if ("table".equals(left.getString("type"))) {
            com.alibaba.fastjson.JSONObject table = stitchTablePair(left, right, pageIndex);
            // At this level a table that cannot be stitched, because a continuation cell found no
            // partner or could not be fully merged, is fatal.
            if (table == null) {
                throw error("TABLE_STITCH_FAILED", right, pageIndex, "Unable to stitch table continuation.");
            }
            return table;
        }
        if (TEXT_BLOCK_TYPES.contains(left.getString("type"))) {
            return mergeTextBlock(left, right, pageIndex);
        }
        if (LEAF_TYPES.contains(left.getString("type")) || LEAF_TYPES.contains(right.getString("type"))) {
            throw error("UNSUPPORTED_CONTINUATION", right, pageIndex, "Leaf nodes cannot be merged as pagination continuations.");
        }
        return mergeContainer(left, right, pageIndex);
    }

    /**
     * Joins two fragments of one paragraph-like block: content is concatenated with a split inline
     * container at the seam fused back together, and the attrs are left's with right's sectPr and
     * the split render hints cleared.
     */
    private static com.alibaba.fastjson.JSONObject mergeTextBlock(com.alibaba.fastjson.JSONObject left,
                                                                  com.alibaba.fastjson.JSONObject right,
                                                                  int pageIndex) {
        com.alibaba.fastjson.JSONArray merged = mergeTextBlockContent(left, right, pageIndex);
        return replaceNode(left, mergeNodeAttrs(left, right), merged);
    }

    /**
     * Returns left's children followed by right's. When right's first child is flagged extend and
     * pairs with left's last child, those two are fused into one inline node. A flagged first
     * child without a partner is appended with its flag intact, which normalizePagination clears
     * later. Left [t1, F with id f] and right [F2 with originId f and extend true, t2] give [t1, F
     * and F2 fused, t2].
     */
    private static com.alibaba.fastjson.JSONArray mergeTextBlockContent(com.alibaba.fastjson.JSONObject left,
                                                                        com.alibaba.fastjson.JSONObject right,
                                                                        int pageIndex) {
        // Fragments of different types raise INVALID_CONTINUATION.
        if (!Objects.equals(left.getString("type"), right.getString("type"))) {
            throw error("INVALID_CONTINUATION", right, pageIndex, "Textblock continuation requires textblocks of the same type.");
        }
        com.alibaba.fastjson.JSONArray leftContent = content(left);
        com.alibaba.fastjson.JSONArray rightContent = content(right);
        com.alibaba.fastjson.JSONObject rightBoundary = rightContent.isEmpty() ? null : rightContent.getJSONObject(0);
        // A null rightBoundary reads as not flagged, so empty right content just concatenates.
        if (!Boolean.TRUE.equals(attr(rightBoundary, "extend"))) {
            return append(leftContent, rightContent);
        }
        com.alibaba.fastjson.JSONObject leftBoundary = leftContent.isEmpty() ? null : leftContent.getJSONObject(leftContent.size() - 1);
        if (leftBoundary != null && isContinuationPair(leftBoundary, rightBoundary)) {
            com.alibaba.fastjson.JSONArray result = new com.alibaba.fastjson.JSONArray();
            for (int i = 0; i < leftContent.size() - 1; i++) {
                result.add(leftContent.get(i));
            }
            result.add(mergeInlineContinuation(leftBoundary, rightBoundary, pageIndex));
            for (int i = 1; i < rightContent.size(); i++) {
                result.add(rightContent.get(i));
            }
            return result;
        }
        return append(leftContent, rightContent);
    }

    /**
     * Only databind, formula and contentReference nodes may be fused; a matching pair of any other
     * inline type, text included, raises UNSUPPORTED_CONTINUATION. The fused node keeps left's
     * attrs and lists left's content followed by right's.
     */
    private static com.alibaba.fastjson.JSONObject mergeInlineContinuation(com.alibaba.fastjson.JSONObject left,
                                                                           com.alibaba.fastjson.JSONObject right,
                                                                           int pageIndex) {
        if (!isContinuationPair(left, right)) {
            throw error("INVALID_CONTINUATION", right, pageIndex, "Inline continuation does not match the previous inline node.");
        }
        if (!INLINE_CONTAINER_TYPES.contains(left.getString("type"))) {
            throw error("UNSUPPORTED_CONTINUATION", right, pageIndex, "Inline continuation must be a non-atom inline content container.");
        }
        return replaceNode(left, attrs(left), append(content(left), content(right)));
    }

    /**
     * Merges two fragments of a node that is neither a table, a text block nor a leaf by
     * concatenating their children. If right's first child is flagged extend and pairs with left's
     * last child, the two are merged through mergeSplitNode, so nested splits of any depth are
     * rejoined. A flagged first child without a partner is appended with its split attrs reset,
     * after the earlier sibling with its stable id has had the same reset.
     */
    private static com.alibaba.fastjson.JSONObject mergeContainer(com.alibaba.fastjson.JSONObject left,
                                                                  com.alibaba.fastjson.JSONObject right,
                                                                  int pageIndex) {
        com.alibaba.fastjson.JSONArray leftChildren = copyArray(content(left));
        com.alibaba.fastjson.JSONArray rightChildren = copyArray(content(right));
        // children is an independent copy, so the set calls below do not touch leftChildren.
        com.alibaba.fastjson.JSONArray children = copyArray(leftChildren);
        com.alibaba.fastjson.JSONObject boundary = rightChildren.isEmpty() ? null : rightChildren.getJSONObject(0);
        if (Boolean.TRUE.equals(attr(boundary, "extend"))) {
            com.alibaba.fastjson.JSONObject leftBoundary = leftChildren.isEmpty()
                    ? null
                    : leftChildren.getJSONObject(leftChildren.size() - 1);
            if (leftBoundary != null && isContinuationPair(leftBoundary, boundary)) {
                children.set(children.size() - 1, mergeSplitNode(leftBoundary, boundary, pageIndex));
                for (int i = 1; i < rightChildren.size(); i++) {
                    children.add(rightChildren.get(i));
                }
                return replaceNode(left, mergeNodeAttrs(left, right), children);
            }
            String stable = stableId(boundary);
            if (stable != null) {
                repairDetachedOrigin(children, stable);
            }
            rightChildren.set(0, resetSplitDerived(boundary));
        }
        return replaceNode(left, mergeNodeAttrs(left, right), append(children, rightChildren));
    }

    /**
     * Rejoins two fragments of a repeatarea reached from mergeSplitCell. Returns null for any
     * other type, or when a nested table or repeatarea at the seam cannot be stitched, which lets
     * the caller keep the cell unmerged. placeholderParagraph children are ignored on both sides,
     * and the result keeps left's extend value.
     */
    private static com.alibaba.fastjson.JSONObject stitchContainerPair(com.alibaba.fastjson.JSONObject left,
                                                                       com.alibaba.fastjson.JSONObject right,
                                                                       int pageIndex) {
        if (!SPLIT_CONTAINER_TYPES.contains(left.getString("type"))) {
            return null;
        }
        com.alibaba.fastjson.JSONArray leftChildren = withoutPlaceholders(left);
        com.alibaba.fastjson.JSONArray rightChildren = withoutPlaceholders(right);
        // The right side held only placeholders: left's real children stay, or a single
        // placeholder if it has none, and extend is set to false.
        if (rightChildren.isEmpty()) {
            return replaceNode(left, withAttr(attrs(left), "extend", false),
                    leftChildren.isEmpty() ? singletonPlaceholder() : leftChildren);
        }
        // The left side held only placeholders: right's children take its place with the first
        // one's extend cleared, and the node is no longer ghost or extend.
        if (leftChildren.isEmpty()) {
            com.alibaba.fastjson.JSONArray normalized = copyArray(rightChildren);
            clearFirstExtend(normalized);
            return replaceNode(left, withAttrs(attrs(left), "ghost", false, "extend", false), normalized);
        }
        com.alibaba.fastjson.JSONObject last = leftChildren.getJSONObject(leftChildren.size() - 1);
        com.alibaba.fastjson.JSONObject first = rightChildren.getJSONObject(0);
        com.alibaba.fastjson.JSONArray merged = copyArray(leftChildren);
        // Fusion needs the first right child flagged and paired with the last left child by type
        // and stable id; otherwise all right children are simply appended.
        if (Boolean.TRUE.equals(attr(first, "extend")) && isContinuationPair(last, first)) {
            com.alibaba.fastjson.JSONObject stitched;
            if ("table".equals(last.getString("type"))) {
                stitched = stitchTablePair(last, first, pageIndex);
                if (stitched == null) {
                    return null;
                }
            } else if (SPLIT_CONTAINER_TYPES.contains(last.getString("type"))) {
                stitched = stitchContainerPair(last, first, pageIndex);
                if (stitched == null) {
                    return null;
                }
            } else {
                // For other block types the fused block keeps last's extend, drops originId when
                // last's own id already equals its stable id, and counts as a logical end unless
                // first has isLogicalEnd false.
                String stable = stableId(last);
                boolean physicalOrigin = Objects.equals(stringAttr(last, "id"), stable);
                stitched = replaceNode(last, withAttrs(attrs(last),
                                "extend", attr(last, "extend"),
                                "originId", physicalOrigin ? null : stable,
                                "isLogicalEnd", !Boolean.FALSE.equals(attr(first, "isLogicalEnd"))),
                        mergeTextBlockContent(last, first, pageIndex));
            }
            merged.set(merged.size() - 1, stitched);
            for (int i = 1; i < rightChildren.size(); i++) {
                merged.add(rightChildren.get(i));
            }
        } else {
            for (Object value : rightChildren) {
                merged.add(value);
            }
        }
        return replaceNode(left, withAttr(attrs(left), "extend", attr(left, "extend")), merged);
    }

    /**
     * Rejoins two fragments of one table. Leading ghost rows of the right fragment are dropped. In
     * the first remaining right row, each cell flagged extend with an originId is folded into the
     * left cell with that stable id, and that left cell's rowspan grows to cover it; other cells
     * stay in the row. Returns null when any continuation cell finds no partner or cannot be fully
     * merged; otherwise the rows are joined and the grid is checked.
     */
    private static com.alibaba.fastjson.JSONObject stitchTablePair(com.alibaba.fastjson.JSONObject left,
                                                                   com.alibaba.fastjson.JSONObject right,
                                                                   int pageIndex) {
        com.alibaba.fastjson.JSONArray rightRows = copyArray(content(right));
        while (!rightRows.isEmpty() && Boolean.TRUE.equals(attr(rightRows.getJSONObject(0), "ghost"))) {
            rightRows.remove(0);
        }
        com.alibaba.fastjson.JSONArray leftRows = copyArray(content(left));
        // Maps each cell stable id to the highest-index left row holding it: rows are scanned
        // bottom-up and the first hit is kept, so a cell id present in rows 1 and 3 maps to 3.
        Map<String, Integer> leftCellRowIndex = new HashMap<String, Integer>();
        for (int rowIndex = leftRows.size() - 1; rowIndex >= 0; rowIndex--) {
            for (Object value : content(leftRows.getJSONObject(rowIndex))) {
                String cellId = stableId((com.alibaba.fastjson.JSONObject) value);
                if (cellId != null && !leftCellRowIndex.containsKey(cellId)) {
                    leftCellRowIndex.put(cellId, rowIndex);
                }
            }
        }
        boolean canStitch = true;
        if (!rightRows.isEmpty()) {
            com.alibaba.fastjson.JSONObject firstRightRow = rightRows.getJSONObject(0);
            com.alibaba.fastjson.JSONArray cleanCells = new com.alibaba.fastjson.JSONArray();
            for (Object value : content(firstRightRow)) {
                com.alibaba.fastjson.JSONObject rightCell = (com.alibaba.fastjson.JSONObject) value;
                com.alibaba.fastjson.JSONObject rightCellAttrs = attrsReadOnly(rightCell);
                // Cells without the flag or without an originId are ordinary cells of the row and
                // are kept.
                if (!Boolean.TRUE.equals(rightCellAttrs.get("extend")) || rightCellAttrs.getString("originId") == null) {
                    cleanCells.add(rightCell);
                    continue;
                }
                String targetId = rightCellAttrs.getString("originId");
                // extraSpan counts the rows the continuation adds. With a left rowspan of 2 and a
                // right rowspan of 1, a flagged right row gives 2 + 1 - 1 = 2, while an unflagged
                // one adds one more row and gives 2 + 2 - 1 = 3.
                int extraSpan = number(rightCellAttrs.get("rowspan"), 1);
                if (!Boolean.TRUE.equals(attr(firstRightRow, "extend"))) {
                    extraSpan += 1;
                }
                boolean found = false;
                Integer rowIndex = leftCellRowIndex.get(targetId);
                if (rowIndex != null) {
                    com.alibaba.fastjson.JSONObject leftRow = leftRows.getJSONObject(rowIndex);
                    com.alibaba.fastjson.JSONArray healed = new com.alibaba.fastjson.JSONArray();
                    for (Object leftCellValue : content(leftRow)) {
                        com.alibaba.fastjson.JSONObject leftCell = (com.alibaba.fastjson.JSONObject) leftCellValue;
                        // Every cell in the row with the target stable id is merged; other cells
                        // are copied as they are.
                        if (!Objects.equals(stableId(leftCell), targetId)) {
                            healed.add(leftCell);
                            continue;
                        }
                        SplitCellResult result = mergeSplitCell(leftCell, rightCell, pageIndex);
                        int leftSpan = number(attr(leftCell, "rowspan"), 1);
                        // The merged cell gets the recomputed rowspan, and extend and fragment
                        // both take the left cell's extend value.
                        com.alibaba.fastjson.JSONObject healedCell = replaceNode(
                                result.cell,
                                withAttrs(attrs(result.cell),
                                        "rowspan", leftSpan + extraSpan - 1,
                                        "extend", attr(leftCell, "extend"),
                                        "fragment", attr(leftCell, "extend")),
                                content(result.cell));
                        healed.add(healedCell);
                        found = true;
                        // A nested table or repeatarea at the cell seam that could not be stitched
                        // aborts the whole table stitch.
                        if (!result.fullConsumed) {
                            canStitch = false;
                        }
                    }
                    if (found) {
                        // The healed row gets its stable id pinned as originId, so
                        // normalizePagination later writes that id back into id.
                        leftRows.set(rowIndex, replaceNode(leftRow,
                                withAttr(attrs(leftRow), "originId", stableId(leftRow)), healed));
                    }
                }
                // An unmatched continuation cell is kept in the row but makes the stitch fail.
                if (!found) {
                    cleanCells.add(rightCell);
                    canStitch = false;
                }
            }
            // The first right row is rebuilt without the absorbed cells and with its own stable id
            // pinned as originId.
            rightRows.set(0, replaceNode(firstRightRow,
                    withAttr(attrs(firstRightRow), "originId", stableId(firstRightRow)), cleanCells));
            // A kept cell still flagged extend with a string originId also blocks stitching.
            for (Object value : cleanCells) {
                com.alibaba.fastjson.JSONObject cell = (com.alibaba.fastjson.JSONObject) value;
                if (Boolean.TRUE.equals(attr(cell, "extend")) && attr(cell, "originId") instanceof String) {
                    canStitch = false;
                }
            }
        }
        if (!canStitch) {
            return null;
        }
        // A first right row left with no cells, or only placeholderParagraph blocks, is dropped so
        // it adds no blank row.
        if (!rightRows.isEmpty() && effectivelyEmptySplitRow(rightRows.getJSONObject(0))) {
            rightRows.remove(0);
        }
        com.alibaba.fastjson.JSONObject leftAttrs = attrs(left);
        com.alibaba.fastjson.JSONObject mergedAttrs = cloneObject(leftAttrs);
        // When the left fragment is not itself a continuation, repeatHeaderSuppressed is reset to
        // false on the joined table.
        if (!Boolean.TRUE.equals(leftAttrs.get("extend"))) {
            mergedAttrs.put("repeatHeaderSuppressed", Boolean.FALSE);
        }
        // The joined table pins left's stable id as originId and keeps left's extend value.
        mergedAttrs.put("originId", stableId(left));
        mergedAttrs.put("extend", leftAttrs.get("extend"));
        com.alibaba.fastjson.JSONObject table = replaceNode(left, mergedAttrs, append(leftRows, rightRows));
        // Throws TABLE_STITCH_FAILED instead of returning a table whose spans do not fit together.
        assertValidTable(table, pageIndex);
        return table;
    }

    /**
     * Merges a continuation cell's blocks into its left cell. Returns fullConsumed false, together
     * with the unchanged left cell, when a nested table or repeatarea at the seam cannot be
     * stitched; every other path consumes the right cell fully. placeholderParagraph blocks are
     * ignored on both sides, and the empty-side cases match those of stitchContainerPair.
     */
    private static SplitCellResult mergeSplitCell(com.alibaba.fastjson.JSONObject leftCell,
                                                  com.alibaba.fastjson.JSONObject rightCell,
                                                  int pageIndex) {
        com.alibaba.fastjson.JSONArray leftBlocks = withoutPlaceholders(leftCell);
        com.alibaba.fastjson.JSONArray rightBlocks = withoutPlaceholders(rightCell);
        if (rightBlocks.isEmpty()) {
            return new SplitCellResult(
                    replaceNode(leftCell, withAttr(attrs(leftCell), "extend", false),
                            leftBlocks.isEmpty() ? singletonPlaceholder() : leftBlocks),
                    true);
        }
        if (leftBlocks.isEmpty()) {
            com.alibaba.fastjson.JSONArray normalized = copyArray(rightBlocks);
            clearFirstExtend(normalized);
            return new SplitCellResult(
                    replaceNode(leftCell, withAttrs(attrs(leftCell), "ghost", false, "extend", false), normalized),
                    true);
        }
        com.alibaba.fastjson.JSONArray merged = copyArray(leftBlocks);
        com.alibaba.fastjson.JSONObject last = merged.getJSONObject(merged.size() - 1);
        com.alibaba.fastjson.JSONObject first = rightBlocks.getJSONObject(0);
        if (Boolean.TRUE.equals(attr(first, "extend")) && isContinuationPair(last, first)) {
            if ("table".equals(last.getString("type"))) {
                com.alibaba.fastjson.JSONObject table = stitchTablePair(last, first, pageIndex);
                if (table == null) {
                    return new SplitCellResult(leftCell, false);
                }
                merged.set(merged.size() - 1, table);
            } else if (SPLIT_CONTAINER_TYPES.contains(last.getString("type"))) {
                com.alibaba.fastjson.JSONObject container = stitchContainerPair(last, first, pageIndex);
                if (container == null) {
                    return new SplitCellResult(leftCell, false);
                }
                merged.set(merged.size() - 1, container);
            } else {
                // A fused plain block keeps last's extend, drops originId when last's own id is
                // its stable id, clears the render margins and subPart, and counts as a logical
                // end unless first has isLogicalEnd false.
                com.alibaba.fastjson.JSONObject blockAttrs = attrsReadOnly(last);
                String stable = stableId(last);
                boolean physicalOrigin = Objects.equals(blockAttrs.getString("id"), stable);
                com.alibaba.fastjson.JSONObject normalized = withAttrs(
                        blockAttrs,
                        "extend", blockAttrs.get("extend"),
                        "originId", physicalOrigin ? null : stable,
                        "renderMarginTop", null,
                        "renderMarginBottom", null,
                        "subPart", null,
                        "isLogicalEnd", !Boolean.FALSE.equals(attr(first, "isLogicalEnd")));
                merged.set(merged.size() - 1, replaceNode(last, normalized,
                        mergeTextBlockContent(last, first, pageIndex)));
            }
            for (int i = 1; i < rightBlocks.size(); i++) {
                merged.add(rightBlocks.get(i));
            }
        } else {
            for (Object value : rightBlocks) {
                merged.add(value);
            }
        }
        return new SplitCellResult(
                replaceNode(leftCell, withAttr(attrs(leftCell), "extend", attr(leftCell, "extend")), merged),
                true);
    }

    /**
     * Lays the table out on a grid of rows and columns and throws TABLE_STITCH_FAILED when there
     * are no rows, a row is not tableRow, a cell is not tableCell or tableHeader, a span is not a
     * positive whole number, a rowspan runs past the last row, or two cells claim the same slot.
     * Row widths are not compared with each other.
     */
    private static void assertValidTable(com.alibaba.fastjson.JSONObject table, int pageIndex) {
        com.alibaba.fastjson.JSONArray rows = content(table);
        if (rows.isEmpty()) {
            throw error("TABLE_STITCH_FAILED", table, pageIndex, "Stitched table is structurally invalid.");
        }
        List<Set<Integer>> occupied = new ArrayList<Set<Integer>>();
        for (int i = 0; i < rows.size(); i++) {
            occupied.add(new HashSet<Integer>());
        }
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            com.alibaba.fastjson.JSONObject row = rows.getJSONObject(rowIndex);
            if (!"tableRow".equals(row.getString("type"))) {
                throw error("TABLE_STITCH_FAILED", table, pageIndex, "Stitched table is structurally invalid.");
            }
            int column = 0;
            for (Object value : content(row)) {
                com.alibaba.fastjson.JSONObject cell = (com.alibaba.fastjson.JSONObject) value;
                String type = cell.getString("type");
                if (!"tableCell".equals(type) && !"tableHeader".equals(type)) {
                    throw error("TABLE_STITCH_FAILED", table, pageIndex, "Stitched table is structurally invalid.");
                }
                // Skips columns held by rowspans from rows above: if row 0 has cell A with rowspan
                // 2 in column 0, the first cell of row 1 is placed in column 1.
                while (occupied.get(rowIndex).contains(column)) {
                    column++;
                }
                Integer colspan = positiveInteger(attr(cell, "colspan"), 1);
                Integer rowspan = positiveInteger(attr(cell, "rowspan"), 1);
                // In a three-row table a cell in row 2 with rowspan 2 gives 2 + 2 = 4 > 3 and
                // fails.
                if (colspan == null || rowspan == null || rowIndex + rowspan > rows.size()) {
                    throw error("TABLE_STITCH_FAILED", table, pageIndex, "Stitched table is structurally invalid.");
                }
                for (int r = rowIndex; r < rowIndex + rowspan; r++) {
                    for (int c = column; c < column + colspan; c++) {
                        if (!occupied.get(r).add(c)) {
                            throw error("TABLE_STITCH_FAILED", table, pageIndex,
                                    "Stitched table is structurally invalid.");
                        }
                    }
                }
                column += colspan;
            }
        }
    }

    /**
     * Scans output from the end for the nearest node with the given stable id and resets its
     * split-only attrs; at most one node changes, and none when there is no match.
     */
    private static void repairDetachedOrigin(com.alibaba.fastjson.JSONArray output, String stableId) {
        for (int i = output.size() - 1; i >= 0; i--) {
            com.alibaba.fastjson.JSONObject node = output.getJSONObject(i);
            if (Objects.equals(stableId(node), stableId)) {
                output.set(i, resetSplitDerived(node));
                return;
            }
        }
    }

    /**
     * For text block types returns a copy with renderMarginTop, renderMarginBottom and subPart set
     * to null rather than removed, and isLogicalEnd true; any other node is returned as the same
     * object.
     */
    private static com.alibaba.fastjson.JSONObject resetSplitDerived(com.alibaba.fastjson.JSONObject node) {
        if (!TEXT_BLOCK_TYPES.contains(node.getString("type"))) {
            return node;
        }
        com.alibaba.fastjson.JSONObject attrs = attrs(node);
        attrs.put("renderMarginTop", null);
        attrs.put("renderMarginBottom", null);
        attrs.put("subPart", null);
        attrs.put("isLogicalEnd", true);
        return replaceNode(node, attrs, content(node));
    }

    /**
     * Builds a merged node's attrs from a copy of left's attrs. A non-null sectPr on right
     * replaces left's; a null or absent one leaves left's. Text blocks also get the same reset as
     * resetSplitDerived.
     */
    private static com.alibaba.fastjson.JSONObject mergeNodeAttrs(com.alibaba.fastjson.JSONObject left,
                                                                  com.alibaba.fastjson.JSONObject right) {
        com.alibaba.fastjson.JSONObject attrs = attrs(left);
        Object sectPr = attr(right, "sectPr");
        if (sectPr != null) {
            attrs.put("sectPr", cloneValue(sectPr));
        }
        if (TEXT_BLOCK_TYPES.contains(left.getString("type"))) {
            attrs.put("renderMarginTop", null);
            attrs.put("renderMarginBottom", null);
            attrs.put("subPart", null);
            attrs.put("isLogicalEnd", true);
        }
        return attrs;
    }

    /**
     * Produces the final copy of a logical node and its subtree. Keys other than attrs and content
     * keep their order and are deep-copied, then attrs and content follow. Text nodes get no
     * content and pageBreak nodes lose theirs; other nodes have array content normalized and
     * adjacent text joined, while non-array content is dropped.
     */
    private static com.alibaba.fastjson.JSONObject normalizePagination(com.alibaba.fastjson.JSONObject node) {
        if (node == null) {
            return new com.alibaba.fastjson.JSONObject();
        }
        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject(new LinkedHashMap<String, Object>());
        for (Map.Entry<String, Object> entry : node.entrySet()) {
            String key = entry.getKey();
            if ("attrs".equals(key) || "content".equals(key)) {
                continue;
            }
            result.put(key, cloneValue(entry.getValue()));
        }
        boolean hadAttrs = node.get("attrs") instanceof com.alibaba.fastjson.JSONObject;
        com.alibaba.fastjson.JSONObject attrs = attrs(node);
        // A node no longer flagged extend that has both an originId and an id key takes its id
        // from originId: attrs id b, originId a, extend false become id a, originId null, extend
        // false. Flagged nodes keep their id.
        if (!Boolean.TRUE.equals(attrs.get("extend"))
                && attrs.getString("originId") != null
                && attrs.containsKey("id")) {
            attrs.put("id", attrs.getString("originId"));
        }
        if (attrs.containsKey("extend")) {
            attrs.put("extend", false);
        }
        if (attrs.containsKey("originId")) {
            attrs.put("originId", null);
        }
        // A node that had no attrs object stays without one unless something was set.
        if (hadAttrs || !attrs.isEmpty()) {
            result.put("attrs", attrs);
        }
        if ("text".equals(node.getString("type"))) {
            return result;
        }
        if ("pageBreak".equals(node.getString("type"))) {
            result.remove("content");
        } else if (node.get("content") instanceof com.alibaba.fastjson.JSONArray) {
            com.alibaba.fastjson.JSONArray children = new com.alibaba.fastjson.JSONArray();
            for (Object value : content(node)) {
                children.add(normalizePagination((com.alibaba.fastjson.JSONObject) value));
            }
            result.put("content", mergeAdjacentText(children));
        }
        return result;
    }

    /**
     * Joins consecutive text nodes whose marks are equal, both absent included, by appending the
     * later text to the earlier node; the earlier node's other keys and attrs are kept and the
     * later node's are dropped. Texts ab and c with equal marks give one node with abc. Nodes are
     * mutated, so this is only given fresh copies, as normalizePagination provides.
     */
    private static com.alibaba.fastjson.JSONArray mergeAdjacentText(com.alibaba.fastjson.JSONArray nodes) {
        com.alibaba.fastjson.JSONArray result = new com.alibaba.fastjson.JSONArray();
        for (Object value : nodes) {
            com.alibaba.fastjson.JSONObject node = (com.alibaba.fastjson.JSONObject) value;
            if (!result.isEmpty()
                    && "text".equals(node.getString("type"))
                    && "text".equals(result.getJSONObject(result.size() - 1).getString("type"))
                    && Objects.equals(result.getJSONObject(result.size() - 1).get("marks"), node.get("marks"))) {
                com.alibaba.fastjson.JSONObject previous = result.getJSONObject(result.size() - 1);
                previous.put("text", text(previous) + text(node));
            } else {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Returns a new array of the node's children minus placeholderParagraph nodes; children are
     * cast, so content must hold objects.
     */
    private static com.alibaba.fastjson.JSONArray withoutPlaceholders(com.alibaba.fastjson.JSONObject node) {
        com.alibaba.fastjson.JSONArray result = new com.alibaba.fastjson.JSONArray();
        for (Object value : content(node)) {
            com.alibaba.fastjson.JSONObject child = (com.alibaba.fastjson.JSONObject) value;
            if (!"placeholderParagraph".equals(child.getString("type"))) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * A row counts as empty when it has no cells or every block in every cell is
     * placeholderParagraph; a cell with no blocks does not make the row non-empty.
     */
    private static boolean effectivelyEmptySplitRow(com.alibaba.fastjson.JSONObject row) {
        com.alibaba.fastjson.JSONArray cells = content(row);
        if (cells.isEmpty()) {
            return true;
        }
        for (Object value : cells) {
            for (Object block : content((com.alibaba.fastjson.JSONObject) value)) {
                if (!"placeholderParagraph".equals(((com.alibaba.fastjson.JSONObject) block).getString("type"))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Replaces the first node with a copy whose extend is false, only when it was true; the array
     * itself is changed in place.
     */
    private static void clearFirstExtend(com.alibaba.fastjson.JSONArray nodes) {
        if (nodes.isEmpty()) {
            return;
        }
        com.alibaba.fastjson.JSONObject first = nodes.getJSONObject(0);
        if (!Boolean.TRUE.equals(attr(first, "extend"))) {
            return;
        }
        com.alibaba.fastjson.JSONObject attrs = attrs(first);
        attrs.put("extend", false);
        nodes.set(0, replaceNode(first, attrs, content(first)));
    }

    /**
     * Used so a cell or repeatarea with no real children still holds one placeholder node.
     */
    private static com.alibaba.fastjson.JSONArray singletonPlaceholder() {
        com.alibaba.fastjson.JSONArray result = new com.alibaba.fastjson.JSONArray();
        result.add(new com.alibaba.fastjson.JSONObject().fluentPut("type", "placeholderParagraph"));
        return result;
    }

    /**
     * Returns a new array with left's items followed by right's; the items themselves are shared,
     * not cloned.
     */
    private static com.alibaba.fastjson.JSONArray append(com.alibaba.fastjson.JSONArray left,
                                                         com.alibaba.fastjson.JSONArray right) {
        com.alibaba.fastjson.JSONArray result = copyArray(left);
        for (Object value : right) {
            result.add(value);
        }
        return result;
    }

    /**
     * Shallow copy; a null array gives an empty one.
     */
    private static com.alibaba.fastjson.JSONArray copyArray(com.alibaba.fastjson.JSONArray value) {
        com.alibaba.fastjson.JSONArray result = new com.alibaba.fastjson.JSONArray();
        if (value == null) {
            return result;
        }
        for (Object item : value) {
            result.add(item);
        }
        return result;
    }

    /**
     * Deep copy through cloneValue; a null array gives an empty one.
     */
    private static com.alibaba.fastjson.JSONArray cloneArray(com.alibaba.fastjson.JSONArray value) {
        com.alibaba.fastjson.JSONArray result = new com.alibaba.fastjson.JSONArray();
        if (value == null) {
            return result;
        }
        for (Object item : value) {
            result.add(cloneValue(item));
        }
        return result;
    }

    /**
     * Objects and arrays are copied recursively; strings, numbers, booleans and null are returned
     * as they are.
     */
    private static Object cloneValue(Object value) {
        if (value instanceof com.alibaba.fastjson.JSONObject) {
            return cloneObject((com.alibaba.fastjson.JSONObject) value);
        }
        if (value instanceof com.alibaba.fastjson.JSONArray) {
            return cloneArray((com.alibaba.fastjson.JSONArray) value);
        }
        return value;
    }

    /**
     * A null source gives an empty object; the LinkedHashMap keeps key order in the copy.
     */
    private static com.alibaba.fastjson.JSONObject cloneObject(com.alibaba.fastjson.JSONObject value) {
        if (value == null) {
            return new com.alibaba.fastjson.JSONObject();
        }
        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject(new LinkedHashMap<String, Object>());
        for (Map.Entry<String, Object> entry : value.entrySet()) {
            result.put(entry.getKey(), cloneValue(entry.getValue()));
        }
        return result;
    }

    /**
     * Same deep copy as cloneObject but leaves out the content key.
     */
    private static com.alibaba.fastjson.JSONObject cloneObjectWithoutContent(com.alibaba.fastjson.JSONObject value) {
        if (value == null) {
            return new com.alibaba.fastjson.JSONObject();
        }
        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject(new LinkedHashMap<String, Object>());
        for (Map.Entry<String, Object> entry : value.entrySet()) {
            if ("content".equals(entry.getKey())) {
                continue;
            }
            result.put(entry.getKey(), cloneValue(entry.getValue()));
        }
        return result;
    }

    /**
     * Copies only top-level keys other than attrs and content, sharing their values; callers add
     * attrs and content themselves.
     */
    private static com.alibaba.fastjson.JSONObject cloneNodeShell(com.alibaba.fastjson.JSONObject value) {
        if (value == null) {
            return new com.alibaba.fastjson.JSONObject();
        }
        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject(new LinkedHashMap<String, Object>());
        for (Map.Entry<String, Object> entry : value.entrySet()) {
            String key = entry.getKey();
            if ("attrs".equals(key) || "content".equals(key)) {
                continue;
            }
            result.put(key, entry.getValue());
        }
        return result;
    }

    /**
     * Blank input is rejected with a message naming the field; any runtime failure while parsing,
     * including the null-result check, is rethrown as IllegalArgumentException saying the field is
     * not valid JSON, with the original as cause.
     */
    private static com.alibaba.fastjson.JSONObject parseObject(String json, String field) {
        if (json == null || json.trim().isEmpty()) {
            throw new IllegalArgumentException(field + " must not be empty");
        }
        try {
            com.alibaba.fastjson.JSONObject value = com.alibaba.fastjson.JSON.parseObject(json);
            if (value == null) {
                throw new IllegalArgumentException(field + " must be a JSON object");
            }
            return value;
        } catch (RuntimeException ex) {
            throw new IllegalArgumentException(field + " is not valid JSON", ex);
        }
    }

    /**
     * Never returns null: a null node or missing or non-array content gives a fresh empty array,
     * so writes to it are lost.
     */
    private static com.alibaba.fastjson.JSONArray content(com.alibaba.fastjson.JSONObject node) {
        Object value = node == null ? null : node.get("content");
        return value instanceof com.alibaba.fastjson.JSONArray ? (com.alibaba.fastjson.JSONArray) value : new com.alibaba.fastjson.JSONArray();
    }

    /**
     * Returns a deep copy, so callers may change it without touching the node; missing attrs give
     * a new empty object.
     */
    private static com.alibaba.fastjson.JSONObject attrs(com.alibaba.fastjson.JSONObject node) {
        Object value = node == null ? null : node.get("attrs");
        return value instanceof com.alibaba.fastjson.JSONObject
                ? cloneObject((com.alibaba.fastjson.JSONObject) value)
                : new com.alibaba.fastjson.JSONObject();
    }

    /**
     * Returns the live attrs object, or a throwaway empty one, so callers only read from it.
     */
    private static com.alibaba.fastjson.JSONObject attrsReadOnly(com.alibaba.fastjson.JSONObject node) {
        Object value = node == null ? null : node.get("attrs");
        return value instanceof com.alibaba.fastjson.JSONObject
                ? (com.alibaba.fastjson.JSONObject) value
                : new com.alibaba.fastjson.JSONObject();
    }

    /**
     * Null when the node is null, attrs is not an object, or the key is absent.
     */
    private static Object attr(com.alibaba.fastjson.JSONObject node, String key) {
        if (node == null) {
            return null;
        }
        Object value = node.get("attrs");
        return value instanceof com.alibaba.fastjson.JSONObject
                ? ((com.alibaba.fastjson.JSONObject) value).get(key)
                : null;
    }

    /**
     * Prefers a string originId, then a string id, else null: attrs id b with originId a give a,
     * attrs id b alone give b, and a numeric id gives null.
     */
    private static String stableId(com.alibaba.fastjson.JSONObject node) {
        if (node == null) {
            return null;
        }
        Object origin = attr(node, "originId");
        if (origin instanceof String) {
            return (String) origin;
        }
        Object id = attr(node, "id");
        return id instanceof String ? (String) id : null;
    }

    /**
     * Both attrs and content are always written, with null turned into empty values, so a node
     * without content gains an empty content array.
     */
    private static com.alibaba.fastjson.JSONObject replaceNode(com.alibaba.fastjson.JSONObject node,
                                                               com.alibaba.fastjson.JSONObject nodeAttrs,
                                                               com.alibaba.fastjson.JSONArray nodeContent) {
        com.alibaba.fastjson.JSONObject result = cloneNodeShell(node);
        result.put("attrs", nodeAttrs == null ? new com.alibaba.fastjson.JSONObject() : nodeAttrs);
        result.put("content", nodeContent == null ? new com.alibaba.fastjson.JSONArray() : nodeContent);
        return result;
    }

    /**
     * Returns a copy of source with one key set to a deep copy of value; source is not changed.
     */
    private static com.alibaba.fastjson.JSONObject withAttr(com.alibaba.fastjson.JSONObject source,
                                                            String key,
                                                            Object value) {
        com.alibaba.fastjson.JSONObject result = cloneObject(source);
        result.put(key, cloneValue(value));
        return result;
    }

    /**
     * Reads values as key and value pairs, keys through String.valueOf; a trailing unpaired value
     * is ignored and a null value is stored under its key as null.
     */
    private static com.alibaba.fastjson.JSONObject withAttrs(com.alibaba.fastjson.JSONObject source, Object... values) {
        com.alibaba.fastjson.JSONObject result = cloneObject(source);
        for (int i = 0; i + 1 < values.length; i += 2) {
            result.put(String.valueOf(values[i]), cloneValue(values[i + 1]));
        }
        return result;
    }

    /**
     * Non-numbers give the fallback; fractions are truncated, so 2.7 gives 2.
     */
    private static int number(Object value, int fallback) {
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    /**
     * Absent gives the fallback; 2.0 gives 2, while 2.5, 0, -1 and the string 2 all give null.
     */
    private static Integer positiveInteger(Object value, int fallback) {
        if (value == null) {
            return fallback;
        }
        if (!(value instanceof Number)) {
            return null;
        }
        double number = ((Number) value).doubleValue();
        if (number != Math.rint(number) || number < 1) {
            return null;
        }
        return (int) number;
    }

    /**
     * Missing text counts as an empty string when runs are joined.
     */
    private static String text(com.alibaba.fastjson.JSONObject node) {
        String value = node.getString("text");
        return value == null ? "" : value;
    }

    /**
     * Throws INVALID_CONTINUATION unless left exists and right pairs with it.
     */
    private static void assertContinuationPair(com.alibaba.fastjson.JSONObject left,
                                               com.alibaba.fastjson.JSONObject right,
                                               int pageIndex) {
        if (left == null || !isContinuationPair(left, right)) {
            throw error("INVALID_CONTINUATION", right, pageIndex, "Continuation does not match the previous logical node.");
        }
    }

    /**
     * True when right is flagged extend, both share a type, and both resolve to the same non-null
     * stable id. left's own extend is not checked, so a merged node can take further fragments one
     * after another.
     */
    private static boolean isContinuationPair(com.alibaba.fastjson.JSONObject left,
                                              com.alibaba.fastjson.JSONObject right) {
        return Boolean.TRUE.equals(attr(right, "extend"))
                && Objects.equals(left.getString("type"), right.getString("type"))
                && stableId(left) != null
                && Objects.equals(stableId(left), stableId(right));
    }

    /**
     * Reads the type, id and originId from node, each null when node is null or the value is not a
     * string.
     */
    private static ConversionException error(String code,
                                             com.alibaba.fastjson.JSONObject node,
                                             int pageIndex,
                                             String message) {
        return new ConversionException(code,
                pageIndex,
                node == null ? null : node.getString("type"),
                stringAttr(node, "id"),
                stringAttr(node, "originId"),
                message);
    }

    private static String stringAttr(com.alibaba.fastjson.JSONObject node, String key) {
        Object value = node == null ? null : attr(node, key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * A page child paired with its source page index, which the merge code uses only to label
     * errors.
     */
    private static final class PageItem {
        private final com.alibaba.fastjson.JSONObject node;
        private final int pageIndex;

        private PageItem(com.alibaba.fastjson.JSONObject node, int pageIndex) {
            this.node = node;
            this.pageIndex = pageIndex;
        }
    }

    /**
     * Result of merging one split cell; fullConsumed false means a nested stitch failed and cell
     * is the unchanged left cell.
     */
    private static final class SplitCellResult {
        private final com.alibaba.fastjson.JSONObject cell;
        private final boolean fullConsumed;

        private SplitCellResult(com.alibaba.fastjson.JSONObject cell, boolean fullConsumed) {
            this.cell = cell;
            this.fullConsumed = fullConsumed;
        }
    }

    /**
     * Types merged by mergeTextBlock and the only ones whose render margins, subPart and
     * isLogicalEnd are reset.
     */
    private static final Set<String> TEXT_BLOCK_TYPES = setOf(
            "paragraph", "heading", "diagonalHeader", "textBlock");
    /**
     * Types rejected as block-level continuations; checked only after tables and text blocks.
     */
    private static final Set<String> LEAF_TYPES = setOf(
            "text", "image", "symbols", "horizontalRule", "pageBreak", "placeholderParagraph",
            "hardBreak", "vueComponent", "virtualPlaceholder");
    /**
     * The only inline types that may be fused across a split.
     */
    private static final Set<String> INLINE_CONTAINER_TYPES = setOf("databind", "formula", "contentReference");
    /**
     * The only types stitchContainerPair rejoins inside table cells.
     */
    private static final Set<String> SPLIT_CONTAINER_TYPES = setOf("repeatarea");

    private static Set<String> setOf(String... values) {
        Set<String> result = new HashSet<String>();
        for (String value : values) {
            result.add(value);
        }
        return result;
    }

    /**
     * 合并转换错误。
     */
    public static final class ConversionException extends RuntimeException {
        /**
         * Error code such as INVALID_PAGE_DOC, INVALID_CONTINUATION, UNSUPPORTED_CONTINUATION or
         * TABLE_STITCH_FAILED.
         */
        private final String code;
        /**
         * Index of the source page, or -1 when the failure is not tied to one page.
         */
        private final int pageIndex;
        /**
         * Type, id and originId of the node at fault, each null when there is no node or the value
         * is not a string.
         */
        private final String nodeType;
        private final String nodeId;
        private final String originId;

        public ConversionException(String code,
                                   int pageIndex,
                                   String nodeType,
                                   String nodeId,
                                   String originId,
                                   String message) {
            super(message);
            this.code = code;
            this.pageIndex = pageIndex;
            this.nodeType = nodeType;
            this.nodeId = nodeId;
            this.originId = originId;
        }

        public String getCode() {
            return code;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public String getNodeType() {
            return nodeType;
        }

        public String getNodeId() {
            return nodeId;
        }

        public String getOriginId() {
            return originId;
        }
    }
}
