/*
 * Static helpers that rewrite editor document trees held as fastjson objects, where each node has
 * a type, an attrs object and a content array of child nodes. They fan a subDocumentArea
 * placeholder out into one node per merged document id, push per-child input parameters and
 * bookmark owners into the tree, and give ordered-list markers from combined documents one shared
 * listKey per list style. List keys are gathered with collectListKeyMap and then applied with
 * unifyListKeyInContent. Custom list marks are gathered with collectCustomListMark and written
 * back with appendCustomListMark. The parse helpers accept attrs and parameters either as JSON
 * objects or as JSON strings, including strings encoded more than once.
 */
package com.garnedor.document.word.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.editor.core.word.util.WordHelper;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CombineDocGenerateReportUtils {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private CombineDocGenerateReportUtils() {
    }

    /**
     * Only the top-level content of detailContent is visited. For each subDocumentArea whose
     * attrs.title maps to comma-separated ids in mergeDocIds, the first valid id becomes the
     * node's childId, and each further id gets a deep copy of the node inserted right after it.
     * Example: a title mapped to "12, abc, 0, 34" keeps [12, 34], so the node gets childId 12 and
     * one clone with childId 34 follows it.
     */
    public static void copySubDocumentNodes(JSONObject detailContent, Map<String, String> mergeDocIds) {
        JSONArray content = detailContent.getJSONArray("content");
        if (content == null || content.isEmpty()) {
            return;
        }
        // Going backwards means clones inserted at i + 1 land behind the cursor. They are not
        // revisited, and the indexes of nodes still to be visited do not shift.
        for (int i = content.size() - 1; i >= 0; i--) {
            JSONObject itemNode = content.getJSONObject(i);
            if (itemNode == null || !"subDocumentArea".equals(itemNode.getString("type"))) {
                continue;
            }
            JSONObject attrs = ensureAttrs(itemNode);
            String mergeDocIdValue = mergeDocIds.get(attrs.getString("title"));
            if (HussarUtils.isEmpty(mergeDocIdValue)) {
                continue;
            }
            List<String> childIds = splitDocIds(mergeDocIdValue);
            if (childIds.isEmpty()) {
                continue;
            }
            // Set before cloning, so every clone starts with this value; the loop below overwrites
            // it in each clone.
            attrs.put("childId", childIds.get(0));
            if (childIds.size() == 1) {
                continue;
            }
            JSONArray newNodes = new JSONArray();
            for (int k = 1; k < childIds.size(); k++) {
                // A round trip through a JSON string gives an independent deep copy, so edits to
                // one clone never reach the original or the other clones.
                JSONObject clone = JSON.parseObject(itemNode.toJSONString());
                // The clone and its first child get fresh ids so they do not repeat the copied
                // node's ids; deeper descendants keep their copied ids.
                ensureAttrs(clone).put("id", WordHelper.getUUID());
                JSONArray cloneContent = clone.getJSONArray("content");
                if (cloneContent != null && !cloneContent.isEmpty()) {
                    ensureAttrs(cloneContent.getJSONObject(0)).put("id", WordHelper.getUUID());
                }
                ensureAttrs(clone).put("childId", childIds.get(k));
                newNodes.add(clone);
            }
            content.addAll(i + 1, newNodes);
        }
    }

    /**
     * Visits node and all of its descendants, including the children of subDocumentArea nodes. For
     * a subDocumentArea whose childId is a key of inputParams, the node's inputParams attr (a map
     * or a JSON string) is merged with inputParams[childId], and values for that childId win on
     * shared keys. The result is stored back as a JSON string. Example: existing {"a":1,"b":2}
     * merged with {"b":3} gives {"a":1,"b":3}.
     */
    public static void updateSubDocumentAreaInputParams(JSONObject node, Map<String, Object> inputParams) {
        if (node == null) {
            return;
        }
        if ("subDocumentArea".equals(node.getString("type"))) {
            JSONObject attrs = ensureAttrs(node);
            String childId = attrs.getString("childId");
            if (HussarUtils.isNotEmpty(childId) && inputParams.containsKey(childId)) {
                Map<String, Object> merged = parseMapAttr(attrs.get("inputParams"));
                merged.putAll(parseMapAttr(inputParams.get(childId)));
                attrs.put("inputParams", JSON.toJSONString(merged));
            }
        }
        JSONArray children = node.getJSONArray("content");
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            updateSubDocumentAreaInputParams(children.getJSONObject(i), inputParams);
        }
    }

    /**
     * Wraps a deep copy of itemNode's children in a new doc node, with incrementalReplace taken
     * from the flag. A null itemNode, or one without content, yields a doc with an empty content
     * array.
     */
    public static JSONObject createSubDocumentDocContent(JSONObject itemNode, boolean incrementalReplace) {
        JSONObject docContent = new JSONObject();
        docContent.put("type", "doc");
        JSONObject docAttrs = new JSONObject();
        docAttrs.put("incrementalReplace", incrementalReplace);
        docContent.put("attrs", docAttrs);
        JSONArray itemContent = itemNode == null ? null : itemNode.getJSONArray("content");
        docContent.put("content", itemContent == null ? new JSONArray() : JSON.parseArray(itemContent.toJSONString()));
        return docContent;
    }

    /**
     * When present, the doc's own content array is returned, so edits to it change the doc. In the
     * null cases a fresh array is returned that is attached to nothing.
     */
    public static JSONArray getDocumentContentNodes(JSONObject docContent) {
        if (docContent == null) {
            return new JSONArray();
        }
        JSONArray content = docContent.getJSONArray("content");
        return content == null ? new JSONArray() : content;
    }

    public static void updateBookmarkAttrs(JSONArray nodes, String childId) {
        if (nodes == null) {
            return;
        }
        for (int i = 0; i < nodes.size(); i++) {
            updateBookmarkAttrs(nodes.getJSONObject(i), childId);
        }
    }

    /**
     * Handles two bookmark shapes. Block nodes list bookmark objects in attrs.bookmarkName; each
     * gets childId and the text of the node's first child. Text nodes carry marks of type
     * bookMark; each such mark's attrs get childId and the node's own text. Children are visited
     * in either case.
     */
    private static void updateBookmarkAttrs(JSONObject node, String childId) {
        if (node == null) {
            return;
        }
        String nodeType = node.getString("type");
        JSONObject attrs = node.getJSONObject("attrs");
        if (isBookmarkExtensionNodeType(nodeType) && attrs != null) {
            JSONArray bookmarkNames = attrs.getJSONArray("bookmarkName");
            if (bookmarkNames != null) {
                // Read once per node, so every bookmark in the array gets the same text, which is
                // null when there are no children.
                String text = getFirstText(node);
                for (int i = 0; i < bookmarkNames.size(); i++) {
                    JSONObject bookmark = bookmarkNames.getJSONObject(i);
                    if (bookmark != null) {
                        bookmark.put("childId", childId);
                        bookmark.put("text", text);
                    }
                }
            }
        } else if ("text".equals(nodeType)) {
            JSONArray marks = node.getJSONArray("marks");
            if (marks != null) {
                for (int i = 0; i < marks.size(); i++) {
                    JSONObject mark = marks.getJSONObject(i);
                    if (mark != null && "bookMark".equals(mark.getString("type"))) {
                        JSONObject markAttrs = ensureAttrs(mark);
                        markAttrs.put("childId", childId);
                        markAttrs.put("text", node.getString("text"));
                    }
                }
            }
        }
        JSONArray children = node.getJSONArray("content");
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                updateBookmarkAttrs(children.getJSONObject(i), childId);
            }
        }
    }

    /**
     * Returns a new map seeded from existingMap, which is left unchanged. subDocumentArea nodes
     * are skipped along with their whole subtree, both at the top level and deeper down. Only the
     * first listKey seen for each group key is kept, so entries already in existingMap take
     * precedence over ones found in content.
     */
    public static Map<String, Object> collectListKeyMap(JSONArray content, Map<String, Object> existingMap) {
        Map<String, Object> result = existingMap == null ? new HashMap<>() : new HashMap<>(existingMap);
        if (content == null) {
            return result;
        }
        for (int i = 0; i < content.size(); i++) {
            JSONObject node = content.getJSONObject(i);
            if (node != null && !"subDocumentArea".equals(node.getString("type"))) {
                collectListKeys(node, result);
            }
        }
        return result;
    }

    /**
     * Unlike collection, this walk also enters subDocumentArea subtrees, so their markers take the
     * key gathered from the surrounding content.
     */
    public static void unifyListKeyInContent(JSONArray content, Map<String, Object> listKeyMap) {
        if (content == null || listKeyMap == null || listKeyMap.isEmpty()) {
            return;
        }
        for (int i = 0; i < content.size(); i++) {
            unifyListKey(content.getJSONObject(i), listKeyMap);
        }
    }

    private static void collectListKeys(JSONObject node, Map<String, Object> listKeyMap) {
        if (node == null || "subDocumentArea".equals(node.getString("type"))) {
            return;
        }
        if ("listMarker".equals(node.getString("type"))) {
            JSONObject attrs = node.getJSONObject("attrs");
            String groupKey = getListGroupKey(attrs);
            Object listKey = attrs == null ? null : attrs.get("listKey");
            // A null or empty group key, as returned for unordered markers, is never recorded.
            if (HussarUtils.isNotEmpty(groupKey) && listKey != null && !listKeyMap.containsKey(groupKey)) {
                listKeyMap.put(groupKey, listKey);
            }
        }
        JSONArray children = node.getJSONArray("content");
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                collectListKeys(children.getJSONObject(i), listKeyMap);
            }
        }
    }

    /**
     * ensureAttrs may give a marker that has no attrs an empty attrs object. A marker is rewritten
     * only when its group maps to a listKey different from its own; markers that already carry the
     * target key keep their hasInitListMarker flag.
     */
    private static void unifyListKey(JSONObject node, Map<String, Object> listKeyMap) {
        if (node == null) {
            return;
        }
        if ("listMarker".equals(node.getString("type"))) {
            JSONObject attrs = ensureAttrs(node);
            String groupKey = getListGroupKey(attrs);
            Object targetListKey = listKeyMap.get(groupKey);
            if (targetListKey != null && !targetListKey.equals(attrs.get("listKey"))) {
                attrs.put("listKey", targetListKey);
                attrs.put("hasInitListMarker", false);
            }
        }
        JSONArray children = node.getJSONArray("content");
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                unifyListKey(children.getJSONObject(i), listKeyMap);
            }
        }
    }

    /**
     * Returns null when attrs is missing or isOrderedList is not true. Otherwise the key is
     * listTypeName, with "_" and customMarkId appended when customMarkId is non-empty, and a null
     * listTypeName counts as an empty string. Example: "decimal" with customMarkId "m1" gives
     * "decimal_m1"; "decimal" alone gives "decimal".
     */
    private static String getListGroupKey(JSONObject attrs) {
        if (attrs == null || !attrs.getBooleanValue("isOrderedList")) {
            return null;
        }
        String listTypeName = attrs.getString("listTypeName");
        String customMarkId = attrs.getString("customMarkId");
        listTypeName = listTypeName == null ? "" : listTypeName;
        return HussarUtils.isEmpty(customMarkId) ? listTypeName : listTypeName + "_" + customMarkId;
    }

    /**
     * Node types whose attrs may hold a bookmarkName array; text nodes are handled separately
     * through their marks.
     */
    private static boolean isBookmarkExtensionNodeType(String nodeType) {
        return "paragraph".equals(nodeType)
                || "heading".equals(nodeType)
                || "bulletList".equals(nodeType)
                || "orderedList".equals(nodeType)
                || "list".equals(nodeType)
                || "listItem".equals(nodeType)
                || "table".equals(nodeType)
                || "tableRow".equals(nodeType)
                || "tableCell".equals(nodeType)
                || "image".equals(nodeType);
    }

    /**
     * Only the first direct child is read; text in later children or deeper descendants is
     * ignored.
     */
    private static String getFirstText(JSONObject node) {
        JSONArray content = node.getJSONArray("content");
        if (content == null || content.isEmpty()) {
            return null;
        }
        JSONObject firstNode = content.getJSONObject(0);
        return firstNode == null ? null : firstNode.getString("text");
    }

    /**
     * detailOptions must be non-null. Every listed mark with a non-empty customMarkId is appended
     * to the caller's list; duplicates across calls are not filtered here.
     */
    public static void collectCustomListMark(JSONObject detailOptions, List<JSONObject> customListMarkList) {
        JSONObject listMarkOption = detailOptions.getJSONObject("listMarkOption");
        JSONArray customListMark = listMarkOption == null ? null : listMarkOption.getJSONArray("customListMark");
        if (customListMark == null) {
            return;
        }
        for (int i = 0; i < customListMark.size(); i++) {
            JSONObject item = customListMark.getJSONObject(i);
            if (item != null && HussarUtils.isNotEmpty(item.getString("customMarkId"))) {
                customListMarkList.add(item);
            }
        }
    }

    /**
     * Containers are created only when there is something to add. A mark is skipped when its
     * customMarkId is already stored or appeared earlier in the list, so the first mark per id
     * wins.
     */
    public static void appendCustomListMark(JSONObject detailOptions, List<JSONObject> customListMarkList) {
        if (customListMarkList.isEmpty()) {
            return;
        }
        JSONObject listMarkOption = detailOptions.getJSONObject("listMarkOption");
        if (listMarkOption == null) {
            listMarkOption = new JSONObject();
            detailOptions.put("listMarkOption", listMarkOption);
        }
        JSONArray customListMark = listMarkOption.getJSONArray("customListMark");
        if (customListMark == null) {
            customListMark = new JSONArray();
            listMarkOption.put("customListMark", customListMark);
        }
        Set<String> exists = new HashSet<>();
        for (int i = 0; i < customListMark.size(); i++) {
            JSONObject item = customListMark.getJSONObject(i);
            if (item != null) {
                exists.add(item.getString("customMarkId"));
            }
        }
        for (JSONObject item : customListMarkList) {
            String customMarkId = item.getString("customMarkId");
            if (!exists.contains(customMarkId)) {
                customListMark.add(item);
                exists.add(customMarkId);
            }
        }
    }

    /**
     * Each named page parameter under bindAttrs.pageParams starts as an empty string, and
     * inputParam is then laid over them so supplied values win. Example: pageParams a and b with
     * inputParam {b=1} give {a="", b=1}. inputParam must be non-null, since HashMap.putAll rejects
     * null.
     */
    public static Map<String, Object> mergePageParams(String databindDetails, Map<String, Object> inputParam) {
        Map<String, Object> result = new HashMap<>();
        if (HussarUtils.isNotEmpty(databindDetails)) {
            JSONObject databindDetailsJson = JSON.parseObject(databindDetails);
            JSONObject bindAttrs = databindDetailsJson == null ? null : databindDetailsJson.getJSONObject("bindAttrs");
            JSONArray pageParams = bindAttrs == null ? null : bindAttrs.getJSONArray("pageParams");
            if (pageParams != null) {
                for (int i = 0; i < pageParams.size(); i++) {
                    JSONObject pageParam = pageParams.getJSONObject(i);
                    if (pageParam != null && HussarUtils.isNotEmpty(pageParam.getString("paramName"))) {
                        result.put(pageParam.getString("paramName"), "");
                    }
                }
            }
        }
        result.putAll(inputParam);
        return result;
    }

    /**
     * Stores a JSONObject as node.attrs and returns that same instance, so callers write through
     * it. An existing non-empty JSONObject is reused. A JSON string is parsed and stored in place
     * of the string. Anything missing, blank, empty or not decoding to an object is replaced with
     * a new empty object. node must be non-null.
     */
    public static JSONObject ensureAttrs(JSONObject node) {
        JSONObject attrs = parseObjectAttr(node.get("attrs"));
        if (attrs.isEmpty()) {
            attrs = new JSONObject();
        }
        if (attrs != node.get("attrs")) {
            node.put("attrs", attrs);
        }
        return attrs;
    }

    /**
     * Looks up the decimal text of docId, so 42 reads key "42". The result is a new map, empty
     * when there is no usable entry.
     */
    public static Map<String, Object> getDocInputParams(Map<String, Object> inputParams, Long docId) {
        Object value = inputParams.get(String.valueOf(docId));
        return parseMapAttr(value);
    }

    /**
     * Every branch returns a new HashMap, so callers may modify the result without touching the
     * source; a source map is copied shallowly. Strings are decoded with parseJsonString, other
     * objects go through a JSON round trip, and anything that does not become a map gives an empty
     * map.
     */
    public static Map<String, Object> parseMapAttr(Object value) {
        if (value == null) {
            return new HashMap<>();
        }
        if (value instanceof Map) {
            return new HashMap<>((Map<String, Object>) value);
        }
        if (value instanceof String) {
            if (isBlank((String) value)) {
                return new HashMap<>();
            }
            Object parsedValue = parseJsonString((String) value);
            return parsedValue instanceof Map ? new HashMap<>((Map<String, Object>) parsedValue) : new HashMap<>();
        }
        Object parsedValue = JSON.parse(JSON.toJSONString(value));
        return parsedValue instanceof Map ? new HashMap<>((Map<String, Object>) parsedValue) : new HashMap<>();
    }

    /**
     * Unlike parseMapAttr, an existing JSONObject comes back as the same instance. ensureAttrs
     * relies on this identity to skip storing it again. Decoded values that are not objects, such
     * as arrays, give a new empty object.
     */
    public static JSONObject parseObjectAttr(Object value) {
        if (value == null) {
            return new JSONObject();
        }
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            if (isBlank((String) value)) {
                return new JSONObject();
            }
            Object parsedValue = parseJsonString((String) value);
            return parsedValue instanceof JSONObject ? (JSONObject) parsedValue : new JSONObject();
        }
        Object parsedValue = JSON.parse(JSON.toJSONString(value));
        return parsedValue instanceof JSONObject ? (JSONObject) parsedValue : new JSONObject();
    }

    /**
     * Blank text, JSON that is not an object, and objects whose type is not "doc" all give null.
     */
    public static JSONObject parseDocContent(String detailContent) {
        if (isBlank(detailContent)) {
            return null;
        }
        Object parsedValue = parseJsonString(detailContent);
        if (!(parsedValue instanceof JSONObject)) {
            return null;
        }
        JSONObject docContent = (JSONObject) parsedValue;
        return "doc".equals(docContent.getString("type")) ? docContent : null;
    }

    /**
     * A non-null map is returned as the same instance, so writes to the result reach the caller's
     * map.
     */
    public static <T> Map<String, T> emptyIfNull(Map<String, T> source) {
        return source == null ? new HashMap<>() : source;
    }

    /**
     * Keeps trimmed parts that are positive whole numbers, in their original order and with
     * duplicates. Example: " 5,x,-2,5" gives [5, 5].
     */
    private static List<String> splitDocIds(String mergeDocIdValue) {
        List<String> result = new ArrayList<>();
        String[] split = mergeDocIdValue.split(",");
        for (String value : split) {
            if (isValidDocId(value)) {
                result.add(value.trim());
            }
        }
        return result;
    }

    /**
     * Rejects parts that are empty, non-numeric, zero, negative or beyond the long range;
     * surrounding spaces are allowed.
     */
    private static boolean isValidDocId(String value) {
        if (HussarUtils.isEmpty(value)) {
            return false;
        }
        try {
            return Long.parseLong(value.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Unwraps JSON encoded more than once: while the result is still a non-blank string, it is
     * parsed again. An object serialized and then serialized again as a string first yields its
     * inner JSON text, then a JSONObject. The loop also stops when a parse returns the same string
     * instance.
     */
    private static Object parseJsonString(String value) {
        Object parsedValue = JSON.parse(value);
        while (parsedValue instanceof String && !isBlank((String) parsedValue)) {
            Object nestedValue = JSON.parse((String) parsedValue);
            if (nestedValue == parsedValue) {
                break;
            }
            parsedValue = nestedValue;
        }
        return parsedValue;
    }
}
