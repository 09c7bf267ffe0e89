/*
 * Entry point that turns an HTML fragment into a JSON array of block nodes. convert preprocesses
 * checkboxes, parses with jsoup and routes each direct body child by tag to the paragraph, table,
 * image or list handlers. If none of them produced anything, the whole fragment is wrapped as one
 * paragraph instead. Also holds the copy helpers the other processors use: spread for shallow
 * copies and cloneDeep for a JSON round trip. Exceptions are logged and give an empty array.
 */
package com.garnedor.document.word.utils.dealReport.richTxt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garnedor.document.word.utils.dealReport.WordEditorSupport;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HtmlToJsonConverter {
    private static final Logger LOGGER = LoggerFactory.getLogger(HtmlToJsonConverter.class);

    private HtmlToJsonConverter() {
    }

    public static JSONArray convert(String html, JSONObject marks, JSONObject paragraphNode, JSONObject pageOption) {
        try {
            // Null marks or a null paragraph template are replaced by objects with empty attrs.
            JSONObject effectiveMarks = marks == null ? defaultMarks() : marks;
            JSONObject effectiveParagraphNode = paragraphNode == null ? defaultParagraphNode() : paragraphNode;
            String preprocessedHtml = HtmlCheckboxUtils.preprocessCheckbox(html);

            Document doc = Jsoup.parse(preprocessedHtml);
            JSONArray contentNodes = new JSONArray();

            // Only direct body children are visited, and only element children. If any block is
            // produced, loose top-level text or inline tags outside blocks are left out of the
            // result.
            for (Node node : doc.body().childNodes()) {
                if (!(node instanceof Element)) {
                    continue;
                }

                Element element = (Element) node;
                String tagName = element.tagName().toLowerCase();

                // A top-level li becomes a bullet paragraph and gets the default disc marker from
                // processParagraphContent.
                if ("p".equals(tagName) || "li".equals(tagName)) {
                    JSONObject paragraphNodeObj = cloneAttrs(effectiveParagraphNode);
                    paragraphNodeObj.put("id", WordEditorSupport.getUUid());
                    paragraphNodeObj.put("isList", "li".equals(tagName) ? "bullet" : "");

                    JSONObject paragraphJson = new JSONObject(true);
                    paragraphJson.put("attrs", paragraphNodeObj);
                    paragraphJson.put("type", "paragraph");
                    paragraphJson.put("content", HtmlNodeProcessors.processParagraphContent(element, effectiveMarks));
                    contentNodes.add(paragraphJson);
                } else if ("figure".equals(tagName) && element.selectFirst("table") != null) {
                    contentNodes.add(HtmlTableProcessor.processTableElement(element, effectiveMarks, effectiveParagraphNode));
                } else if ("table".equals(tagName)) {
                    contentNodes.add(HtmlTableProcessor.processTableElement(element, effectiveMarks, effectiveParagraphNode));
                } else if ("img".equals(tagName)) {
                    contentNodes.add(HtmlImageProcessor.processImage(element, false, null, pageOption));
                } else if ("figure".equals(tagName) && element.selectFirst("img") != null) {
                    contentNodes.add(HtmlImageProcessor.processImage(element.selectFirst("img"), true, effectiveParagraphNode, pageOption));
                } else if ("ul".equals(tagName) || "ol".equals(tagName)) {
                    contentNodes.addAll(HtmlNodeProcessors.processListElement(element, effectiveMarks, effectiveParagraphNode));
                }
            }

            // For example, "<div>text</div>" matches no branch, so contentNodes stays empty and
            // the text comes back as a single paragraph.
            if (!contentNodes.isEmpty()) {
                return contentNodes;
            }
            return processAsSingleParagraph(preprocessedHtml, effectiveMarks, effectiveParagraphNode);
        } catch (Exception e) {
            LOGGER.error("HTML转换失败:", e);
            return new JSONArray();
        }
    }

    static JSONArray processAsSingleParagraph(String html, JSONObject marks, JSONObject paragraphNode) {
        try {
            // The added wrapper is the first div in document order, so selectFirst finds it even
            // when the fragment has its own divs.
            Document doc = Jsoup.parse("<div>" + html + "</div>");
            Element div = doc.selectFirst("div");

            JSONObject attrs = cloneAttrs(paragraphNode);
            attrs.put("id", WordEditorSupport.getUUid());

            JSONObject paragraph = new JSONObject(true);
            paragraph.put("attrs", attrs);
            paragraph.put("type", "paragraph");
            paragraph.put("content", HtmlNodeProcessors.processParagraphContent(div, marks));

            JSONArray result = new JSONArray();
            result.add(paragraph);
            return result;
        } catch (Exception e) {
            LOGGER.error("处理单个段落失败:", e);
            return new JSONArray();
        }
    }

    /**
     * Builds textStyle marks whose attrs are a shallow copy of richTxtStyle; anything that is not
     * a JSONObject, null included, gives empty attrs. parentNode serves as the paragraph template.
     */
    public static JSONArray createCustomHtmlNode(String html, Object richTxtStyle, JSONObject parentNode, JSONObject pageOption) {
        try {
            String preprocessedHtml = HtmlCheckboxUtils.preprocessCheckbox(html);
            JSONObject marks = new JSONObject(true);
            marks.put("type", "textStyle");
            if (richTxtStyle instanceof JSONObject) {
                marks.put("attrs", spread((JSONObject) richTxtStyle));
            } else {
                marks.put("attrs", new JSONObject(true));
            }
            return convert(preprocessedHtml, marks, parentNode, pageOption);
        } catch (Exception e) {
            LOGGER.error("创建自定义HTML节点失败:", e);
            return new JSONArray();
        }
    }

    /**
     * Returns one array of strings per row. Only items of type text found directly in a cell's
     * content are joined; any other item type, paragraphs included, contributes nothing.
     */
    public static JSONArray extractTableData(JSONObject tableNode) {
        JSONArray result = new JSONArray();
        // A null node or one of another type gives an empty array.
        if (tableNode == null || !"table".equals(tableNode.getString("type"))) {
            return result;
        }

        JSONArray content = tableNode.getJSONArray("content");
        for (int i = 0; i < content.size(); i++) {
            JSONObject row = content.getJSONObject(i);
            JSONArray cells = row.getJSONArray("content");
            JSONArray rowArr = new JSONArray();

            for (int j = 0; j < cells.size(); j++) {
                JSONObject cell = cells.getJSONObject(j);
                StringBuilder text = new StringBuilder();
                JSONArray cellContent = cell.getJSONArray("content");
                for (int k = 0; k < cellContent.size(); k++) {
                    JSONObject item = cellContent.getJSONObject(k);
                    if ("text".equals(item.getString("type")) && item.getString("text") != null) {
                        text.append(item.getString("text"));
                    }
                }
                rowArr.add(text.toString());
            }
            result.add(rowArr);
        }
        return result;
    }

    /**
     * Shallow: nested objects such as attrs are shared between the source and the copy.
     */
    static JSONObject spread(JSONObject source) {
        JSONObject copy = new JSONObject(true);
        if (source != null) {
            copy.putAll(source);
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    static <T> T cloneDeep(T obj) {
        if (obj == null) {
            return null;
        }
        String json = JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
        return (T) JSON.parse(json, Feature.OrderedField);
    }

    /**
     * Gives a deep copy of the node's attrs, or a new empty ordered object when the node or its
     * attrs is null.
     */
    static JSONObject cloneAttrs(JSONObject node) {
        JSONObject attrs = node == null ? null : node.getJSONObject("attrs");
        return attrs == null ? new JSONObject(true) : cloneDeep(attrs);
    }

    /**
     * Unlike the marks built in createCustomHtmlNode, these carry no type key.
     */
    private static JSONObject defaultMarks() {
        JSONObject marks = new JSONObject(true);
        marks.put("attrs", new JSONObject(true));
        return marks;
    }

    private static JSONObject defaultParagraphNode() {
        JSONObject paragraphNode = new JSONObject(true);
        paragraphNode.put("attrs", new JSONObject(true));
        return paragraphNode;
    }
}
