/*
 * Static helpers for the report editor: ID generation, turning dataset values and HTML into editor
 * JSON nodes, and formula calls, which are forwarded to ElnTransform, HtmlToJsonConverter,
 * FormulaUtils, FormulaParamResolver and FormulaParser. The table helpers here read the editor
 * JSON tree directly. That tree nests table, rows, cells, paragraphs and inline nodes, each level
 * under a "content" array, with settings under "attrs" and binding details under "attrs.bindData".
 * The table helpers share no state and never modify their input. They answer with the first match,
 * a new array, an empty string or null.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.word.utils.dealReport.eln.ElnTransform;
import com.garnedor.document.word.utils.dealReport.formula.FormulaParser;
import com.garnedor.document.word.utils.dealReport.richTxt.HtmlToJsonConverter;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WordEditorSupport - WordEditor 编辑态对外暴露的静态辅助 API。
 *
 * <p>数据集、富文本、公式相关方法委托给对应的实现类；
 * 部分无参数版本的公式/引用方法仅记录告警并原样返回。</p>
 */
public final class WordEditorSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(WordEditorSupport.class);

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private WordEditorSupport() {
    }

    // ============================================================
    // ID 生成
    // ============================================================

    /**
     * 生成编辑器节点 ID（带 "word-" 前缀）。
     */
    public static String getUUid() {
        // Dashes are removed, leaving 32 hex digits, so the ID is 37 characters long with the
        // "word-" prefix.
        return "word-" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 生成不带前缀的 UUID。
     */
    public static String getUUidNoWord() {
        // Gives the same 32 hex digits as getUUid, without the prefix.
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ============================================================
    // 数据集处理
    // ============================================================

    /**
     * 数据集单图节点处理
     *
     * @param valueArr 数据集值数组
     * @return PM 富文本单图节点
     */
    public static JSONArray handleElnSingleImage(JSONArray valueArr) {
        return ElnTransform.handleElnSingleImage(valueArr);
    }

    /**
     * 数据集节点整体处理（富文本/多图）
     *
     * @param replaceText       待替换数据（数据集值）
     * @param subNode           富文本子节点原型
     * @param sectionWidth      页宽
     * @param dataset           数据集标识
     * @param self              DealReport 主类
     * @return PM JSON 节点数组
     */
    public static JSONArray handleNormalElnHandle(Object replaceText, JSONObject subNode,
                                                  double sectionWidth, String dataset, DealReport self) {
        return ElnTransform.handleNormalElnHandle(replaceText, subNode, sectionWidth, dataset, self);
    }

    /**
     * 数据集超链接节点处理
     *
     * @param fileName 文件名
     * @param fileSrc  文件地址
     * @param linkType 链接类型
     * @return PM 链接节点
     */
    public static JSONObject handleLinkNodeContent(String fileName, String fileSrc, String linkType) {
        return ElnTransform.handleLinkNodeContent(fileName, fileSrc, linkType);
    }

    /**
     * 数据集图片节点处理
     */
    public static String handleElnImage(JSONObject elnData, JSONObject rowItem, JSONObject p, int cellIndex) {
        return ElnTransform.handleElnImage(elnData, rowItem, p, cellIndex);
    }

    /**
     * HTML 字符串 → PM JSON content 数组（不带样式参数）
     *
     * @param html HTML 字符串
     * @return PM JSON content 数组
     */
    public static JSONArray createCustomHtmlNode(String html) {
        // Passes null for the style, the sub-node prototype and the page options of the full
        // overload below.
        return HtmlToJsonConverter.createCustomHtmlNode(html, null, null, null);
    }

    /**
     * The full overload forwards the rich-text style, the sub-node prototype and the page options
     * to the converter unchanged.
     */
    public static JSONArray createCustomHtmlNode(String html, Object richTxtStyle, JSONObject subNode,
                                                 JSONObject pageOption) {
        return HtmlToJsonConverter.createCustomHtmlNode(html, richTxtStyle, subNode, pageOption);
    }

    // ============================================================
    // 表格 / 数据绑定辅助
    // ============================================================

    /**
     * 获取表格头行（tableHeader）。
     */
    public static JSONObject getTableHeaderRow(JSONObject table) {
        // A null table or a table without a content array yields null, the same result as finding
        // no header row.
        if (table == null) return null;
        JSONArray content = table.getJSONArray("content");
        if (content == null) return null;
        // Only the first row whose type is "tableHeader" is returned, and entries that are not
        // JSON objects are skipped.
        for (int i = 0; i < content.size(); i++) {
            Object item = content.get(i);
            if (item instanceof JSONObject && "tableHeader".equals(((JSONObject) item).getString("type"))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /**
     * 获取所有绑定了 header 数据集的表头行。
     */
    public static JSONArray getTableHeaderRows(JSONArray rows) {
        // Always returns a new array, which is empty when rows is null or nothing matches, so
        // callers can iterate over it without a null check.
        JSONArray result = new JSONArray();
        if (rows == null) return result;
        for (int i = 0; i < rows.size(); i++) {
            Object item = rows.get(i);
            if (!(item instanceof JSONObject)) continue;
            JSONObject row = (JSONObject) item;
            // A row without attrs or without bindData is treated as unbound instead of failing.
            JSONObject bindData = row.getJSONObject("attrs") == null ? null
                    : row.getJSONObject("attrs").getJSONObject("bindData");
            // isBindData must be exactly true, so a missing flag or false fails, and bindArea must
            // be "header". Matching rows keep their input order.
            if (bindData != null &&
                    Boolean.TRUE.equals(bindData.getBoolean("isBindData")) &&
                    "header".equals(bindData.getString("bindArea"))) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * 判断节点是否带非空 content 子数组。
     */
    private static boolean isHasChildren(Object node) {
        // A non-object, a missing content key and an empty content array all count as having no
        // children.
        if (!(node instanceof JSONObject)) return false;
        JSONArray content = ((JSONObject) node).getJSONArray("content");
        return content != null && !content.isEmpty();
    }

    /**
     * 判断 cell 是否含数据绑定文本节点。
     */
    public static boolean isDynamicCell(JSONObject cell) {
        // Walks from cell to paragraph to inline node and stops at the first databind hit.
        if (cell == null || !isHasChildren(cell)) return false;
        JSONArray cellContent = cell.getJSONArray("content");
        for (int j = 0; j < cellContent.size(); j++) {
            JSONObject paragraphNode = cellContent.getJSONObject(j);
            if (!isHasChildren(paragraphNode)) continue;
            JSONArray parContent = paragraphNode.getJSONArray("content");
            for (int k = 0; k < parContent.size(); k++) {
                JSONObject textNode = parContent.getJSONObject(k);
                if (textNode == null) continue;
                JSONArray tnContent = textNode.getJSONArray("content");
                // The databind node's first child must be an object whose text is non-null and
                // non-empty as a string. For example, text "" fails, while the number 0 passes as
                // "0".
                Object firstText = tnContent != null && !tnContent.isEmpty()
                        && tnContent.get(0) instanceof JSONObject
                        ? ((JSONObject) tnContent.get(0)).get("text") : null;
                if ("databind".equals(textNode.getString("type")) &&
                        firstText != null && !String.valueOf(firstText).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从动态单元格提取数据集字段名
     */
    public static String extractDatasetFromCell(JSONObject cell) {
        // Returns "" for a null or empty cell, and also when no bound node is found.
        if (cell == null || !isHasChildren(cell)) return "";
        JSONArray cellContent = cell.getJSONArray("content");
        for (int j = 0; j < cellContent.size(); j++) {
            JSONObject paragraphNode = cellContent.getJSONObject(j);
            if (!isHasChildren(paragraphNode)) continue;
            JSONArray parContent = paragraphNode.getJSONArray("content");
            for (int k = 0; k < parContent.size(); k++) {
                JSONObject textNode = parContent.getJSONObject(k);
                if (textNode == null) continue;
                String nodeType = textNode.getString("type");
                JSONArray tnContent = textNode.getJSONArray("content");
                JSONObject tnBind = textNode.getJSONObject("attrs") == null ? null
                        : textNode.getJSONObject("attrs").getJSONObject("bindData");
                // A hit is either a databind node with any children or an image node whose
                // bindData has isBindData true. Unlike isDynamicCell, the text inside a databind
                // node is not checked.
                boolean hit = ("databind".equals(nodeType) && tnContent != null && !tnContent.isEmpty()) ||
                        ("image".equals(nodeType) && tnBind != null &&
                                Boolean.TRUE.equals(tnBind.getBoolean("isBindData")));
                // The first hit decides the result even when its title is empty, and a databind
                // node without bindData yields "" because tnBind is null.
                if (hit) {
                    return getBindFieldTitle(tnBind, "header");
                }
            }
        }
        return "";
    }

    /**
     * 从 bindData 取字段标题。
     */
    public static String getBindFieldTitle(JSONObject bindData, String type) {
        if (bindData == null) return "";
        // A bindData with no dataCollection, flagged as bound, and with a dataset that
        // ReportJsonUtils.isTruthy accepts returns that dataset unchanged, whatever type is.
        if (bindData.get("dataCollection") == null &&
                Boolean.TRUE.equals(bindData.getBoolean("isBindData")) &&
                ReportJsonUtils.isTruthy(bindData.get("dataset"))) {
            return bindData.getString("dataset");

        }
        // Otherwise only type "header" yields a title. The first and last characters of the
        // dataset are dropped and the second dot-separated part is returned, so "{t.name}" gives
        // "name" and "{a.b.c}" gives "b". A dataset without a dot, a one-character dataset or any
        // other type gives "".
        String dataset = bindData.getString("dataset");
        if (dataset != null && "header".equals(type)) {
            String stripped = dataset.length() > 1 ? dataset.substring(1, dataset.length() - 1) : "";
            String[] parts = stripped.split("\\.");
            return parts.length > 1 ? parts[1] : "";
        }
        return "";
    }

    /**
     * 默认页面尺寸（A4 默认值）。
     */
    public static JSONObject getDefaultPageSize() {
        // A new object is built on each call, so callers may change it freely. Width 210 and
        // height 297 are the A4 dimensions in millimetres.
        JSONObject pageSize = new JSONObject();
        pageSize.put("label", "A4");
        pageSize.put("width", 210);
        pageSize.put("height", 297);
        pageSize.put("marginLeft", 31.8);
        pageSize.put("marginRight", 31.8);
        pageSize.put("marginTop", 25.4);
        pageSize.put("marginBottom", 25.4);
        pageSize.put("radio", "portrait");
        pageSize.put("default", true);
        return pageSize;
    }

    /**
     * 行高计算
     */
    public static double getLineHeight(String fontSize, String fontFamily, double value) {
        // 行高按固定系数估算：value * 1.31，字体参数未参与计算
        return value * 1.31;
    }

    // ============================================================
    // 公式 / 编辑态引用
    // ============================================================

    public static JSONObject dealFormulaTable(JSONObject table, Object data) {
        // This overload leaves the table as given. The four-argument dealFormulaTable below is the
        // one that reaches FormulaUtils.
        LOGGER.warn("[WordEditorSupport] dealFormulaTable 未接入服务端实现");
        return table;
    }

    /**
     * The four-argument dealFormulaText below is the overload that evaluates formulas. This one
     * hands back the text unchanged.
     */
    public static String dealFormulaText(String text, Object data) {
        LOGGER.warn("[WordEditorSupport] dealFormulaText 未接入服务端实现");
        return text;
    }

    /**
     * The three-argument dealContentReference below returns an array from FormulaUtils. This one
     * returns the same node it received.
     */
    public static JSONObject dealContentReference(JSONObject node) {
        LOGGER.warn("[WordEditorSupport] dealContentReference 未接入服务端实现");
        return node;
    }

    /**
     * 取关联节点（未实现，始终返回 null）
     */
    public static JSONObject getRelatedNode(JSONObject node) {
        LOGGER.warn("[WordEditorSupport] getRelatedNode 未接入服务端实现");
        return null;
    }

    /**
     * isSecond is passed through to FormulaUtils untouched.
     */
    public static JSONObject dealFormulaTable(JSONObject table, Object data, JSONObject result, boolean isSecond) {
        return FormulaUtils.dealFormulaTable(table, data, result, isSecond);
    }

    public static JSONObject dealFormulaText(JSONObject node, Object data, JSONObject result, Boolean isSecond) {
        // A null isSecond becomes false, because Boolean.TRUE.equals(null) is false before the
        // value reaches the primitive boolean parameter.
        return FormulaUtils.dealFormulaText(node, data, result, Boolean.TRUE.equals(isSecond));
    }

    public static JSONArray dealContentReference(JSONObject node, Object dataset, JSONObject result) {
        return FormulaUtils.dealContentReference(node, dataset, result);
    }

    /**
     * 按关联 ID 取公式参数关联的节点
     */
    public static JSONObject getRelatedNode(JSONObject node, String relatedId) {
        // Finds the node by relatedId through FormulaParamResolver. The one-argument overload has
        // no ID and returns null.
        return FormulaParamResolver.getRelatedNode(node, relatedId);
    }

    /**
     * 执行公式（同步），返回包含 error 与 value 的对象
     */
    public static Object execFormula(JSONObject formula, Object data) {
        // A new parser is created for each call, so no parser state carries over from one formula
        // to the next.
        FormulaParser parser = new FormulaParser(formula);
        FormulaParser.ExecResult execResult = parser.execSync(data);
        // The ordered JSONObject keeps "error" ahead of "value" when serialized.
        JSONObject result = new JSONObject(true);
        result.put("error", execResult.getError());
        result.put("value", execResult.getValue());
        return result;
    }

    /**
     * ECharts 数据处理（未实现，原样返回节点）
     */
    public static JSONObject dealEchartData(JSONObject node, Object value) {
        // value is not read, and the node comes back unchanged.
        LOGGER.warn("[WordEditorSupport] dealEchartData 未接入服务端实现");
        return node;
    }
}
