/*
 * Rewrites document and option JSON text into the current shape. Each public method parses the
 * text, changes the tree in place, and returns it serialised again. Nested nodes are walked
 * depth-first through forEachChild. Blank text passes through unchanged, except in
 * getCombineAreaJson, which returns an empty map. List keys take two passes that share one map:
 * collectListKeys records the first existing key of each list group, then assignListKeys gives
 * every marker of that group the same key, making a new one when none exists.
 */
package com.garnedor.document.editor.core.word.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Rewrites stored editor documents into the form the editor reads now.
 */
public final class DocumentConverter {

    private DocumentConverter() {
    }

    /**
     * Gives the numbering of older documents its keys: every ordered-list marker gets the listKey
     * of its list (the markers of one list type and custom mark share one key, the first found or a
     * new one), and a marker whose key changes is set to be numbered again (hasInitListMarker
     * false). Blank text is returned as it is.
     */
    public static String convertDocumentFormat(String detailContent) {
        if (detailContent == null || detailContent.trim().isEmpty()) {
            return detailContent;
        }
        JSONObject doc = JSON.parseObject(detailContent);
        Map<String, Object> listKeys = new LinkedHashMap<>();
        // The collecting pass runs over the whole tree first. A key found on a later marker
        // therefore also reaches earlier markers of the group. Example: the first marker has no
        // key and the second holds K, so both end with K.
        collectListKeys(doc, listKeys);
        assignListKeys(doc, listKeys);
        return doc.toJSONString();
    }

    /**
     * Gives older options the numbering settings the editor reads: listMarkOption with its
     * marginLeftArr and customListMark lists. Blank text is returned as it is.
     */
    public static String convertDocumentOptions(String detailOptions) {
        if (detailOptions == null || detailOptions.trim().isEmpty()) {
            return detailOptions;
        }
        JSONObject options = JSON.parseObject(detailOptions);
        JSONObject listMarkOption = options.getJSONObject("listMarkOption");
        if (listMarkOption == null) {
            listMarkOption = new JSONObject();
            options.put("listMarkOption", listMarkOption);
        }
        // Existing arrays are kept; only missing ones are added, so converting twice adds nothing
        // more.
        if (listMarkOption.getJSONArray("marginLeftArr") == null) {
            listMarkOption.put("marginLeftArr", new JSONArray());
        }
        if (listMarkOption.getJSONArray("customListMark") == null) {
            listMarkOption.put("customListMark", new JSONArray());
        }
        return options.toJSONString();
    }

    /**
     * Gives every table cell its place in the table's grid, attrs.visionCoordinate (rowIndex,
     * colIndex), counting the columns and rows that merged cells above and before it take.
     */
    public static String convertTableCellVisionCoordinate(String detailContent) {
        if (detailContent == null || detailContent.trim().isEmpty()) {
            return detailContent;
        }
        JSONObject doc = JSON.parseObject(detailContent);
        walkTables(doc);
        return doc.toJSONString();
    }

    /**
     * The combine areas of a document: each combineArea node's name (attrs.title, else attrs.name,
     * else its id) and its content as a JSON array text, in document order. A later area of the
     * same name replaces an earlier one.
     */
    public static Map<String, String> getCombineAreaJson(String detailContent) {
        Map<String, String> result = new LinkedHashMap<>();
        if (detailContent == null || detailContent.trim().isEmpty()) {
            return result;
        }
        collectCombineAreas(JSON.parseObject(detailContent), result);
        return result;
    }

    private static void collectCombineAreas(JSONObject node, Map<String, String> result) {
        if (node == null) {
            return;
        }
        // The walk stops at a combine area, so an area nested inside another is not listed on its
        // own.
        if ("combineArea".equals(node.getString("type"))) {
            JSONObject attrs = node.getJSONObject("attrs") == null ? new JSONObject() : node.getJSONObject("attrs");
            // With no title, name or id the name is the empty string, so all such areas share one
            // entry and the last one wins.
            String name = firstNonBlank(attrs.getString("title"), attrs.getString("name"), attrs.getString("id"));
            JSONArray content = node.getJSONArray("content");
            // A missing content is stored as the text of an empty array.
            result.put(name, (content == null ? new JSONArray() : content).toJSONString());
            return;
        }
        forEachChild(node, child -> collectCombineAreas(child, result));
    }

    private static void walkTables(JSONObject node) {
        if (node == null) {
            return;
        }
        // The table's children are still walked afterwards, so a table inside a cell gets its own
        // grid, counted from zero.
        if ("table".equals(node.getString("type"))) {
            setVisionCoordinates(node);
        }
        forEachChild(node, DocumentConverter::walkTables);
    }

    private static void setVisionCoordinates(JSONObject table) {
        JSONArray rows = table.getJSONArray("content");
        // Columns taken in each row by cells that span down from rows above; grown as needed.
        Map<Integer, java.util.Set<Integer>> taken = new java.util.HashMap<>();
        for (int rowIndex = 0; rows != null && rowIndex < rows.size(); rowIndex++) {
            JSONObject row = rows.getJSONObject(rowIndex);
            // A row without content places no cells but still uses up its row index.
            JSONArray cells = row == null ? null : row.getJSONArray("content");
            int colIndex = 0;
            for (int i = 0; cells != null && i < cells.size(); i++) {
                JSONObject cell = cells.getJSONObject(i);
                JSONObject attrs = cell.getJSONObject("attrs");
                if (attrs == null) {
                    attrs = new JSONObject();
                    cell.put("attrs", attrs);
                }
                // Skips columns held by cells spanning down from above. Example: a first-row cell
                // at column 0 with rowspan 2 puts 0 into row 1's set, so row 1's first cell lands
                // at colIndex 1.
                java.util.Set<Integer> rowTaken = taken.computeIfAbsent(rowIndex, k -> new java.util.HashSet<>());
                while (rowTaken.contains(colIndex)) {
                    colIndex++;
                }
                JSONObject coordinate = new JSONObject(true);
                coordinate.put("rowIndex", rowIndex);
                coordinate.put("colIndex", colIndex);
                attrs.put("visionCoordinate", coordinate);
                // getIntValue gives 0 for a missing span, so missing, zero or negative spans count
                // as 1.
                int rowspan = Math.max(attrs.getIntValue("rowspan"), 1);
                int colspan = Math.max(attrs.getIntValue("colspan"), 1);
                // Every slot the cell covers is marked, in its own row and in the rows below, so
                // later cells skip them.
                for (int r = rowIndex; r < rowIndex + rowspan; r++) {
                    java.util.Set<Integer> spanned = taken.computeIfAbsent(r, k -> new java.util.HashSet<>());
                    for (int c = colIndex; c < colIndex + colspan; c++) {
                        spanned.add(c);
                    }
                }
                // Example: a cell at column 1 with colspan 2 moves the next cell of the row to
                // column 3.
                colIndex += colspan;
            }
        }
    }

    private static void collectListKeys(JSONObject node, Map<String, Object> listKeys) {
        if (node == null) {
            return;
        }
        if ("listMarker".equals(node.getString("type"))) {
            JSONObject attrs = node.getJSONObject("attrs");
            String group = listGroup(attrs);
            Object listKey = attrs == null ? null : attrs.get("listKey");
            // Only the first keyed marker of a group decides its key. Markers without a key, and
            // markers whose listGroup is null, add nothing.
            if (group != null && listKey != null && !listKeys.containsKey(group)) {
                listKeys.put(group, listKey);
            }
        }
        forEachChild(node, child -> collectListKeys(child, listKeys));
    }

    private static void assignListKeys(JSONObject node, Map<String, Object> listKeys) {
        if (node == null) {
            return;
        }
        if ("listMarker".equals(node.getString("type"))) {
            JSONObject attrs = node.getJSONObject("attrs");
            String group = listGroup(attrs);
            if (group != null) {
                // A group with no key anywhere gets one new id, stored in the map so every later
                // marker of the group shares it.
                Object listKey = listKeys.computeIfAbsent(group, k -> WordHelper.getUUID());
                // A marker that already holds the group's key keeps its hasInitListMarker as it
                // is.
                if (!listKey.equals(attrs.get("listKey"))) {
                    attrs.put("listKey", listKey);
                    attrs.put("hasInitListMarker", false);
                }
            }
        }
        forEachChild(node, child -> assignListKeys(child, listKeys));
    }

    /**
     * An ordered-list marker's list: its list type with its custom mark; null for other markers.
     */
    private static String listGroup(JSONObject attrs) {
        // Unordered markers give null, and both passes leave them alone.
        if (attrs == null || !attrs.getBooleanValue("isOrderedList")) {
            return null;
        }
        String listTypeName = attrs.getString("listTypeName") == null ? "" : attrs.getString("listTypeName");
        String customMarkId = attrs.getString("customMarkId");
        // Example: listTypeName A with customMarkId 7 forms group A_7; without a custom mark the
        // group is A. A missing type name counts as the empty string.
        return customMarkId == null || customMarkId.isEmpty() ? listTypeName : listTypeName + "_" + customMarkId;
    }

    private static void forEachChild(JSONObject node, java.util.function.Consumer<JSONObject> action) {
        JSONArray content = node.getJSONArray("content");
        // A missing content means no children; children that are not objects are skipped.
        for (int i = 0; content != null && i < content.size(); i++) {
            Object child = content.get(i);
            if (child instanceof JSONObject) {
                action.accept((JSONObject) child);
            }
        }
    }

    /**
     * Returns the first value that is not null and not only whitespace, untrimmed; gives the empty
     * string when there is none.
     */
    private static String firstNonBlank(String... values) {
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value;
            }
        }
        return "";
    }
}
