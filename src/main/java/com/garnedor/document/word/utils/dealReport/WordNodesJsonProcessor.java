/*
 * Prepares editor node trees for report output, and changes most of the nodes it is given in
 * place. transformObjectKeys returns a new tree in which values under {xxx} keys become strings,
 * and processContent splits text on newlines into fragments separated by hard breaks.
 * handleWordNodesJSON checks each node and adds data to it. It shares static state with
 * DealReport: dataSetPath is a stack of path segments used in error messages, and
 * curInsertTableStack carries each table's layout down to its cells. A table is pushed before its
 * children are processed and popped after, and a row sets rowIndex before its cells read it.
 * handleReplaceNodes marks nodes that were cloned for data replacement.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Word 节点 JSON 处理器
 *
 * <p>负责对 Word 编辑器输出的节点树进行递归预处理，包括：
 * <ul>
 *   <li>递归处理 key 形如 {xxx} 的字段，将其值转为字符串（数组按逗号拼接）；</li>
 *   <li>处理段落（paragraph/heading）内 text 与 databind 节点的换行拆分；</li>
 *   <li>处理节点替换（handleReplaceNodes），设置 isRepeatClone、replaceAgainDataSet 等标记；</li>
 *   <li>递归处理 Word 节点 JSON（handleWordNodesJSON），进行节点类型与表格校验、列宽计算等。</li>
 * </ul>
 */
final class WordNodesJsonProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(WordNodesJsonProcessor.class);
    private WordNodesJsonProcessor() {}

    // ─── 预处理：展平 {xxx} 字段 ────────────────────────────────────────

    /**
     * 递归处理 key 形如 {xxx} 的字段，以及处理特殊数组结构。
     * <p>
     * 三种处理逻辑：
     * <ul>
     *   <li>1. key 匹配 /^\{.+\}$/ 且 value 为数组 → 拼接为逗号分隔字符串</li>
     *   <li>2. value 为数组且全是 src 非空的 Object → 直接保留原数组</li>
     *   <li>3. 其他数组 → 正常递归遍历元素</li>
     * </ul>
     */
    public static Object transformObjectKeys(Object obj) {
        // Strings, numbers, booleans and null come back unchanged, which ends the recursion.
        if (obj == null || (!(obj instanceof JSONObject) && !(obj instanceof JSONArray))) {
            return obj;
        }
        if (obj instanceof JSONArray) {
            JSONArray arr = (JSONArray) obj;
            // Arrays are rebuilt into a new array one element at a time, so the caller's array is
            // not changed.
            JSONArray result = new JSONArray();
            for (Object item : arr) result.add(transformObjectKeys(item));
            return result;
        }
        JSONObject source = (JSONObject) obj;
        // Passing true makes a fastjson object that keeps insertion order, so the output keeps the
        // source key order.
        JSONObject result = new JSONObject(true);

        // The checks run in order and the first match wins. The non-empty object check comes
        // before the eln_ check, so a key containing eln_ whose value is a non-empty object
        // without src is still processed recursively.
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            String key   = entry.getKey();
            Object value = entry.getValue();

            // 含 src 的非空 Object 保持原样，否则递归处理
            if (value instanceof JSONObject && !((JSONObject) value).isEmpty()) {
                // An object whose src ReportJsonUtils.isEmptyString reports as non-empty is stored
                // as the same instance, and its contents are not processed.
                if (!ReportJsonUtils.isEmptyString(((JSONObject) value).get("src"))) {
                    result.put(key, value);
                } else {
                    result.put(key, transformObjectKeys(value));
                }
                continue;
            }

            // eln_xxx key 不展平
            if (key.contains("eln_")) {
                // The key only has to contain eln_ somewhere, not start with it. Arrays and
                // scalars under such keys are kept exactly as they are.
                result.put(key, value);
                continue;
            }

            // 数组值
            if (value instanceof JSONArray) {
                JSONArray valueArr = (JSONArray) value;
                // The flag starts false for an empty array, so an empty array is never kept by
                // this branch. Under a {xxx} key it becomes "", and otherwise it is rebuilt as an
                // empty array.
                boolean isAllObj = !valueArr.isEmpty();
                for (Object item : valueArr) {
                    if (!(item instanceof JSONObject) || ((JSONObject) item).isEmpty()
                            || ReportJsonUtils.isEmptyString(((JSONObject) item).get("src"))) {
                        isAllObj = false; break;
                    }
                }
                // 数组元素全是 src 非空的 Object → 直接保留原数组
                if (isAllObj) {
                    // For example, [{"src":"a"},{"src":"b"}] is kept as the same array. A single
                    // element with an empty src sends the whole array to the branches below.
                    result.put(key, valueArr);
                } else if (key.matches("^\\{.+}$")) {
                    // key 是 {xxx} 格式 → 元素按逗号拼接，嵌套数组递归展开
                    result.put(key, joinArrayLikeJs(valueArr));
                } else {
                    // 其他数组 → 正常遍历元素
                    result.put(key, transformObjectKeys(value));
                }
                continue;
            }

            // richTxtStepper:richTxt 类型对象原样保留
            if (value instanceof JSONObject
                    && "richTxtStepper:richTxt".equals(((JSONObject) value).getString("type"))) {
                result.put(key, value);
                continue;
            }

            // {xxx} 形式的 key 转为字符串
            if (key.matches("^\\{.+}$")) {
                // A scalar under a {xxx} key is turned into a string with String.valueOf, so null
                // becomes the text "null" and 7 becomes "7".
                result.put(key, String.valueOf(value));
            } else {
                // 普通 key 递归处理
                result.put(key, transformObjectKeys(value));
            }
        }
        return result;
    }

    /**
     * 数组转逗号分隔字符串：
     * <ul>
     *   <li>数组元素：递归 joinArrayLikeJs</li>
     *   <li>对象元素：输出 "[object Object]"</li>
     *   <li>原始字符串/数字：直接 String.valueOf</li>
     *   <li>null：不追加任何字符</li>
     * </ul>
     */
    private static String joinArrayLikeJs(JSONArray arr) {
        // Follows JavaScript's Array.join: nested arrays are joined recursively with commas,
        // objects become "[object Object]", and null adds nothing.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.size(); i++) {
            // The comma is written before each element after the first, even when that element
            // adds nothing, so [null,null] gives ",".
            if (i > 0) sb.append(',');
            Object item = arr.get(i);
            if (item instanceof JSONArray) {
                sb.append(joinArrayLikeJs((JSONArray) item));
            } else if (item instanceof JSONObject) {
                sb.append("[object Object]");
            } else if (item != null) {
                sb.append(String.valueOf(item));
            }
        }
        return sb.toString();
    }

    /** 处理替换后的节点（设置残余填充标记） */
    static void handleReplaceNodesWithAttrs(JSONArray nodes, String dataSet, JSONObject attrs) {
        // The core marking runs first with allNodeIsClone false. The first node that has attrs
        // gets isRepeatClone false and the others get true, and each also gets dataSetHidden false
        // and replaceAgainDataSet.
        handleReplaceNodes(nodes, dataSet, false);
        // A null nodes array was already handled inside the call above, which returns early. A
        // null attrs means only the core marking is applied.
        if (nodes == null || attrs == null) return;
        JSONArray visibleRuleIds = attrs.getJSONArray("visibleRuleIds");
        Object ruleHiddenNode    = attrs.get("ruleHiddenNode");
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject node   = nodes.getJSONObject(i);
            JSONObject nodeAttrs = ReportJsonUtils.attrsOf(node);
            if (nodeAttrs == null) continue;
            // 深拷贝 visibleRuleIds
            if (visibleRuleIds != null) nodeAttrs.put("visibleRuleIds", ReportJsonUtils.deepClone(visibleRuleIds));
            // Unlike the core overload, any non-null ruleHiddenNode is copied here, not only
            // Boolean.TRUE.
            if (ruleHiddenNode != null) nodeAttrs.put("ruleHiddenNode", ruleHiddenNode);
        }
    }

    /**
     * 字符串转换
     * 数字转字符串；非 eln_ 数据集下的数组及非 word 类型对象序列化为 JSON 字符串，空值替换为 " "
     */
    static Object transformStr(Object replaceText, String dataSet) {
        // For example, 3.5 becomes "3.5". Numbers are converted before any check on the dataset
        // name.
        if (replaceText instanceof Number) {
            return String.valueOf(replaceText);
        }
        // A null dataSet counts as not eln_.
        boolean datasetNotEln = dataSet == null || !dataSet.contains("eln_");

        // 非 eln_ 字段：word 类型且 value 为空 → " "；word 类型有值 → 原样返回；其他对象 → JSON 字符串
        if (replaceText instanceof JSONObject && datasetNotEln
                && !"richTxtStepper:richTxt".equals(((JSONObject) replaceText).getString("type"))) {
            JSONObject obj = (JSONObject) replaceText;
            // For example, {"type":"table"} is returned as its JSON text and not as an object.
            if (!"word".equals(obj.getString("type"))) {
                return JSON.toJSONString(obj);
            }
            Object value = obj.get("value");
            // A word object whose value is missing, is not an array, or is an empty array becomes
            // a single space. Only a word object with a non-empty value array is returned as an
            // object.
            if (!(value instanceof JSONArray) || ((JSONArray) value).isEmpty()) {
                return " ";
            }
            return replaceText;
        }
        // 非 eln_ 字段的数组：空数组 → " "，否则序列化
        if (replaceText instanceof JSONArray && datasetNotEln) {
            JSONArray arr = (JSONArray) replaceText;
            return arr.isEmpty() ? " " : JSON.toJSONString(arr);
        }
        // eln_ 字段的空 Object → " "
        if (replaceText instanceof JSONObject && ((JSONObject) replaceText).isEmpty() && dataSet != null && dataSet.contains("eln_")) {
            return " ";
        }
        // Strings, booleans, null, richTxt objects and remaining eln_ values all reach this point
        // unchanged.
        return replaceText;
    }

    // ─── 内容节点拆分换行处理 ────────────────────────────────────────────────

    /** 处理段落 content 中换行符 */
    public static JSONArray processContent(JSONObject node) {
        // Returns the node's own content array after changing it in place. It returns a new empty
        // array when the node or its content is null.
        JSONArray content = (node == null) ? null : node.getJSONArray("content");
        if (content == null) return new JSONArray();

        // Walks the children from last to first. Each child's content is replaced as a whole, so
        // the indexes of the outer array do not shift.
        for (int i = content.size() - 1; i >= 0; i--) {
            Object item = content.get(i);
            if (!(item instanceof JSONObject)) continue;
            JSONObject paragraph = (JSONObject) item;
            String pType = paragraph.getString("type");
            JSONArray pContent = paragraph.getJSONArray("content");

            // Only paragraph and heading children have their inline content split. Any other child
            // that has content is only processed recursively at the end of the loop.
            if ("paragraph".equals(pType) || "heading".equals(pType)) {
                if (pContent == null) continue;
                JSONArray newContent = new JSONArray();
                for (int index = 0; index < pContent.size(); index++) {
                    JSONObject nodeItem = pContent.getJSONObject(index);
                    if (nodeItem == null) continue;
                    String itemType = nodeItem.getString("type");
                    // A databind node is broken up into one databind fragment per child. A
                    // multi-line text child is broken up further, into one fragment per line.
                    if ("databind".equals(itemType)) {
                        JSONArray dbContent = nodeItem.getJSONArray("content");
                        JSONArray databindFragments = new JSONArray();
                        if (dbContent != null) {
                            for (int t = 0; t < dbContent.size(); t++) {
                                JSONObject contentNode = dbContent.getJSONObject(t);
                                String text = contentNode == null ? null : contentNode.getString("text");
                                if (contentNode != null && "text".equals(contentNode.getString("type"))
                                        && text != null && text.contains("\n")) {
                                    // The limit of -1 keeps trailing empty strings, so "a\n" gives
                                    // ["a",""]. That produces two fragments with one hard break
                                    // between them.
                                    String[] lines = text.split("\n", -1);
                                    for (int li = 0; li < lines.length; li++) {
                                        // The last argument is true for every line after the
                                        // first.
                                        databindFragments.add(ReportNodeBuilder.buildNewlineFragment(nodeItem, contentNode, lines[li], li != 0));
                                        if (li != lines.length - 1) {
                                            // A hard break goes between consecutive lines but
                                            // never after the last one. For example, "a\nb" gives
                                            // fragment(a), hardBreak, fragment(b).
                                            databindFragments.add(ReportNodeBuilder.buildHardBreak());
                                        }
                                    }
                                } else {
                                    // A child without a newline is wrapped alone in a deep copy of
                                    // the databind node. A databind with three such children
                                    // therefore becomes three databind nodes of one child each.
                                    JSONObject fragment = new JSONObject(true);
                                    fragment.putAll(ReportJsonUtils.deepClone(nodeItem));
                                    JSONArray fragContent = new JSONArray();
                                    fragContent.add(contentNode);
                                    fragment.put("content", fragContent);
                                    databindFragments.add(fragment);
                                }
                            }
                        }
                        newContent.addAll(databindFragments);
                    } else if ("text".equals(itemType) && nodeItem.getString("text") != null && nodeItem.getString("text").contains("\n")) {
                        // Plain text is split the same way, but each piece is a copy of the text
                        // node and not of a databind wrapper.
                        String[] lines = nodeItem.getString("text").split("\n", -1);
                        for (int li = 0; li < lines.length; li++) {
                            JSONObject textClone = new JSONObject(true);
                            textClone.putAll(ReportJsonUtils.deepClone(nodeItem));
                            String trimmed = lines[li].trim();
                            textClone.put("text", trimmed.isEmpty() ? "\u200b" : trimmed);
                            // Each piece gets a new deep-copied marks list, or an empty list when
                            // the source has none, so every piece carries a marks array.
                            JSONArray fragMarks = new JSONArray();
                            if (nodeItem.getJSONArray("marks") != null) {
                                fragMarks.addAll(ReportJsonUtils.deepClone(nodeItem.getJSONArray("marks")));
                            }
                            textClone.put("marks", fragMarks);
                            newContent.add(textClone);
                            if (li != lines.length - 1) {
                                newContent.add(ReportNodeBuilder.buildHardBreak());
                            }
                        }
                    } else {
                        // Other inline nodes, including text without a newline, are kept as the
                        // same instance.
                        newContent.add(nodeItem);
                    }
                }
                paragraph.put("content", newContent);
            }
            // Processes any child that has content after its own splitting, so paragraphs nested
            // inside tables, rows and cells are reached at any depth.
            JSONArray subContent = paragraph.getJSONArray("content");
            if (subContent != null) {
                paragraph.put("content", processContent(paragraph));
            }
        }
        return content;
    }

    // ─── 递归处理Word节点JSON ────────────────────────────────────────────────

    /**
     * 递归处理节点 JSON
     *
     * <p>处理规则：
     * <ul>
     *   <li>校验节点类型是否在可定义类型列表（WordEditorConstants.CUSTOMIZABLE_NODE_TYPE）；</li>
     *   <li>表格节点：校验列数/行数；计算列宽（% 列宽按分节宽度换算，父节点为 tableCell 时按单元格宽度减去左右内边距换算）；
     *       将表格信息入栈（curInsertTableStack），记录单元格占位（curInsertTableMap）与每行列数（curInsertTableRowColsMap）；</li>
     *   <li>单元格（tableCell）：查找表格占位 map 中的空位，记录 visionCoordinate 和 colwidth；</li>
     *   <li>图片（image）：若 posType=upChar 且缺 top/left，设为 0；</li>
     *   <li>段落（paragraph）：存在 lineHeight.value 时调用 handleLineHeight 处理行高；</li>
     *   <li>inline 节点（text/image）必须在 paragraph 内，否则报错并终止整段；</li>
     *   <li>为非 text 节点写入 attrs.id（UUID）；table/paragraph 另写入 isRepeatClone/elnTableDataSet；
     *       空单元格补空段落；空 text 补 " "。</li>
     * </ul>
     * </p>
     *
     * @param nodes      当前节点数组
     * @param sectionWidth 当前分节页面内容宽度（cm）
     * @param dataSet    数据集名称（用于错误日志和 elnTableDataSet）
     * @return 处理后的节点数组（若检测到 inline 节点顺序错误则返回空数组）
     */
    public static JSONArray handleWordNodesJSON(JSONArray nodes, double sectionWidth, String dataSet) {
        // The top-level entry point. A null parent turns on path tracking, the null/empty checks
        // and the inline-first rule, and none of these apply at nested levels.
        return handleWordNodesJSON(nodes, sectionWidth, dataSet, null);
    }

    static JSONArray handleWordNodesJSON(JSONArray nodes, double sectionWidth, String dataSet, JSONObject parent) {
        JSONArray insertNodes = new JSONArray();
        // This is only set at the top level, when the first node is text or image. After that, any
        // non-inline node is rejected. A list of only text or image nodes passes, but [text,
        // paragraph] is rejected at the paragraph.
        boolean inlineNodeFirst = parent == null && nodes != null && !nodes.isEmpty()
                && ("text".equals(nodes.getJSONObject(0).getString("type")) || "image".equals(nodes.getJSONObject(0).getString("type")));
        // Set once a misplaced inline node is found. The loop condition reads it, and the loop
        // stops after the current iteration.
        boolean[] returnAll = {false};
        if (parent == null) {
            // Pushes the dataset segment that the final pop at the end removes. With dataSet
            // "report" and an empty path it adds "report.value", and otherwise ".report.value".
            DealReport.dataSetPath.add((DealReport.dataSetPath.isEmpty() ? "" : ".") + dataSet + ".value");
            // 段落 value 可能为 null（未填写）
            if (nodes == null) {
                LOGGER.error("[handleFirstReport] 数据名称路径：{}\nvalue必须为数组", String.join("", DealReport.dataSetPath.toJavaList(String.class)));
                DealReport.dataSetPath.remove(DealReport.dataSetPath.size() - 1);
                return new JSONArray();
            }
            if (nodes.isEmpty()) {
                LOGGER.warn("[handleFirstReport] 数据名称路径：{}\nvalue为空", String.join("", DealReport.dataSetPath.toJavaList(String.class)));
                DealReport.dataSetPath.remove(DealReport.dataSetPath.size() - 1);
                return new JSONArray();
            }
        }
        if (nodes == null) return insertNodes;
        for (int index = 0; index < nodes.size() && !returnAll[0]; index++) {
            JSONObject node = nodes.getJSONObject(index);
            // Only top-level nodes add an index segment, so error paths such as "report.value[2]"
            // point to the top-level node that holds the problem.
            if (parent == null) DealReport.dataSetPath.add("[" + index + "]");

            if (node == null || node.getString("type") == null) {
                // 节点结构错误：记录日志，跳过该节点
                String errorText = "[handleFirstReport] 数据名称路径："
                        + String.join("", DealReport.dataSetPath.toJavaList(String.class))
                        + "\n节点结构错误,type不存在：";
                LOGGER.error(errorText, node);
                // In dev mode an error paragraph takes the place of the skipped node, so the
                // problem is visible in the output document.
                if (DealReport.isDevMode) {
                    insertNodes.add(ReportNodeBuilder.createErrorParagraph(errorText));
                }
                if (parent == null && !DealReport.dataSetPath.isEmpty()) DealReport.dataSetPath.remove(DealReport.dataSetPath.size() - 1);
                continue;
            }

            String nodeType = node.getString("type");
            // 未定义类型：记录错误并跳过该节点
            if (!WordEditorConstants.CUSTOMIZABLE_NODE_TYPE.contains(nodeType)) {
                String errorText = "[handleFirstReport] 数据名称路径："
                        + String.join("", DealReport.dataSetPath.toJavaList(String.class))
                        + "\n未定义的节点类型,type：" + nodeType;
                LOGGER.error(errorText, node);
                if (DealReport.isDevMode) {
                    insertNodes.add(ReportNodeBuilder.createErrorParagraph(errorText));
                }
                if (parent == null) DealReport.dataSetPath.remove(DealReport.dataSetPath.size() - 1);
                continue;
            }

            boolean parentIsParagraph = parent != null && "paragraph".equals(parent.getString("type"));
            boolean isInline = "text".equals(nodeType) || "image".equals(nodeType);
            // The node is rejected in two cases: the list starts inline and this node is not
            // inline, or the list does not start inline and this text or image node's parent is
            // not a paragraph. For example, a text node placed directly in a tableCell fails the
            // second case.
            if ((!isInline && inlineNodeFirst) || (!inlineNodeFirst && isInline && !parentIsParagraph)) {
                // text/image 节点在首位时，错误路径末尾重映射为 [0]
                if (inlineNodeFirst && !DealReport.dataSetPath.isEmpty()) DealReport.dataSetPath.set(DealReport.dataSetPath.size() - 1, "[0]");
                String errorText = "[handleFirstReport] 数据名称路径："
                        + String.join("", DealReport.dataSetPath.toJavaList(String.class))
                        + "\ntext/image节点必须包含在段落中";
                LOGGER.error(errorText);
                // All nodes already accepted at this level are discarded. The level returns
                // nothing, or only the error paragraph in dev mode. For a nested cell, this empty
                // result later gets an empty paragraph.
                insertNodes = new JSONArray();
                // 中断循环，不再处理后续节点
                returnAll[0] = true;
                if (DealReport.isDevMode) {
                    insertNodes.add(ReportNodeBuilder.createErrorParagraph(errorText));
                }
                if (parent == null) DealReport.dataSetPath.remove(DealReport.dataSetPath.size() - 1);
                continue;
            }

            // 非 text 节点若无 attrs 则创建空 attrs 对象
            JSONObject nodeAttrs = ReportJsonUtils.attrsOf(node);
            // Missing attrs are created for non-text nodes so the steps below can write into them.
            // Text nodes are left without attrs.
            if (!"text".equals(nodeType) && nodeAttrs == null) {
                node.put("attrs", new JSONObject(true));
                nodeAttrs = node.getJSONObject("attrs");
            }

            // 当前节点为表格 - 判断表格列数、行数、设置表格宽度
            if ("table".equals(nodeType)) {
                JSONArray colWidth = nodeAttrs.getJSONObject("colInfo") == null ? null : nodeAttrs.getJSONObject("colInfo").getJSONArray("colWidth");
                int tableCols = nodeAttrs.getJSONObject("colInfo") == null ? 0 : nodeAttrs.getJSONObject("colInfo").getIntValue("cols");
                JSONArray tableContent = node.getJSONArray("content");
                // A table needs a non-empty colWidth, a non-zero cols equal to the colWidth
                // length, and non-empty content. If any check fails, the table is skipped before
                // it is pushed onto the table stack.
                if (colWidth == null || colWidth.isEmpty() || tableCols == 0 || tableCols != colWidth.size() || tableContent == null || tableContent.isEmpty()) {
                    String errorText = "";
                    // Only the first colInfo problem is reported, plus the content problem if
                    // there is one. For example, 3 widths, cols 2 and no content give "column
                    // count and width count differ, content cannot be empty,".
                    if (colWidth == null || colWidth.isEmpty()) errorText += "表格列宽不存在,";
                    else if (tableCols == 0) errorText += "表格列数不存在,";
                    else if (tableCols != colWidth.size()) errorText += "表格列数和列宽数不一致,";
                    if (tableContent == null || tableContent.isEmpty()) errorText += "表格content不能为空,";
                    errorText = "[handleFirstReport] 数据名称路径："
                            + String.join("", DealReport.dataSetPath.toJavaList(String.class)) + "\n" + errorText;
                    LOGGER.error(errorText, node);
                    if (DealReport.isDevMode) {
                        insertNodes.add(ReportNodeBuilder.createErrorParagraph(errorText));
                    }
                    if (parent == null) DealReport.dataSetPath.remove(DealReport.dataSetPath.size() - 1);
                    continue;
                }
                // The number of row nodes must equal rowInfo.rows.
                if (tableContent.size() != nodeAttrs.getJSONObject("rowInfo").getIntValue("rows")) {
                    String errorText = "[handleFirstReport] 数据名称路径："
                            + String.join("", DealReport.dataSetPath.toJavaList(String.class))
                            + "\n表格行数与表格设置的行数不一致\n表格设置的行数："
                            + nodeAttrs.getJSONObject("rowInfo").getIntValue("rows") + ", 表格实际行数：" + tableContent.size();
                    LOGGER.error(errorText, node);
                    if (DealReport.isDevMode) {
                        insertNodes.add(ReportNodeBuilder.createErrorParagraph(errorText));
                    }
                    if (parent == null) DealReport.dataSetPath.remove(DealReport.dataSetPath.size() - 1);
                    continue;
                }

                double tableWidth = 0;
                double curSectionWidth = sectionWidth;
                // For a table nested in a cell, the available width is the sum of the cell's pixel
                // colwidth minus its padding, with 5 used when a padding is absent. For example,
                // [100,50] with no padding gives 140 px, which is then converted to cm.
                if (parent != null && "tableCell".equals(parent.getString("type"))) {
                    JSONObject parentAttrs = ReportJsonUtils.attrsOf(parent);
                    double paddingLeft  = parentAttrs.get("paddingLeft")  == null ? 5 : parentAttrs.getDoubleValue("paddingLeft");
                    double paddingRight = parentAttrs.get("paddingRight") == null ? 5 : parentAttrs.getDoubleValue("paddingRight");
                    JSONArray parentColwidth = parentAttrs.getJSONArray("colwidth");
                    double cellWidth = 0;
                    if (parentColwidth != null) {
                        for (int c = 0; c < parentColwidth.size(); c++) cellWidth += parentColwidth.getDoubleValue(c);
                    }
                    cellWidth = cellWidth - paddingLeft - paddingRight;
                    curSectionWidth = PixelCalculator.px2cm(cellWidth);
                }

                JSONArray newColWidth = new JSONArray();
                for (int c = 0; c < colWidth.size(); c++) {
                    Object widthObj = colWidth.get(c);
                    double curColWidth;
                    // Percentage widths are taken from the available width. For example, "25%" of
                    // 16 cm is 4 cm. Other values are parsed as numbers and used directly in cm.
                    if (widthObj instanceof String && ((String) widthObj).contains("%")) {
                        curColWidth = Double.parseDouble(((String) widthObj).replace("%", "")) / 100 * curSectionWidth;
                    } else {
                        curColWidth = widthObj instanceof Number ? ((Number) widthObj).doubleValue()
                                : Double.parseDouble(String.valueOf(widthObj));
                    }
                    tableWidth += curColWidth;
                    newColWidth.add(curColWidth);
                }
                // colWidth is replaced with absolute values, so cells read plain numbers later
                // when they compute their own pixel widths.
                nodeAttrs.getJSONObject("colInfo").put("colWidth", newColWidth);
                nodeAttrs.put("width", tableWidth);
                // Only tables narrower than 99% of the available width get a warning. For example,
                // 15.7 of 16 cm gives 0.981, which is warned. Wider tables are not warned.
                if (tableWidth / curSectionWidth < 0.99) {
                    LOGGER.warn("[handleFirstReport] 数据名称路径：{}\n表格宽度没到100%：", String.join("", DealReport.dataSetPath.toJavaList(String.class)), node);
                }

                if (DealReport.curInsertTableStack == null) DealReport.curInsertTableStack = new JSONArray();
                // Each entry holds the table node, a rows×cols grid of 0 (free) and 1 (taken), and
                // a per-row tally of the columns its cells fill.
                JSONObject stackEntry = new JSONObject(true);
                stackEntry.put("tableNode", node);
                JSONArray tableCellMap = new JSONArray();
                for (int r = 0; r < nodeAttrs.getJSONObject("rowInfo").getIntValue("rows"); r++) {
                    JSONArray rowMap = new JSONArray();
                    for (int c = 0; c < nodeAttrs.getJSONObject("colInfo").getIntValue("cols"); c++) rowMap.add(0);
                    tableCellMap.add(rowMap);
                }
                stackEntry.put("curInsertTableMap", tableCellMap);
                JSONArray tableRowColMap = new JSONArray();
                for (int r = 0; r < nodeAttrs.getJSONObject("rowInfo").getIntValue("rows"); r++) tableRowColMap.add(0);
                stackEntry.put("curInsertTableRowColsMap", tableRowColMap);
                // The entry is popped after this table's children are done. Nested tables push
                // above it, so cells always read the table nearest to them.
                DealReport.curInsertTableStack.add(stackEntry);

            } else if ("tableRow".equals(nodeType)) {
                // Stores the row's position in the table's content. Its cells read this through
                // their parent.
                nodeAttrs.put("rowIndex", index);

            } else if ("tableCell".equals(nodeType)) {
                // getIntValue gives 0 for a missing value, so an absent or zero span counts as 1.
                int colspan = nodeAttrs.getIntValue("colspan") == 0 ? 1 : nodeAttrs.getIntValue("colspan");
                int rowspan = nodeAttrs.getIntValue("rowspan") == 0 ? 1 : nodeAttrs.getIntValue("rowspan");
                JSONObject stackEntry = DealReport.curInsertTableStack.getJSONObject(DealReport.curInsertTableStack.size() - 1);
                JSONObject parnetTable = stackEntry.getJSONObject("tableNode");
                JSONArray parnetTableMap = stackEntry.getJSONArray("curInsertTableMap");
                JSONArray parentTableRowColsMap = stackEntry.getJSONArray("curInsertTableRowColsMap");
                int parentRowIndex = ReportJsonUtils.attrsOf(parent).getIntValue("rowIndex");
                // The cell adds its colspan to every row it spans. For example, a cell in row 1
                // with rowspan 2 and colspan 3 adds 3 to rows 1 and 2. Rows past the end of the
                // table are ignored.
                for (int idx = 0; idx < rowspan; idx++) {
                    int rowIdx = parentRowIndex + idx;
                    if (rowIdx < parentTableRowColsMap.size()) {
                        parentTableRowColsMap.set(rowIdx, parentTableRowColsMap.getIntValue(rowIdx) + colspan);
                    }
                }
                // The search for a free slot scans the whole grid from row 0 in row-major order.
                // For example, in a 2×2 table whose first cell has rowspan 2, the third cell lands
                // at row 1, column 1.
                for (int rowIndex = 0; rowIndex < parnetTableMap.size(); rowIndex++) {
                    JSONArray rowMap = parnetTableMap.getJSONArray(rowIndex);
                    int cellIndex = -1;
                    for (int c = 0; c < rowMap.size(); c++) {
                        if (rowMap.getIntValue(c) == 0) { cellIndex = c; break; }
                    }
                    if (cellIndex > -1) {
                        // 标记该单元格占用的位置
                        for (int rowNum = 0; rowNum < rowspan && rowIndex + rowNum < parnetTableMap.size(); rowNum++) {
                            JSONArray targetRow = parnetTableMap.getJSONArray(rowIndex + rowNum);
                            for (int c = 0; c < colspan; c++) {
                                if (cellIndex + c < targetRow.size()) {
                                    targetRow.set(cellIndex + c, 1);
                                }
                            }
                        }
                        JSONObject visionCoordinate = new JSONObject(true);
                        visionCoordinate.put("rowIndex", rowIndex);
                        visionCoordinate.put("colIndex", cellIndex);
                        nodeAttrs.put("visionCoordinate", visionCoordinate);
                        // The parent table's colWidth already holds cm values. Each spanned column
                        // is converted to pixels, so a colspan of 2 at column 1 takes colWidth[1]
                        // and colWidth[2].
                        JSONArray tableColWidth = parnetTable.getJSONObject("attrs").getJSONObject("colInfo").getJSONArray("colWidth");
                        JSONArray cellColwidth = new JSONArray();
                        for (int c = cellIndex; c < cellIndex + colspan && c < tableColWidth.size(); c++) {
                            cellColwidth.add(PixelCalculator.cm2px(tableColWidth.getDoubleValue(c)));
                        }
                        nodeAttrs.put("colwidth", cellColwidth);
                        // Only the first free slot is used. A cell that finds none gets no
                        // visionCoordinate and no colwidth.
                        break;
                    }
                }

            } else if ("image".equals(nodeType)) {
                // image with posType=upChar 且缺少 top/left → 补 0
                if ("upChar".equals(nodeAttrs.getString("posType"))) {
                    if (nodeAttrs.get("top") == null || nodeAttrs.get("left") == null) {
                        if (nodeAttrs.get("top")  == null) nodeAttrs.put("top",  0);
                        if (nodeAttrs.get("left") == null) nodeAttrs.put("left", 0);
                    }
                }

            } else if ("paragraph".equals(nodeType)) {
                // 仅当 lineHeight.value 存在时才处理行高
                if (nodeAttrs.getJSONObject("lineHeight") != null
                        && nodeAttrs.getJSONObject("lineHeight").get("value") != null) {
                    // Line height is only processed when lineHeight.value is not null.
                    ReportNodeBuilder.handleLineHeight(node);
                }
            }

            // 递归处理子内容
            if (node.getJSONArray("content") != null && !node.getJSONArray("content").isEmpty()) {
                // Children are processed after this node's own attrs are set, which lets nested
                // cells and tables read rowIndex, colwidth and the pushed table entry. The result
                // can differ from the input, because skipped nodes are dropped and error
                // paragraphs may be added.
                JSONArray children = handleWordNodesJSON(node.getJSONArray("content"), sectionWidth, dataSet, node);
                node.put("content", children);
            }

            // 设置 attrs.id / isRepeatClone / 空单元格内容处理
            if ("table".equals(nodeType)) {
                // Each table gets a new id from WordEditorSupport.getUUid, is marked as a repeat
                // clone, and records its dataset name.
                nodeAttrs.put("id", WordEditorSupport.getUUid());
                nodeAttrs.put("isRepeatClone", true);
                nodeAttrs.put("elnTableDataSet", dataSet);
                // 校验表格每行实际列数与表格设置列数是否一致
                JSONObject stackEntry = DealReport.curInsertTableStack.getJSONObject(DealReport.curInsertTableStack.size() - 1);
                JSONArray curInsertTableRowColsMap = stackEntry.getJSONArray("curInsertTableRowColsMap");
                int cols = nodeAttrs.getJSONObject("colInfo").getIntValue("cols");
                boolean mismatch = false;
                for (int r = 0; r < curInsertTableRowColsMap.size(); r++) {
                    // For example, cols 3 with a row tally of [3,2] is a mismatch. The table is
                    // then left out of the result, because the continue skips the add.
                    if (curInsertTableRowColsMap.getIntValue(r) != cols) { mismatch = true; break; }
                }
                if (mismatch) {
                    String errorText = "[handleFirstReport] 数据名称路径："
                            + String.join("", DealReport.dataSetPath.toJavaList(String.class))
                            + "\n表格每行列数与表格设置的列数不一致\n表格列数：" + cols + ", 每行列数：";
                    LOGGER.error(errorText, curInsertTableRowColsMap);
                    if (DealReport.isDevMode) {
                        insertNodes.add(ReportNodeBuilder.createErrorParagraph(errorText
                                + JSON.toJSONString(curInsertTableRowColsMap)));
                    }
                    // The table's stack entry is popped in both branches, so an enclosing table's
                    // cells see their own entry again.
                    DealReport.curInsertTableStack.remove(DealReport.curInsertTableStack.size() - 1);
                    if (parent == null) DealReport.dataSetPath.remove(DealReport.dataSetPath.size() - 1);
                    continue;
                }
                DealReport.curInsertTableStack.remove(DealReport.curInsertTableStack.size() - 1);
            } else if ("paragraph".equals(nodeType)) {
                nodeAttrs.put("id", WordEditorSupport.getUUid());
                nodeAttrs.put("isRepeatClone", true);
                nodeAttrs.put("elnTableDataSet", dataSet);
            } else if ("tableCell".equals(nodeType)) {
                nodeAttrs.put("id", WordEditorSupport.getUUid());
                // A cell with no content, including one whose children were all rejected, gets one
                // empty paragraph with its own id.
                if (node.getJSONArray("content") == null || node.getJSONArray("content").isEmpty()) {
                    JSONArray cellContent = new JSONArray();
                    JSONObject emptyParagraph = new JSONObject(true);
                    emptyParagraph.put("type", "paragraph");
                    JSONObject emptyAttrs = new JSONObject(true);
                    emptyAttrs.put("id", WordEditorSupport.getUUid());
                    emptyParagraph.put("attrs", emptyAttrs);
                    cellContent.add(emptyParagraph);
                    node.put("content", cellContent);
                }
            } else if (!"text".equals(nodeType)) {
                // Every other non-text node, such as a row or an image, gets only a new id.
                nodeAttrs.put("id", WordEditorSupport.getUUid());
            } else if (node.getString("text") == null || node.getString("text").isEmpty()) {
                // text 节点文本为 null 或空串 → " "
                node.put("text", " ");
            }
            insertNodes.add(node);
            // Pops the index segment pushed for this node. The paths that skip a node pop it
            // before their continue.
            if (parent == null && !DealReport.dataSetPath.isEmpty()) DealReport.dataSetPath.remove(DealReport.dataSetPath.size() - 1);
        }
        // Pops the dataset segment pushed at the start of a top-level call.
        if (parent == null && !DealReport.dataSetPath.isEmpty()) DealReport.dataSetPath.remove(DealReport.dataSetPath.size() - 1);
        return insertNodes;
    }

    static void handleReplaceNodes(JSONArray nodes, String dataSet, boolean allNodeIsClone) {
        // Same as the full overload, but without copying any rule fields.
        handleReplaceNodes(nodes, dataSet, allNodeIsClone, null, null, null);
    }

    /**
     * 标记替换后的节点（handleReplaceNodes 核心实现）
     * @param allNodeIsClone true 时全部节点都 isRepeatClone=true
     * @param visibleRuleIds visibleRuleIds（可空）
     * @param ruleHiddenNode ruleHiddenNode（可空）
     * @param ruleHidden     ruleHidden（可空）
     */
    static void handleReplaceNodes(JSONArray nodes, String dataSet, boolean allNodeIsClone,
                                   JSONArray visibleRuleIds, Object ruleHiddenNode, Object ruleHidden) {
        if (nodes == null || nodes.isEmpty()) return;
        for (int index = 0; index < nodes.size(); index++) {
            JSONObject node  = nodes.getJSONObject(index);
            JSONObject attrs = ReportJsonUtils.attrsOf(node);
            if (attrs == null) continue;
            // Only index 0 gets isRepeatClone false, and only when allNodeIsClone is false. If the
            // first node has no attrs, no node is marked false.
            if (index == 0 && !allNodeIsClone) attrs.put("isRepeatClone", false); else attrs.put("isRepeatClone", true);
            if (visibleRuleIds != null) attrs.put("visibleRuleIds", ReportJsonUtils.deepClone(visibleRuleIds));
            // Only Boolean.TRUE is copied. False, or a value of another type, leaves the node's
            // existing field alone.
            if (ruleHiddenNode != null && Boolean.TRUE.equals(ruleHiddenNode)) attrs.put("ruleHiddenNode", ruleHiddenNode);
            if (ruleHidden != null && Boolean.TRUE.equals(ruleHidden)) attrs.put("ruleHidden", ruleHidden);
            // Each node that has attrs is made visible for its dataset and records which dataset
            // it was replaced from.
            attrs.put("dataSetHidden", false);
            attrs.put("replaceAgainDataSet", dataSet);
        }
    }
}
