/*
 * Exposes the package's ELN functions as a public static API; each method except
 * createErrorParagraph forwards its arguments unchanged to ElnNodeModels, ElnImageHandler,
 * ElnTableNodeBuilder, ElnTableHandler, ElnCoordinateUtils or WordEditorSupport and returns their
 * result. Settings and the Spring Environment given to the two setters land in ElnNodeModels'
 * static fields, so they apply to every later caller in the process. createErrorParagraph alone
 * composes nodes here, from the paragraph template and creatTextNode.
 */
package com.garnedor.document.word.utils.dealReport.eln;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.word.utils.dealReport.DealReport;
import com.garnedor.document.word.utils.dealReport.WordEditorSupport;

import java.util.function.Supplier;

import org.springframework.core.env.Environment;

/**
 * ELN 门面：以 public 静态方法暴露各 ELN 处理函数，
 * 纯委托至 {@link ElnNodeModels}、{@link ElnImageHandler}、{@link ElnTableNodeBuilder}、
 * {@link ElnTableHandler}、{@link ElnCoordinateUtils} 与 {@link WordEditorSupport}。
 */
public final class ElnTransform {

    private ElnTransform() {
    }

    // ===== 注入 =====

    /** 注入报告配置提供者。 */
    public static void setSettingsProvider(Supplier<JSONObject> provider) {
        // Stored in a static field, so the provider applies process-wide and a later call replaces
        // it.
        ElnNodeModels.setSettingsProvider(provider);
    }

    /** 注入 Spring Environment（用于 document.eln_front_path）。 */
    public static void setSpringEnvironment(Environment environment) {
        ElnNodeModels.setSpringEnvironment(environment);
    }

    /** 取配置（csSetting），未配置时返回空对象。 */
    public static JSONObject getCsSetting() {
        return ElnNodeModels.getCsSetting();
    }

    /** 前端 eln path（document.eln_front_path），无 Spring 环境返回 null。 */
    public static String getElnFrontPath() {
        return ElnNodeModels.getElnFrontPath();
    }

    // ===== 文本/尺寸工具 =====

    /** 像素转厘米（96 ppi）。 */
    public static double pxToCm(Object px) {
        // For example "96" gives 2.54 while "96px" gives 0, because toNumber needs a wholly
        // numeric string.
        return ElnNodeModels.pxToCm(px);
    }

    /** 像素转厘米（重载，指定 ppi）。 */
    public static double pxToCm(Object px, double ppi) {
        return ElnNodeModels.pxToCm(px, ppi);
    }

    /** 转数字（无法解析时为 0）。 */
    public static double toNumber(Object x) {
        return ElnNodeModels.toNumber(x);
    }

    /** 创建文本节点。 */
    public static JSONObject creatTextNode(Object text, JSONObject attrs) {
        // An empty string becomes " " and numbers become strings; attrs override the default 9pt
        // style.
        return ElnNodeModels.creatTextNode(text, attrs);
    }

    // ===== 图片 =====

    public static String handleElnImage(JSONObject elnData, JSONObject row, JSONObject tableNode, int cellIndex) {
        return ElnImageHandler.handleElnImage(elnData, row, tableNode, cellIndex);
    }

    public static String handleTextOrImage(String type, JSONObject node, JSONObject data, boolean srcFallbackName) {
        return ElnImageHandler.handleTextOrImage(type, node, data, srcFallbackName);
    }

    public static JSONArray handleElnSingleImage(JSONArray imageList, String type) {
        return ElnImageHandler.handleElnSingleImage(imageList, type);
    }

    /** 单图处理（默认类型重载）。 */
    public static JSONArray handleElnSingleImage(JSONArray imageList) {
        return ElnImageHandler.handleElnSingleImage(imageList);
    }

    public static JSONObject handleLinkNodeContent(String title, String href, String className) {
        return ElnImageHandler.handleLinkNodeContent(title, href, className);
    }

    /** ELN 图片路径。 */
    public static String getElnImagePath(String imageSrc) {
        return ElnImageHandler.getElnImagePath(imageSrc);
    }

    /** ELN 图片路径（指定是否为 ELN 表格内图片）。 */
    public static String getElnImagePath(String imageSrc, boolean isElnTable) {
        return ElnImageHandler.getElnImagePath(imageSrc, isElnTable);
    }

    // ===== 表格 =====

    public static Object creatTableNode(JSONObject data, JSONObject cell, String fieldName,
                                        JSONArray dataSetPath, String type, double width) {
        return ElnTableNodeBuilder.creatTableNode(data, cell, fieldName, dataSetPath, type, width);
    }

    public static JSONObject handleELNTable(Object data, int parIndex, JSONObject cell, String fieldName, JSONArray dataSetPath) {
        // Mutates and returns the same cell, and replaces the list later returned by
        // getElnTableIds.
        return ElnTableHandler.handleELNTable(data, parIndex, cell, fieldName, dataSetPath);
    }

    public static JSONArray getElnTableIds() {
        // Reflects only the most recent handleELNTable call that received non-empty data.
        return ElnTableHandler.getElnTableIds();
    }

    public static JSONArray handleNormalElnHandle(Object data, JSONObject databindNode, double sectionWidth,
                                                  String fieldName, DealReport self) {
        // Returns null for empty or non-array data, otherwise a node list that may be empty.
        return ElnTableHandler.handleNormalElnHandle(data, databindNode, sectionWidth, fieldName, self);
    }

    // ===== 坐标 =====

    /** 获取单元格视觉坐标。 */
    public static JSONObject getCellCoordinate(JSONObject table, JSONObject cellItem) {
        return ElnCoordinateUtils.getCellCoordinate(table, cellItem);
    }

    /** 更新表格视觉坐标。 */
    public static JSONObject updateVisionCoordinate(JSONObject table) {
        return ElnCoordinateUtils.updateVisionCoordinate(table);
    }

    // ===== 富文本/自定义节点 =====

    /** 依据 HTML 创建自定义节点（数组输出）。 */
    public static JSONArray createCustomHtmlNode(String html, Object richTxtStyle, JSONObject parentNode, JSONObject pageOption) {
        return WordEditorSupport.createCustomHtmlNode(html, richTxtStyle, parentNode, pageOption);
    }

    /**
     * 创建单个 CustomHtmlNode 节点，attrs.htmlContent 为传入的 HTML。
     */
    public static JSONObject createCustomNode(String html) {
        // No id attribute is added, unlike the table, row, cell, paragraph and image templates.
        return ElnNodeModels.newCustomNodeModel(html);
    }

    /**
     * 创建一行红色加粗错误段落（fontWeight 700、fontColor #FF0000、fontSize 12pt）。
     */
    public static JSONObject createErrorParagraph(String text) {
        JSONObject paragraph = ElnNodeModels.newParagraphNodeModel();
        JSONObject attrs = new JSONObject(true);
        // fontWeight is the string "700" and overrides the template's numeric 400 in the merged
        // mark attrs; the 宋体 family is kept.
        attrs.put("fontWeight", "700");
        attrs.put("fontColor", "#FF0000");
        attrs.put("fontSize", "12pt");
        JSONObject text2 = creatTextNode(text, attrs);
        JSONArray content = new JSONArray();
        content.add(text2);
        // Replaces the template's empty content list with one holding the single text node; text
        // "" shows as a single space.
        paragraph.put("content", content);
        return paragraph;
    }
}
