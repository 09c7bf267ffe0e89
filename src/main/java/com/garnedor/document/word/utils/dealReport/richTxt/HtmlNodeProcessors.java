/*
 * Turns jsoup HTML nodes into a JSON node tree of paragraphs, text nodes carrying marks, list
 * markers and hard breaks, and hands images and math to other processors. Marks, a JSON object
 * holding text style attrs, travel down the recursion: processNode dispatches by node kind,
 * processElementNode by tag, and each element that changes style works on a spread copy and sets
 * attrs through HtmlStyleParser.setMarkAttr, so a child's style never reaches its siblings.
 * Container methods flatten the arrays their children return into one content list, and list items
 * get a listMarker node in front.
 */
package com.garnedor.document.word.utils.dealReport.richTxt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.word.utils.dealReport.WordEditorSupport;

import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

final class HtmlNodeProcessors {
    private HtmlNodeProcessors() {
    }

    /**
     * Passing a null marker means an li container gets a default disc marker and any other
     * container gets none.
     */
    static JSONArray processParagraphContent(Element containerElement, JSONObject currentMarks) {
        return processParagraphContent(containerElement, currentMarks, null);
    }

    static JSONArray processParagraphContent(Element containerElement, JSONObject currentMarks, JSONObject listMarker) {
        JSONArray content = new JSONArray();
        // A top-level li from convert lands here without a marker, so it gets a bullet marker with
        // a fresh listKey of its own and no hasInitListMarker attr.
        if (listMarker == null && "li".equals(containerElement.tagName().toLowerCase())) {
            content.add(newListMarker(false, WordEditorSupport.getUUid(), "●", "disc", null));
        } else if (listMarker != null) {
            content.add(listMarker);
        }

        for (Node node : containerElement.childNodes()) {
            // Each child gets its own shallow copy of the marks. The attrs object inside is still
            // shared, but every style change in this code puts a new attrs object on the copy, so
            // the caller's attrs stay unchanged.
            Object result = processNode(node, HtmlToJsonConverter.spread(currentMarks));
            // Spans and formatting tags return arrays of their flattened children, text, comments
            // and breaks return single objects, and null results are dropped.
            if (result instanceof JSONArray) {
                content.addAll((JSONArray) result);
            } else if (result != null) {
                content.add(result);
            }
        }
        return content;
    }

    /**
     * Builds one paragraph per direct li child; whitespace text and non-li children are skipped. A
     * nested ul inside an li takes the generic element path, so its items' text joins the outer
     * item's paragraph with no marker of its own.
     */
    static JSONArray processListElement(Element containerElement, JSONObject marks, JSONObject paragraphNode) {
        JSONArray content = new JSONArray();
        String listTagName = containerElement.tagName().toLowerCase();
        String isList = "ul".equals(listTagName) ? "bullet" : "ol".equals(listTagName) ? "ordered" : "";
        boolean isOrderedList = "ol".equals(listTagName);
        // All items of this list share one listKey so they group together, while each marker still
        // gets its own id.
        String listKey = WordEditorSupport.getUUid();

        for (Node node : containerElement.childNodes()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element li = (Element) node;
            if (!"li".equals(li.tagName().toLowerCase())) {
                continue;
            }

            // Every ordered item gets the same "1." text, because no counting is done here;
            // hasInitListMarker is true for ol and false for ul.
            JSONObject listMarker = newListMarker(
                    isOrderedList,
                    listKey,
                    isOrderedList ? "1." : "●",
                    isOrderedList ? "decimal-point" : "disc",
                    isOrderedList
            );
            // The template's attrs are deep-cloned for each item so items never share an attrs
            // object; only id and isList are overwritten.
            JSONObject attrs = HtmlToJsonConverter.cloneAttrs(paragraphNode);
            attrs.put("id", WordEditorSupport.getUUid());
            attrs.put("isList", isList);

            JSONObject newParagraphNode = new JSONObject(true);
            newParagraphNode.put("attrs", attrs);
            newParagraphNode.put("type", "paragraph");
            newParagraphNode.put("content", processParagraphContent(li, marks, listMarker));
            content.add(newParagraphNode);
        }
        return content;
    }

    /**
     * Marker shape is {attrs, type: listMarker, content: [a text node holding the marker text]},
     * and that text node has no marks; hasInitListMarker is left out when null.
     */
    private static JSONObject newListMarker(boolean isOrderedList, String listKey,
                                            String listMarkerText, String listTypeName,
                                            Boolean hasInitListMarker) {
        JSONObject attrs = new JSONObject(true);
        attrs.put("id", WordEditorSupport.getUUid());
        attrs.put("isOrderedList", isOrderedList);
        attrs.put("listKey", listKey);
        attrs.put("listMarkerText", listMarkerText);
        attrs.put("listTypeName", listTypeName);
        if (hasInitListMarker != null) {
            attrs.put("hasInitListMarker", hasInitListMarker);
        }

        JSONObject listMarker = new JSONObject(true);
        listMarker.put("attrs", attrs);
        listMarker.put("type", "listMarker");

        JSONArray content = new JSONArray();
        JSONObject text = new JSONObject(true);
        text.put("type", "text");
        text.put("text", listMarkerText);
        content.add(text);

        listMarker.put("content", content);
        return listMarker;
    }

    /**
     * Other node kinds, such as the DataNode content of script or style, return null and are
     * dropped by the callers.
     */
    static Object processNode(Node node, JSONObject currentMarks) {
        if (node instanceof TextNode) {
            return processTextNode((TextNode) node, currentMarks);
        }
        if (node instanceof Element) {
            return processElementNode((Element) node, currentMarks);
        }
        if (node instanceof Comment) {
            return processCommentNode((Comment) node, currentMarks);
        }
        return null;
    }

    /**
     * After trimming, only the two exact payloads become checked or unchecked ballot-box
     * characters; any other comment yields null.
     */
    static Object processCommentNode(Comment comment, JSONObject currentMarks) {
        String commentText = comment.getData().trim();
        if ("CHECKBOX_CHECKED".equals(commentText)) {
            return textNodeWithMarks("\u2611", currentMarks);
        }
        if ("CHECKBOX_UNCHECKED".equals(commentText)) {
            return textNodeWithMarks("\u2610", currentMarks);
        }
        return null;
    }

    static Object processTextNode(TextNode textNode, JSONObject currentMarks) {
        // getWholeText keeps whitespace as written, so a whitespace-only node between tags still
        // becomes a text node; only an empty string is dropped.
        String text = textNode.getWholeText() == null ? "" : textNode.getWholeText();
        if (text.isEmpty()) {
            return null;
        }
        text = HtmlCheckboxUtils.restoreCheckboxSymbols(text);
        return textNodeWithMarks(text, currentMarks);
    }

    /**
     * Marks go into a one-element array as a deep clone, so each text node owns its attrs even
     * though siblings were given shallow copies that share them; null marks give an empty object.
     */
    private static JSONObject textNodeWithMarks(String text, JSONObject currentMarks) {
        JSONArray marks = new JSONArray();
        marks.add(HtmlToJsonConverter.cloneDeep(currentMarks == null ? new JSONObject(true) : currentMarks));

        JSONObject node = new JSONObject(true);
        node.put("marks", marks);
        node.put("type", "text");
        node.put("text", text);
        return node;
    }

    /**
     * Tags are matched in lower case; div, a, p and other unlisted tags fall to the default
     * branch, which recurses into children without changing style.
     */
    static Object processElementNode(Element element, JSONObject currentMarks) {
        String tagName = element.tagName().toLowerCase();
        switch (tagName) {
            case "span":
                return processSpanElement(element, currentMarks);
            case "strong":
            case "b":
            case "em":
            case "i":
                return processGenericElement(element, currentMarks);
            case "u":
                return processUnderlineElement(element, currentMarks);
            case "sub":
                return processSubSupElement(element, currentMarks, "sub");
            case "sup":
                return processSubSupElement(element, currentMarks, "sup");
            case "img":
                // Inline images get false and null for the options that convert fills in for
                // top-level figure images.
                return HtmlImageProcessor.processImage(element, false, null, null);
            case "br":
                // A br becomes a hardBreak node with a fresh id; draw and isRepeatClone are fixed
                // values.
                JSONObject attrs = new JSONObject(true);
                attrs.put("id", WordEditorSupport.getUUid());
                attrs.put("draw", 0);
                attrs.put("isRepeatClone", true);
                JSONObject node = new JSONObject(true);
                node.put("type", "hardBreak");
                node.put("attrs", attrs);
                return node;
            case "math":
                return HtmlMathConverter.processMath(element);
            default:
                return processGenericElement(element, currentMarks);
        }
    }

    /**
     * Declarations in the span's style override the inherited attrs on a copy; for example, a span
     * styled color:red inside bold text yields attrs holding both fontWeight 700 and fontColor
     * red.
     */
    static JSONArray processSpanElement(Element span, JSONObject currentMarks) {
        JSONObject updatedMarks = HtmlToJsonConverter.spread(currentMarks);
        String style = span.attr("style");
        HtmlStyleParser.parseStyleToMarks(style == null ? "" : style, updatedMarks);
        return processChildren(span, updatedMarks);
    }

    /**
     * After textDecoration is set, the tag "u" hits the default branch of processGenericElement,
     * so nothing more is added there.
     */
    static JSONArray processUnderlineElement(Element uElement, JSONObject currentMarks) {
        JSONObject updatedMarks = HtmlToJsonConverter.spread(currentMarks);
        HtmlStyleParser.setMarkAttr(updatedMarks, "textDecoration", "underline");
        return processGenericElement(uElement, updatedMarks);
    }

    /**
     * Sets script to sub or super and forces fontSize to 8pt over any inherited size; sup text
     * inside a span with font-size:14pt therefore ends up at 8pt.
     */
    static JSONArray processSubSupElement(Element element, JSONObject currentMarks, String type) {
        JSONObject updatedMarks = HtmlToJsonConverter.spread(currentMarks);
        JSONObject attrs = new JSONObject(true);
        JSONObject sourceAttrs = currentMarks == null ? null : currentMarks.getJSONObject("attrs");
        if (sourceAttrs != null) {
            attrs.putAll(sourceAttrs);
        }
        attrs.put("script", "sub".equals(type) ? "sub" : "super");
        attrs.put("fontSize", "8pt");
        updatedMarks.put("attrs", attrs);

        return processGenericElement(element, updatedMarks);
    }

    /**
     * Nested tags build on each other: for <b><i>x</i></b>, b adds fontWeight 700, then i adds
     * fontStyle italic, and x carries both.
     */
    static JSONArray processGenericElement(Element element, JSONObject currentMarks) {
        JSONObject updatedMarks = HtmlToJsonConverter.spread(currentMarks);
        switch (element.tagName().toLowerCase()) {
            case "strong":
            case "b":
                HtmlStyleParser.setMarkAttr(updatedMarks, "fontWeight", "700");
                break;
            case "em":
            case "i":
                HtmlStyleParser.setMarkAttr(updatedMarks, "fontStyle", "italic");
                break;
            default:
                break;
        }
        return processChildren(element, updatedMarks);
    }

    /**
     * Unlike processParagraphContent, this passes the same marks object to every child. The
     * handlers that change style copy it first, and text nodes deep-clone it.
     */
    private static JSONArray processChildren(Element element, JSONObject currentMarks) {
        JSONArray content = new JSONArray();
        for (Node node : element.childNodes()) {
            Object result = processNode(node, currentMarks);
            if (result instanceof JSONArray) {
                content.addAll((JSONArray) result);
            } else if (result != null) {
                content.add(result);
            }
        }
        return content;
    }
}
