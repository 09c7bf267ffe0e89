/*
 * Turns a JSON string into a tree of structure descriptors, with one ordered JSONObject per node
 * holding id, pid, dataType, baseDataType, comment, name and properties. The public entry parses
 * the text with Jackson and then recurses from the root with an empty key and pid. One set of
 * generated object names is shared by the whole call, so no generated name repeats within one
 * result. Object nodes take their children from their fields, and arrays of objects take theirs
 * from the first object element. When the caller's table does not support structures, the finished
 * tree is scanned and rejected if it holds any arrayPrimary node.
 */
package com.garnedor.document.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

/**
 * JSON 数据解析成结构工具类。
 */
public final class JsonStructureUtil {

    /**
     * Shared by every call and used only to read the input into a tree.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Checks only the shape of the text: a four-digit year, a one- or two-digit month and day, an
     * optional time with up to nine fraction digits, an optional Z or offset and an optional
     * bracketed zone. The digits are not range-checked, and surrounding whitespace is allowed.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile(
        "^\\s*\\d{4}-\\d{1,2}-\\d{1,2}((?:\\s+|T)\\d{2}:\\d{2}:\\d{2}(\\.\\d{1,9})?)?(?:Z|[+-]\\d{2}:\\d{2})?(\\[[^[\\]]+])?\\s*$");
    /**
     * Type tokens written into dataType and baseDataType.
     */
    private static final String TYPE_STRING = "string";
    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_DOUBLE = "double";
    private static final String TYPE_DATE = "date";
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_OBJECT = "object";
    private static final String TYPE_ARRAY = "array";
    /**
     * Marks empty arrays, arrays of scalars and arrays that mix kinds, as opposed to arrays made
     * up only of objects.
     */
    private static final String TYPE_ARRAY_PRIMARY = "arrayPrimary";
    /**
     * Integral values inside these bounds are typed int, and values outside them are typed long.
     */
    private static final BigInteger INTEGER_MIN = BigInteger.valueOf(Integer.MIN_VALUE);
    private static final BigInteger INTEGER_MAX = BigInteger.valueOf(Integer.MAX_VALUE);

    private JsonStructureUtil() {
    }

    /**
     * 解析 JSON 为结构树。
     *
     * @param jsonData JSON 数据
     * @return 结构树
     */
    public static JSONArray parseJsonToStructure(String jsonData) {
        // Passes true, so arrays of scalars are never rejected on this path.
        return parseJsonToStructure(jsonData, true);
    }

    /**
     * 解析 JSON 为结构树。
     *
     * @param jsonData     JSON 数据
     * @param hasStructure 表格是否支持结构
     * @return 结构树
     */
    public static JSONArray parseJsonToStructure(String jsonData, boolean hasStructure) {
        // Throws IllegalArgumentException on null, blank or unparsable input.
        JsonNode jsonNode = readTree(jsonData);
        // Collects every generated object name across the whole recursion.
        Set<String> structureNameSet = new HashSet<>();
        JSONArray structures = new JSONArray();
        // The root has no key, so an object root gets a generated name: the code of "" is "Type",
        // plus a suffix such as 4821, which gives "Type4821".
        structures.add(transJsonToStructure("", jsonNode, "", structureNameSet));
        // The check runs only after the whole tree is built, and it walks every level.
        if (!hasStructure && containsArrayPrimary(structures)) {
            throw new IllegalArgumentException("该表格不支持导入数组!");
        }
        return structures;
    }

    /**
     * 判断结构中是否包含 arrayPrimary 类型的数组。
     *
     * @param structures 结构列表
     * @return 是否包含 arrayPrimary 类型的数组
     */
    public static boolean containsArrayPrimary(JSONArray structures) {
        // A null or empty list holds no arrayPrimary.
        if (structures == null || structures.isEmpty()) {
            return false;
        }
        for (int i = 0; i < structures.size(); i++) {
            // Depth-first, and stops at the first match.
            if (containsArrayPrimary(structures.getJSONObject(i))) {
                return true;
            }
        }
        return false;
    }

    private static JsonNode readTree(String jsonData) {
        if (jsonData == null || jsonData.trim().isEmpty()) {
            throw new IllegalArgumentException("JSON数据不能为空");
        }
        try {
            return OBJECT_MAPPER.readTree(jsonData);
        } catch (IOException e) {
            // Wraps Jackson's parse failures so callers see a single exception type.
            throw new IllegalArgumentException("JSON格式不正确", e);
        }
    }

    /**
     * Builds one node, then recurses into its children, passing this node's id as their pid.
     */
    private static JSONObject transJsonToStructure(String key, JsonNode jsonNode, String pid, Set<String> structureNameSet) {
        String dataType = judgeType(jsonNode);
        // true makes fastjson keep insertion order, so keys serialize in the order they are put.
        JSONObject structureJson = new JSONObject(true);
        // Random per node; children point back to it through pid.
        structureJson.put("id", UUID.randomUUID().toString());
        structureJson.put("pid", pid == null ? "" : pid);
        structureJson.put("dataType", dataType);
        // The default; only arrayPrimary nodes overwrite it.
        structureJson.put("baseDataType", TYPE_STRING);

        if (TYPE_OBJECT.equals(dataType)) {
            // A name is generated and recorded even for keyed objects, where it is then discarded.
            // For example, key "user info" gives code "userinfoType", but the comment and name
            // become "user info".
            String structName = generateStructureName(key, structureNameSet);
            String comment = isBlank(key) ? structName : key;
            structureJson.put("comment", comment);
            structureJson.put("name", isBlank(comment) ? structName : comment);
        } else {
            structureJson.put("comment", key);
            // Both branches yield the key, so a root scalar gets an empty name.
            structureJson.put("name", isBlank(key) ? key : structureJson.get("comment"));
        }

        if (TYPE_ARRAY_PRIMARY.equals(dataType)) {
            structureJson.put("baseDataType", judgeArrayPrimaryBaseType(jsonNode));
        }

        JSONArray propertyList = new JSONArray();
        // One child per field, in document order.
        if (TYPE_OBJECT.equals(dataType) && jsonNode != null && jsonNode.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> childFields = jsonNode.fields();
            while (childFields.hasNext()) {
                Map.Entry<String, JsonNode> childField = childFields.next();
                propertyList.add(transJsonToStructure(childField.getKey(), childField.getValue(),
                    structureJson.getString("id"), structureNameSet));
            }
        } else if (TYPE_ARRAY.equals(dataType) && jsonNode != null && jsonNode.isArray()) {
            // Only the first object element describes the children, so fields that appear only in
            // later elements are left out.
            JsonNode firstValue = findFirstObject(jsonNode);
            if (firstValue != null) {
                Iterator<Map.Entry<String, JsonNode>> childFields = firstValue.fields();
                while (childFields.hasNext()) {
                    Map.Entry<String, JsonNode> childField = childFields.next();
                    propertyList.add(transJsonToStructure(childField.getKey(), childField.getValue(),
                        structureJson.getString("id"), structureNameSet));
                }
            }
        }
        // Always present, and empty for scalars and arrayPrimary nodes.
        structureJson.put("properties", propertyList);
        return structureJson;
    }

    private static JsonNode findFirstObject(JsonNode arrayNode) {
        for (JsonNode itemNode : arrayNode) {
            if (itemNode != null && itemNode.isObject()) {
                return itemNode;
            }
        }
        return null;
    }

    /**
     * A missing node or JSON null is typed string.
     */
    private static String judgeType(JsonNode jsonNode) {
        if (jsonNode == null || jsonNode.isNull()) {
            return TYPE_STRING;
        }
        if (jsonNode.isTextual()) {
            // Text whose shape matches DATE_PATTERN becomes date.
            return DATE_PATTERN.matcher(jsonNode.asText()).matches() ? TYPE_DATE : TYPE_STRING;
        }
        if (jsonNode.isObject()) {
            return TYPE_OBJECT;
        }
        if (jsonNode.isArray()) {
            return judgeArrayType(jsonNode);
        }
        if (jsonNode.isIntegralNumber()) {
            // Compares as a BigInteger, so 2147483648 becomes long, and so does any value too
            // large even for long.
            BigInteger value = jsonNode.bigIntegerValue();
            if (value.compareTo(INTEGER_MIN) >= 0 && value.compareTo(INTEGER_MAX) <= 0) {
                return TYPE_INT;
            }
            return TYPE_LONG;
        }
        // Both binary floating-point values and decimals map to double.
        if (jsonNode.isFloatingPointNumber() || jsonNode.isBigDecimal()) {
            return TYPE_DOUBLE;
        }
        if (jsonNode.isBoolean()) {
            return TYPE_BOOLEAN;
        }
        // Reached by value nodes that are not text, numbers or booleans, such as binary nodes.
        return TYPE_STRING;
    }

    private static String judgeArrayType(JsonNode arrayNode) {
        // An empty array has no elements to inspect, so it defaults to arrayPrimary.
        if (arrayNode.size() == 0) {
            return TYPE_ARRAY_PRIMARY;
        }
        boolean primaryOnly = true;
        boolean objectOnly = true;
        for (JsonNode itemNode : arrayNode) {
            // Null elements count as scalars but not as objects, so [{}, null] is mixed and
            // becomes arrayPrimary.
            boolean primary = itemNode == null || itemNode.isNull() || itemNode.isValueNode();
            boolean object = itemNode != null && itemNode.isObject();
            if (!primary) {
                primaryOnly = false;
            }
            if (!object) {
                objectOnly = false;
            }
        }
        if (primaryOnly) {
            return TYPE_ARRAY_PRIMARY;
        }
        if (objectOnly) {
            return TYPE_ARRAY;
        }
        // Covers mixed arrays and arrays of arrays: [[1],[2]] has elements that are neither value
        // nodes nor objects.
        return TYPE_ARRAY_PRIMARY;
    }

    /**
     * Returns the type of the first scalar element, skipping nulls and containers. For example,
     * [null, {"a":1}, 7] gives int.
     */
    private static String judgeArrayPrimaryBaseType(JsonNode arrayNode) {
        if (arrayNode == null || !arrayNode.isArray()) {
            return TYPE_STRING;
        }
        for (JsonNode itemNode : arrayNode) {
            if (itemNode == null || itemNode.isNull()) {
                continue;
            }
            String type = judgeType(itemNode);
            if (!TYPE_OBJECT.equals(type) && !TYPE_ARRAY.equals(type) && !TYPE_ARRAY_PRIMARY.equals(type)) {
                return type;
            }
        }
        // An array that is empty, all null or all containers falls back to string.
        return TYPE_STRING;
    }

    private static String generateStructureName(String key, Set<String> structureNameSet) {
        String structCode = getStructCode(key);
        String structName;
        do {
            // The bounds are 1000 inclusive to 10000 exclusive, so each code has 9000 possible
            // names.
            int suffix = ThreadLocalRandom.current().nextInt(1000, 10000);
            structName = structCode + suffix;
        } while (structureNameSet.contains(structName));
        structureNameSet.add(structName);
        return structName;
    }

    /**
     * Strips characters outside [a-zA-Z0-9_], removes any leading characters that are not a letter
     * or underscore, keeps at most 56 characters and appends "Type". For example, "9-order list"
     * becomes "orderlistType".
     */
    private static String getStructCode(String keyVal) {
        String code = keyVal == null ? "" : keyVal;
        code = code.replaceAll("[^a-zA-Z0-9_]", "");
        code = code.replaceAll("^[^a-zA-Z_]+", "");
        if (code.length() > 56) {
            code = code.substring(0, 56);
        }
        return code + "Type";
    }

    private static boolean containsArrayPrimary(JSONObject structure) {
        if (structure == null) {
            return false;
        }
        if (TYPE_ARRAY_PRIMARY.equals(structure.getString("dataType"))) {
            return true;
        }
        // A missing properties array yields false through the public overload.
        JSONArray properties = structure.getJSONArray("properties");
        return containsArrayPrimary(properties);
    }

    /**
     * Also treats whitespace-only text as blank.
     */
    private static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
