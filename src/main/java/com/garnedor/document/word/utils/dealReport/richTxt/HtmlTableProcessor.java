/*
 * Converts an HTML table, either the given element or the first table inside a wrapper such as a
 * figure, into nested table, tableRow, tableCell and paragraph JSON nodes. Rows are kept only if
 * their closest table is this one, and cells only if their parent is that row. A nested table
 * inside a cell is therefore not split into outer rows; instead its text flows into the cell's
 * paragraph through the generic element path. Attributes that are missing or empty fall back to
 * defaults through orDefaultAttr.
 */
package com.garnedor.document.word.utils.dealReport.richTxt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.word.utils.dealReport.WordEditorSupport;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

final class HtmlTableProcessor {
    private HtmlTableProcessor() {
    }

    static JSONObject processTableElement(Element tableContainer, JSONObject currentMarks, JSONObject paragraphNode) {
        // Returns null when neither the element nor any descendant is a table.
        Element table = "table".equals(tableContainer.tagName().toLowerCase())
                ? tableContainer
                : tableContainer.selectFirst("table");
        if (table == null) {
            return null;
        }

        // select is deep: it returns rows inside thead or tbody and also rows of nested tables,
        // which the closest check below filters out.
        Elements rows = table.select("tr");

        // cols and colWidth are written as explicit nulls.
        JSONObject colInfo = new JSONObject(true);
        colInfo.put("cols", null);
        colInfo.put("colWidth", null);

        JSONObject attrs = new JSONObject(true);
        attrs.put("colInfo", colInfo);
        attrs.put("id", WordEditorSupport.getUUid());
        // Attribute values stay strings; border defaults to "1", and cellPadding and cellSpacing
        // default to "0".
        attrs.put("border", orDefaultAttr(table.attr("border"), "1"));
        attrs.put("cellPadding", orDefaultAttr(table.attr("cellpadding"), "0"));
        attrs.put("cellSpacing", orDefaultAttr(table.attr("cellspacing"), "0"));
        attrs.put("style", orDefaultAttr(table.attr("style"), ""));
        attrs.put("isInRichText", true);

        JSONObject tableData = new JSONObject(true);
        tableData.put("attrs", attrs);
        tableData.put("type", "table");
        tableData.put("content", new JSONArray());

        for (Element row : rows) {
            if (row.closest("table") != table) {
                continue;
            }
            // This selector also matches cells of nested tables, so the parent check below keeps
            // only this row's own cells.
            Elements cells = row.select("td, th");

            JSONObject rowAttrs = new JSONObject(true);
            rowAttrs.put("id", WordEditorSupport.getUUid());
            rowAttrs.put("style", orDefaultAttr(row.attr("style"), ""));

            JSONObject rowData = new JSONObject(true);
            rowData.put("attrs", rowAttrs);
            rowData.put("type", "tableRow");
            rowData.put("content", new JSONArray());

            for (Element cell : cells) {
                if (cell.parent() != row) {
                    continue;
                }
                JSONObject newNode = new JSONObject(true);
                // Each cell holds exactly one paragraph, whose attrs are a deep copy of the
                // template's with a fresh id.
                JSONObject newAttrs = HtmlToJsonConverter.cloneAttrs(paragraphNode);
                newAttrs.put("id", WordEditorSupport.getUUid());
                newNode.put("attrs", newAttrs);
                newNode.put("type", "paragraph");
                newNode.put("content", new JSONArray());

                // A td or th is not an li, so cell content never starts with a list marker.
                JSONArray cellContent = HtmlNodeProcessors.processParagraphContent(cell, currentMarks);

                // colwidth is always [55], whatever the cell's width style; that style is stored
                // separately in width.
                JSONArray colwidth = new JSONArray();
                colwidth.add(55);

                JSONObject cellAttrs = new JSONObject(true);
                cellAttrs.put("id", WordEditorSupport.getUUid());
                // colspan and rowspan stay strings and default to "1".
                cellAttrs.put("colSpan", orDefaultAttr(cell.attr("colspan"), "1"));
                cellAttrs.put("colwidth", colwidth);
                cellAttrs.put("rowSpan", orDefaultAttr(cell.attr("rowspan"), "1"));
                cellAttrs.put("style", orDefaultAttr(cell.attr("style"), ""));
                // Each of these values is an empty string when the cell's style does not declare
                // it; textAlign alone falls back to center.
                cellAttrs.put("backgroundColor", HtmlStyleParser.styleProperty(cell, "backgroundColor"));
                cellAttrs.put("border", HtmlStyleParser.styleProperty(cell, "border"));
                cellAttrs.put("padding", HtmlStyleParser.styleProperty(cell, "padding"));
                cellAttrs.put("width", HtmlStyleParser.styleProperty(cell, "width"));
                cellAttrs.put("textAlign", orDefaultAttr(HtmlStyleParser.styleProperty(cell, "textAlign"), "center"));

                JSONObject cellNode = new JSONObject(true);
                cellNode.put("attrs", cellAttrs);
                cellNode.put("type", "tableCell");

                JSONArray cellParagraphs = new JSONArray();
                // Replaces the empty content array that was placed on newNode above.
                newNode.put("content", cellContent);
                cellParagraphs.add(newNode);
                cellNode.put("content", cellParagraphs);

                ((JSONArray) rowData.get("content")).add(cellNode);
            }

            ((JSONArray) tableData.get("content")).add(rowData);
        }

        return tableData;
    }

    private static String orDefaultAttr(String value, String fallback) {
        return value != null && !value.isEmpty() ? value : fallback;
    }
}
