/*
 * Fills image-like nodes of an editor JSON document from report data, and tidies text and list
 * nodes during report filling. Each image entry point reads the lookup key from a node's attrs
 * (replaceAgainDataSet or bindData.dataset), fetches that value from the data context and asks
 * RuleEvaluator whether rules hide the node. It then rewrites attrs in place (src, transform, id,
 * hiddenImage, chart or component config) or splices the content array so one node becomes
 * several. Methods that splice return an adjusted loop index so the caller's next increment lands
 * on the first unvisited node. Mutable static fields on DealReport (docRules, incrementalReplace,
 * currTableRuleHiddenClone, reOrderObj) are read and written, so results depend on what earlier
 * calls left there.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报告填充中图片、图表、组件及文本节点的数据回填工具。
 */
final class ImageNodeReplacer {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImageNodeReplacer.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private ImageNodeReplacer() {
    }

    /**
     * 处理段落下的图片内容
     *
     * @param subNode          编辑器段落下的子节点（一般为图片）
     * @param jsonContentParam 填充数据
     * @param docRulesParam    文档规则配置，为 null 时按空规则处理
     * @param hideDatabindMock 是否隐藏数据绑定的模拟数据
     * @return 处理后的图片节点对象，如果子节点应被规则隐藏或为重复克隆节点则返回 null
     */
    public static JSONObject processImageContent(JSONObject subNode, JSONObject jsonContentParam, JSONObject docRulesParam, boolean hideDatabindMock) {
        JSONObject jsonContent = jsonContentParam;
        // A null rule set becomes an empty ordered object, so RuleEvaluator always receives a
        // non-null rules object.
        JSONObject docRules = docRulesParam == null ? new JSONObject(true) : docRulesParam;
        // 获取子节点的 bindData 信息
        JSONObject attrs = ReportJsonUtils.attrsOf(subNode);
        // The mock flag is written onto the node itself, so it travels with the returned node.
        attrs.put("hideDatabindMock", hideDatabindMock);
        JSONObject bindData = attrs == null ? null : attrs.getJSONObject("bindData");
        // 先恢复显示，是否隐藏由下方数据重新决定
        if (attrs != null && Boolean.TRUE.equals(attrs.getBoolean("hiddenImage"))) {
            attrs.put("hiddenImage", false);
        }

        // 规则隐藏的节点或重复克隆的节点不输出
        JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(subNode, jsonContent, docRules, false, null);
        if ((ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden")))
                || (attrs != null && Boolean.TRUE.equals(attrs.getBoolean("isRepeatClone")))) {
            return null;
        }

        // 如果存在绑定的数据并确保 isBindData 为 true
        if (bindData != null && Boolean.TRUE.equals(bindData.getBoolean("isBindData"))) {
            String dataKey = bindData.getString("dataset");
            // A null jsonContent counts as no value, which leads to the hide branch below unless
            // incremental replacement is on.
            Object dataValueObj = jsonContent == null ? null : jsonContent.get(dataKey);

            // The stored transform is a JSON string; when it is absent or cannot be parsed, a
            // fresh ordered object is used, so the puts below never hit null.
            JSONObject transformObj = attrs.getString("transform") == null
                    ? new JSONObject(true)
                    : ReportJsonUtils.parseOrNull(attrs.getString("transform"));
            if (transformObj == null) {
                transformObj = new JSONObject(true);
            }
            // isRealSize starts false and becomes true only when the data supplies both
            // dimensions.
            transformObj.put("isRealSize", false);

            // is fit ? 是的话，则长宽像素置为0
            boolean isFit = attrs.get("fit") == null || Boolean.TRUE.equals(attrs.getBoolean("fit"));
            if (isFit) {
                transformObj.put("width", 0);
                transformObj.put("height", 0);
            }
            if (dataValueObj instanceof JSONObject) {
                JSONObject dv = (JSONObject) dataValueObj;
                // Both dimensions must be non-zero. For example, data {width: 300, height: 0}
                // keeps 0 by 0 with isRealSize false, while {width: 300, height: 200} stores px2cm
                // of each and sets isRealSize true. Non-fit nodes ignore the data size.
                if (dv.getDoubleValue("width") != 0 && dv.getDoubleValue("height") != 0 && isFit) {
                    transformObj.put("width", PixelCalculator.px2cm(dv.getDoubleValue("width")));
                    transformObj.put("height", PixelCalculator.px2cm(dv.getDoubleValue("height")));
                    transformObj.put("isRealSize", true);
                }
            }
            // Serialized once here so every branch below writes the same transform string.
            String transform = JSON.toJSONString(transformObj);
            if (dataValueObj != null) { // 数据集里有该值
                // Only element 0 of an array becomes this node's src; later elements are not
                // turned into nodes here, unlike replaceImageNode, which builds one node per
                // element.
                if (dataValueObj instanceof JSONArray) { // 多图：仅取首图填充当前节点
                    JSONArray dataValueArr = (JSONArray) dataValueObj;
                    if (!dataValueArr.isEmpty()) {
                        LOGGER.warn("[DealReport] processImageContent \u591a\u56fe\u5206\u652f\u539f JS \u5f15\u7528\u672a\u5b9a\u4e49\u95ed\u5305\u53d8\u91cf\uff0c\u964d\u7ea7\u4e3a\u9996\u56fe\u8282\u70b9");
                        Object item = dataValueArr.get(0);
                        // src：图片对象取其 src；无 src 时用原值的字符串形式
                        attrs.put("src", (item instanceof JSONObject)
                                ? (((JSONObject) item).getString("src") == null ? String.valueOf(item)
                                : ((JSONObject) item).getString("src"))
                                : String.valueOf(item));
                        attrs.put("transform", transform);
                        // A fresh id is assigned whenever the node is rewritten, so the filled
                        // node does not keep the id it had before filling.
                        attrs.put("id", WordEditorSupport.getUUid());
                    } else {
                        // An empty array keeps the node but marks it hidden, with the recomputed
                        // transform.
                        attrs.put("transform", transform);
                        attrs.put("id", WordEditorSupport.getUUid());
                        attrs.put("hiddenImage", true);
                    }
                } else { // 单个图片资源（对象或字符串）
                    // src：图片对象取其 src；无 src 时用原值的字符串形式
                    attrs.put("src", (dataValueObj instanceof JSONObject)
                            ? (((JSONObject) dataValueObj).getString("src") == null ? String.valueOf(dataValueObj)
                            : ((JSONObject) dataValueObj).getString("src"))
                            : String.valueOf(dataValueObj));
                    attrs.put("transform", transform);
                    attrs.put("id", WordEditorSupport.getUUid());
                }
            } else if (!DealReport.incrementalReplace || dataValueObj != null) {
                // 如果没有对应的图片资源，隐藏图片节点；增量替换时保持原节点不动
                attrs.put("transform", transform);
                attrs.put("id", WordEditorSupport.getUUid());
                attrs.put("hiddenImage", true);
            }
        }
        // The same subNode instance is returned, mutated in place; nodes without
        // bindData.isBindData only get the hideDatabindMock write and the hiddenImage reset.
        return subNode;
    }

    /**
     * 合并规则条件中的节点样式到 mark.attrs
     */
    static JSONObject mergeMarkAttrs(JSONObject mark, JSONObject ruleInfo) {
        // Builds a new attrs map from the mark's attrs first and then every ruleInfo entry, so on
        // a shared key the rule value wins; the caller stores the result back into the mark.
        JSONObject merged = new JSONObject(true);
        Object attrs = mark.get("attrs");
        if (attrs instanceof JSONObject) {
            merged.putAll(ReportJsonUtils.deepClone((JSONObject) attrs));
        }
        if (ruleInfo != null) {
            merged.putAll(ReportJsonUtils.deepClone(ruleInfo));
        }
        return merged;
    }

    /**
     * 计算单元格可用宽度：colwidth 总像素减去左右内边距与左右边框。
     *
     * @param cell 单元格节点
     * @return 内容区宽度（像素）
     */
    static double calcCellWdth(JSONObject cell) {
        // The result is in pixels: colwidth entries are summed, then left and right padding (each
        // defaulting to 5) and four border terms are subtracted. For example, colwidth [120, 80]
        // with no padding attrs gives 200 − 5 − 5 = 190, less the border terms.
        JSONObject attrs = ReportJsonUtils.attrsOf(cell);
        JSONArray colwidth = attrs.getJSONArray("colwidth");
        double sum = 0.0;
        if (colwidth != null) {
            for (int i = 0; i < colwidth.size(); i++) {
                sum += PixelCalculator.toNumber(colwidth.get(i));
            }
        }
        // Entries 1 and 3 of borderWidth and of borderWidthPadding are read as points (defaults
        // 0.75 and 0) and converted by pt2px before being subtracted; a missing colwidth
        // contributes 0 to the sum.
        return sum
                - ReportJsonUtils.parseFloatOr(attrs.get("paddingLeft"), 5.0)
                - ReportJsonUtils.parseFloatOr(attrs.get("paddingRight"), 5.0)
                - PixelCalculator.pt2px(ReportJsonUtils.parseFloatOr(ReportJsonUtils.nestedGet(attrs, "borderWidth", 1), 0.75))
                - PixelCalculator.pt2px(ReportJsonUtils.parseFloatOr(ReportJsonUtils.nestedGet(attrs, "borderWidth", 3), 0.75))
                - PixelCalculator.pt2px(ReportJsonUtils.parseFloatOr(ReportJsonUtils.nestedGet(attrs, "borderWidthPadding", 1), 0.0))
                - PixelCalculator.pt2px(ReportJsonUtils.parseFloatOr(ReportJsonUtils.nestedGet(attrs, "borderWidthPadding", 3), 0.0));
    }

    /**
     * 单图时将数据集上的边距写入单元格 attrs.paddingXxx（pt 转 px 并经 subPixelValue 处理）。
     *
     * @param cell      单元格节点
     * @param imageItem 单图数据项（含 top/bottom/left/right）
     */
    static void applyImagePadding(JSONObject cell, JSONObject imageItem) {
        // A null item means there is nothing to apply; replaceImageNode passes only the sole entry
        // of a one-image value.
        if (imageItem == null) {
            return;
        }
        JSONObject cellAttrs = ReportJsonUtils.attrsOf(cell);
        // Each side is written only when its value is truthy, so a zero or absent side keeps the
        // cell's existing padding. Values arrive in points and are stored as pixels after
        // subPixelValue.
        if (ReportJsonUtils.isTruthy(imageItem.get("top"))) {
            cellAttrs.put("paddingTop", PixelCalculator.subPixelValue(
                    PixelCalculator.pt2px(PixelCalculator.toNumber(imageItem.get("top")))));
        }
        if (ReportJsonUtils.isTruthy(imageItem.get("bottom"))) {
            cellAttrs.put("paddingBottom", PixelCalculator.subPixelValue(
                    PixelCalculator.pt2px(PixelCalculator.toNumber(imageItem.get("bottom")))));
        }
        if (ReportJsonUtils.isTruthy(imageItem.get("right"))) {
            cellAttrs.put("paddingRight", PixelCalculator.subPixelValue(
                    PixelCalculator.pt2px(PixelCalculator.toNumber(imageItem.get("right")))));
        }
        if (ReportJsonUtils.isTruthy(imageItem.get("left"))) {
            cellAttrs.put("paddingLeft", PixelCalculator.subPixelValue(
                    PixelCalculator.pt2px(PixelCalculator.toNumber(imageItem.get("left")))));
        }
    }

    /**
     * 处理单元格内 image/chart/word 等节点的数据回填与规则处理。
     *
     * <p>返回更新后的循环索引 {@code i}，供调用方在 splice 后继续迭代。</p>
     *
     * @param item       当前节点
     * @param itemAttrs  item.attrs
     * @param data       单元格数据上下文
     * @param cell       所属单元格节点
     * @param parContent 单元格 content 数组
     * @param parIndex   item 在 parContent 中的位置
     * @param index      当前循环索引 i
     * @return 处理后的 i（可能因节点替换/删除而调整）；单元格 content 被替换时返回 {@link Integer#MIN_VALUE}
     */
    static int replaceImageNode(JSONObject item, JSONObject itemAttrs, Object data, JSONObject cell,
                                 JSONArray parContent, int parIndex, int index) {
        // Runs before the deep clone below, so the snapshot already includes its changes.
        ReportNodeBuilder.backfillImagePosType(item);
        // 按规则计算是否隐藏，结果记录在 ruleHiddenNode
        JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(item, data, DealReport.docRules, false, null);
        itemAttrs.put("ruleHiddenNode", ruleInfo != null
                && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden")));
        // Snapshot taken before any attrs are rewritten; the chart branch reads the original width
        // and height from it.
        JSONObject itemClone = ReportJsonUtils.deepClone(item);
        Object attrsType = itemAttrs.get("type");
        // Only image, sign, vueComponent and line nodes, or nodes with no type, are filled; any
        // other type is left unchanged at the same index.
        if (attrsType != null && !"image".equals(attrsType) && !"sign".equals(attrsType)
                && !"vueComponent".equals(attrsType) && !"line".equals(attrsType)) {
            return index;
        }
        // A non-empty replaceAgainDataSet takes priority over bindData.dataset as the lookup key;
        // text is null when neither exists.
        String text = (itemAttrs.getString("replaceAgainDataSet") != null && !itemAttrs.getString("replaceAgainDataSet").isEmpty())
                ? itemAttrs.getString("replaceAgainDataSet")
                : (itemAttrs.getJSONObject("bindData") == null ? null
                : itemAttrs.getJSONObject("bindData").getString("dataset"));
        Object boundData = TableCellDataReplacer.getFieldOrMiss(data, text);
        // A copy made by an earlier expansion (isRepeatClone is true for every element after the
        // first) is deleted when its data is present, so reprocessing rebuilds all copies from the
        // first node instead of adding more. Returning index − 1 makes the caller's increment
        // revisit the slot the next node slid into.
        if (Boolean.TRUE.equals(itemAttrs.getBoolean("isRepeatClone"))
                && boundData != ReportJsonUtils.DEEP_FIND_MISS
                && ReportJsonUtils.isTruthy(boundData)) {
            ReportJsonUtils.splice(parContent, index, 1);
            return index - 1;
        }
        // Nodes using replaceAgainDataSet count as bound even without bindData.isBindData.
        boolean isBindImage = (itemAttrs.getString("replaceAgainDataSet") != null && !itemAttrs.getString("replaceAgainDataSet").isEmpty())
                || (itemAttrs.getJSONObject("bindData") != null
                && Boolean.TRUE.equals(itemAttrs.getJSONObject("bindData").getBoolean("isBindData")));
        if (!isBindImage) {
            return index;
        }
        Object imageData = TableCellDataReplacer.getFieldOrMiss(data, text);
        // Typed wrapper values {type, value} are handled first; any other value falls through to
        // the generic src and transform logic below.
        if (imageData != ReportJsonUtils.DEEP_FIND_MISS
                && ReportJsonUtils.isTruthy(imageData)
                && imageData instanceof JSONObject
                && ("image".equals(((JSONObject) imageData).getString("type"))
                || "chart".equals(((JSONObject) imageData).getString("type"))
                || "word".equals(((JSONObject) imageData).getString("type")))) {
            String imgType = ((JSONObject) imageData).getString("type");
            if ("word".equals(imgType)) {
                // The word value is converted to fit the cell's content width in centimetres; how
                // the result is inserted depends on the type of the first resulting node.
                double cellWdth = calcCellWdth(cell);
                JSONArray insertNodes = WordNodesJsonProcessor.handleWordNodesJSON(
                        ReportJsonUtils.deepClone(ReportJsonUtils.toNodeArray(((JSONObject) imageData).get("value"))),
                        PixelCalculator.px2cm(cellWdth), text);
                if (insertNodes != null && !insertNodes.isEmpty()) {
                    String firstType = insertNodes.getJSONObject(0).getString("type");
                    // Text nodes become the children of item, which stays in place, so the index
                    // is unchanged.
                    if ("text".equals(firstType)) {
                        item.put("content", insertNodes);
                        return index;
                    } else if ("image".equals(firstType)) {
                        WordNodesJsonProcessor.handleReplaceNodes(
                                insertNodes,
                                text,
                                false,
                                ReportJsonUtils.attrsOf(item).getJSONArray("visibleRuleIds"),
                                null,
                                ReportJsonUtils.attrsOf(item).get("ruleHidden"));
                        // Image nodes replace item inside parContent; for n inserted nodes the
                        // index moves by n − 1. For example, 3 nodes turn index 4 into 6, the last
                        // inserted node.
                        ReportJsonUtils.spliceReplace(parContent, index, 1, insertNodes);
                        return index + insertNodes.size() - 1;
                    } else {
                        WordNodesJsonProcessor.handleReplaceNodes(
                                insertNodes,
                                text,
                                false,
                                ReportJsonUtils.attrsOf(item).getJSONArray("visibleRuleIds"),
                                null,
                                ReportJsonUtils.attrsOf(item).get("ruleHidden"));
                        // Other node kinds replace the whole entry at parIndex in the cell's
                        // content, and addContentNum records the n − 1 extra entries; MIN_VALUE
                        // signals that the cell content itself was replaced.
                        ReportJsonUtils.spliceReplace(cell.getJSONArray("content"), parIndex, 1, insertNodes);
                        ReportJsonUtils.attrsOf(cell).put("addContentNum", insertNodes.size() - 1);
                        return Integer.MIN_VALUE;
                    }
                } else {
                    // An empty conversion leaves a single space as the item's first text and also
                    // returns MIN_VALUE.
                    TableCellDataReplacer.setFirstText(item, " ");
                    return Integer.MIN_VALUE;
                }
            } else {
                // value is normalized to an array in place on imageData: "a.png" becomes ["a.png"]
                // and null becomes [].
                Object imgValue = ((JSONObject) imageData).get("value");
                if (!(imgValue instanceof JSONArray)) {
                    JSONArray arr = new JSONArray();
                    if (imgValue != null) {
                        arr.add(imgValue);
                    }
                    ((JSONObject) imageData).put("value", arr);
                    imgValue = arr;
                }
                JSONArray singleImageNodes = WordEditorSupport.handleElnSingleImage((JSONArray) imgValue);
                // When handleElnSingleImage produces nothing, control continues to the generic
                // handling below, with imageData still the wrapper object.
                if (singleImageNodes != null && !singleImageNodes.isEmpty()) {
                    WordNodesJsonProcessor.handleReplaceNodes(singleImageNodes, text, false, null, null, null);
                    ReportJsonUtils.spliceReplace(parContent, index, 1, singleImageNodes);
                    // Cell padding from the data is applied only when there is exactly one image.
                    if (((JSONArray) imgValue).size() == 1) {
                        applyImagePadding(cell, ((JSONArray) imgValue).getJSONObject(0));
                    }
                    return index + singleImageNodes.size() - 1;
                }
            }
        }
        // Same sizing rules as processImageContent, except that fit is looked up through
        // getFieldOrMiss and a missing fit counts as fit.
        JSONObject transformObj = ReportJsonUtils.parseTransform(itemAttrs.get("transform"));
        transformObj.put("isRealSize", false);
        boolean isChart = attrsType != null && "line".equals(attrsType);
        Object fitVal = TableCellDataReplacer.getFieldOrMiss(itemAttrs, "fit");
        // 缺失 fit 视为 true
        boolean isFit = ReportJsonUtils.isTruthy(fitVal) || fitVal == ReportJsonUtils.DEEP_FIND_MISS;
        if (isFit) {
            transformObj.put("width", 0);
            transformObj.put("height", 0);
        }
        if (imageData instanceof JSONObject) {
            JSONObject imgObj = (JSONObject) imageData;
            if (ReportJsonUtils.isTruthy(imgObj.get("width"))
                    && ReportJsonUtils.isTruthy(imgObj.get("height")) && isFit) {
                transformObj.put("width", PixelCalculator.px2cm(PixelCalculator.toNumber(imgObj.get("width"))));
                transformObj.put("height", PixelCalculator.px2cm(PixelCalculator.toNumber(imgObj.get("height"))));
                transformObj.put("isRealSize", true);
            }
        }
        // Line charts start from the pre-rewrite width and height instead of 0, replace them with
        // the data size only when fit, and are always marked isRealSize.
        if (isChart) {
            JSONObject transformOrigin = ReportJsonUtils.parseTransform(
                    itemClone == null ? null : ReportJsonUtils.attrsOf(itemClone).get("transform"));
            transformObj.put("width", transformOrigin.get("width"));
            transformObj.put("height", transformOrigin.get("height"));
            if (imageData instanceof JSONObject) {
                JSONObject imgObj = (JSONObject) imageData;
                if (ReportJsonUtils.isTruthy(imgObj.get("width"))
                        && ReportJsonUtils.isTruthy(imgObj.get("height")) && isFit) {
                    transformObj.put("width", PixelCalculator.px2cm(PixelCalculator.toNumber(imgObj.get("width"))));
                    transformObj.put("height", PixelCalculator.px2cm(PixelCalculator.toNumber(imgObj.get("height"))));
                }
            }
            transformObj.put("isRealSize", true);
        }
        String transform = transformObj.toJSONString();
        // Truthy data that was found clears any earlier hidden flag before the flag is derived
        // again below.
        if (imageData != ReportJsonUtils.DEEP_FIND_MISS && ReportJsonUtils.isTruthy(imageData)) {
            if (Boolean.TRUE.equals(itemAttrs.getBoolean("hiddenImage"))) {
                itemAttrs.put("hiddenImage", false);
            }
            if (imageData instanceof JSONArray) {
                JSONArray imgArr = (JSONArray) imageData;
                if (!imgArr.isEmpty()) {
                    // Each array element gets its own deep copy of item. For example, two entries
                    // at index 3 produce nodes with isRepeatClone false and true, those replace
                    // the original, and the method returns 4.
                    JSONArray list = new JSONArray();
                    for (int iindex = 0; iindex < imgArr.size(); iindex++) {
                        Object iitem = imgArr.get(iindex);
                        JSONObject arr = ReportJsonUtils.deepClone(item);
                        JSONObject arrAttrs = ReportJsonUtils.attrsOf(arr);
                        // An object element without src gets an empty src and is hidden; a null
                        // element gives a null src, also hidden; any other element uses its string
                        // form.
                        String src = (iitem instanceof JSONObject)
                                ? (((JSONObject) iitem).getString("src") != null
                                ? ((JSONObject) iitem).getString("src") : "")
                                : (iitem == null ? null : String.valueOf(iitem));
                        arrAttrs.put("src", src);
                        // An element with its own truthy width and height gets a transform holding
                        // only those two sizes in cm plus isRealSize, instead of the shared
                        // transform.
                        if (iitem instanceof JSONObject
                                && ReportJsonUtils.isTruthy(((JSONObject) iitem).get("width"))
                                && ReportJsonUtils.isTruthy(((JSONObject) iitem).get("height")) && isFit) {
                            JSONObject t = new JSONObject(true);
                            t.put("width", PixelCalculator.px2cm(PixelCalculator.toNumber(((JSONObject) iitem).get("width"))));
                            t.put("height", PixelCalculator.px2cm(PixelCalculator.toNumber(((JSONObject) iitem).get("height"))));
                            t.put("isRealSize", true);
                            arrAttrs.put("transform", t.toJSONString());
                        } else {
                            arrAttrs.put("transform", transform);
                        }
                        arrAttrs.put("isRepeatClone", iindex != 0);
                        arrAttrs.put("id", WordEditorSupport.getUUid());
                        ReportNodeBuilder.imageSrcAddSlash(arr);
                        // hiddenImage is derived from the src computed before imageSrcAddSlash
                        // ran.
                        arrAttrs.put("hiddenImage", src == null || src.isEmpty());
                        list.add(arr);
                    }
                    ReportJsonUtils.spliceReplace(parContent, index, 1, list);
                    return index + list.size() - 1;
                } else {
                    // An empty array keeps item at the same index but hides it.
                    itemAttrs.put("transform", transform);
                    itemAttrs.put("id", WordEditorSupport.getUUid());
                    itemAttrs.put("hiddenImage", true);
                }
            } else {
                String attrsTypeStr = itemAttrs.getString("type");
                // vueComponent nodes receive the whole value as JSON params, line charts receive
                // it as echartConfig with src cleared, and other types take src from the value.
                if ("vueComponent".equals(attrsTypeStr)) {
                    itemAttrs.put("vueComponentParams", JSON.toJSONString(imageData));
                } else if (isChart) {
                    itemAttrs.put("src", "");
                    itemAttrs.put("echartConfig", JSON.toJSONString(imageData));
                    itemAttrs.put("filterChartConfig", "");
                } else {
                    String src = (imageData instanceof JSONObject)
                            ? (((JSONObject) imageData).getString("src") != null
                            ? ((JSONObject) imageData).getString("src") : "")
                            : String.valueOf(imageData);
                    itemAttrs.put("src", src);
                }
                ReportNodeBuilder.imageSrcAddSlash(item);
                itemAttrs.put("transform", transform);
                itemAttrs.put("id", WordEditorSupport.getUUid());
                boolean emptyObj = imageData instanceof JSONObject && ((JSONObject) imageData).isEmpty();
                String curSrc = itemAttrs.getString("src");
                // Non-chart nodes hide on an empty src; charts hide only when the data is an empty
                // object, because their src was just set to empty.
                itemAttrs.put("hiddenImage", (!isChart && (curSrc == null || curSrc.isEmpty())) || (isChart && emptyObj));
            }
        } else if (!DealReport.incrementalReplace || imageData != ReportJsonUtils.DEEP_FIND_MISS) {
            // 无数据时隐藏图片；增量替换且字段缺失时保持原节点不动
            itemAttrs.put("transform", transform);
            itemAttrs.put("id", WordEditorSupport.getUUid());
            itemAttrs.put("hiddenImage", true);
        }
        return index;
    }

    /**
     * 处理单元格内文本节点的规则与字段标记。
     *
     * @param item       当前文本节点
     * @param data       单元格数据上下文
     * @param parContent 单元格 content 数组
     * @param index      节点索引
     * @return 处理后的索引；空节点置空格时返回 index，删除零宽节点时返回 index-1
     */
    static int replaceTextNode(JSONObject item, Object data, JSONArray parContent, int index) {
        // Only the first ruleMark and the first fieldMark are considered; null entries in marks
        // are skipped.
        JSONArray nodeMarks = item.getJSONArray("marks");
        int markIndex = -1;
        int fieldMarkIndex = -1;
        if (nodeMarks != null) {
            for (int mi = 0; mi < nodeMarks.size(); mi++) {
                JSONObject m = nodeMarks.getJSONObject(mi);
                if (m == null) {
                    continue;
                }
                if (markIndex == -1 && "ruleMark".equals(m.getString("type"))) {
                    markIndex = mi;
                }
                if (fieldMarkIndex == -1 && "fieldMark".equals(m.getString("type"))) {
                    fieldMarkIndex = mi;
                }
            }
        }
        JSONObject textRuleMark = markIndex >= 0 ? nodeMarks.getJSONObject(markIndex) : null;
        JSONObject fieldMark = fieldMarkIndex >= 0 ? nodeMarks.getJSONObject(fieldMarkIndex) : null;
        // The text mark's rule is evaluated against the cell data using the shared
        // DealReport.docRules.
        JSONObject ruleInfo = textRuleMark == null ? null
                : RuleEvaluator.getMarkRuleInfo(textRuleMark, data, DealReport.docRules, null, false);
        if (ruleInfo != null) {
            // 规则结果合并到 ruleMark；命中隐藏时标记当前表格行需隐藏
            nodeMarks.getJSONObject(markIndex).put("attrs", mergeMarkAttrs(nodeMarks.getJSONObject(markIndex), ruleInfo));
            // Once currTableRuleHiddenClone is true, this method never sets it back to false.
            if (!DealReport.currTableRuleHiddenClone) {
                DealReport.currTableRuleHiddenClone = Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"));
            }
        }
        // With dynamicMatchRule set, a copy of the whole data context is stored on the field mark
        // as dynamicData; attrs is replaced by a new map holding the old entries plus that key.
        if (fieldMark != null && ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(fieldMark).get("dynamicMatchRule"))) {
            JSONObject fm = nodeMarks.getJSONObject(fieldMarkIndex);
            JSONObject merged = new JSONObject(true);
            Object attrsVal = fm.get("attrs");
            if (attrsVal instanceof JSONObject) {
                merged.putAll(ReportJsonUtils.deepClone((JSONObject) attrsVal));
            }
            merged.put("dynamicData", ReportJsonUtils.deepClone(data));
            fm.put("attrs", merged);
        }
        String txt = item.getString("text");
        // Empty text becomes one space and the node stays. A node made of exactly one zero-width
        // character is deleted, and the index steps back so the caller does not skip the next
        // node. Longer text containing such characters is kept.
        if (txt != null && txt.isEmpty()) {
            item.put("text", " ");
        } else if (txt != null && txt.length() == 1 && isZeroWidthChar(txt.charAt(0))) {
            ReportJsonUtils.splice(parContent, index, 1);
            return index - 1;
        }
        return index;
    }

    /**
     * 判断是否为零宽 Unicode 字符。
     *
     * @param c 字符
     * @return 零宽返回 true
     */
    private static boolean isZeroWidthChar(char c) {
        // Zero width space, zero width non-joiner, zero width joiner and the byte order mark.
        return c == '\u200b' || c == '\u200c' || c == '\u200d' || c == '\ufeff';
    }

    /**
     * 处理列表重复填充时的 listKey 重新编排。
     *
     * @param listItem 列表项节点
     */
    static void handleListMarkRepeat(JSONObject listItem) {
        JSONObject attrs = ReportJsonUtils.attrsOf(listItem);
        // Every call gives the list item a new id, whether or not reordering applies.
        attrs.put("id", WordEditorSupport.getUUid());
        // reOrderObj is shared across calls. It holds allListKey (generated keys), currListNum and
        // maxListNum (a 1-based cycling position), firstListKey, currListKey and flags. Nothing
        // beyond the id and hasInitListMarker changes unless reOrder is truthy.
        JSONObject ro = DealReport.reOrderObj;
        if (ro != null && ReportJsonUtils.isTruthy(ro.get("reOrder"))) {
            Object listKey = attrs.get("listKey");
            // While still on the first row, a listKey that differs from both the first and the
            // current key opens a new slot. maxListNum grows by one (absent or falsy counts as 1,
            // giving 2) and becomes the current position, and addMarginArr requests a new key.
            if (ReportJsonUtils.isTruthy(ro.get("isFirstRow"))
                    && !Objects.equals(ro.get("firstListKey"), listKey)
                    && ro.get("currListKey") != null && !Objects.equals(listKey, ro.get("currListKey"))) {
                int nextMax = ReportJsonUtils.isTruthy(ro.get("maxListNum")) ? ReportJsonUtils.intOf(ro.get("maxListNum")) + 1 : 2;
                ro.put("maxListNum", nextMax);
                ro.put("currListNum", nextMax);
                ro.put("addMarginArr", true);
            }
            Object idxObj = ro.get("index");
            // A missing or non-numeric index counts as non-zero, so the remapping is skipped only
            // for a numeric 0 without a truthy repeatIndex.
            boolean indexNotZero = !(idxObj instanceof Number) || ((Number) idxObj).doubleValue() != 0;
            if (indexNotZero || ReportJsonUtils.isTruthy(ro.get("repeatIndex"))) {
                // A pending addMarginArr appends one generated key and records this listKey as
                // current. The first key seen is remembered, and seeing that key again ends the
                // first row.
                if (ReportJsonUtils.isTruthy(ro.get("addMarginArr"))) {
                    ro.put("addMarginArr", false);
                    JSONArray allListKey = ro.getJSONArray("allListKey");
                    if (allListKey != null) {
                        allListKey.add(WordEditorSupport.getUUid());
                    } else {
                        allListKey = new JSONArray();
                        allListKey.add(WordEditorSupport.getUUid());
                        ro.put("allListKey", allListKey);
                    }
                    ro.put("currListKey", listKey);
                    if (ro.get("firstListKey") == null) {
                        ro.put("firstListKey", listKey);
                    } else if (Objects.equals(ro.get("firstListKey"), listKey)) {
                        ro.put("isFirstRow", false);
                    }
                }
                // For example, with allListKey [k1, k2], currListNum 2 and maxListNum 2, the item
                // gets k2 and currListNum wraps to 1, so the next item gets k1. An out-of-range
                // position yields a null listKey.
                if (ReportJsonUtils.isTruthy(ro.get("currListNum"))) {
                    int currListNum = ReportJsonUtils.intOf(ro.get("currListNum"));
                    JSONArray allListKey = ro.getJSONArray("allListKey");
                    attrs.put("listKey", allListKey != null && currListNum - 1 >= 0 && currListNum - 1 < allListKey.size()
                            ? allListKey.get(currListNum - 1) : null);
                    Object maxListNumObj = ro.get("maxListNum");
                    if (maxListNumObj instanceof Number && ReportJsonUtils.intOf(maxListNumObj) == currListNum) {
                        ro.put("currListNum", 1);
                    } else {
                        ro.put("currListNum", currListNum + 1);
                    }
                } else {
                    // Without a position, every item gets the first generated key, or null when
                    // none exists.
                    JSONArray allListKey = ro.getJSONArray("allListKey");
                    attrs.put("listKey", allListKey != null && !allListKey.isEmpty() ? allListKey.get(0) : null);
                }
            }
        }
        // Reset on every call, including when reordering is off.
        attrs.put("hasInitListMarker", false);
    }

    /**
     * 在节点 marks 数组中查找指定 type 的 mark 索引。
     *
     * @param node     节点
     * @param markType mark 类型
     * @return 索引，未找到返回 -1
     */
    static int findMarkIndex(JSONObject node, String markType) {
        // Returns the first match only; a null node or absent marks gives -1.
        JSONArray nodeMarks = node == null ? null : node.getJSONArray("marks");
        if (nodeMarks == null) {
            return -1;
        }
        for (int mi = 0; mi < nodeMarks.size(); mi++) {
            JSONObject m = nodeMarks.getJSONObject(mi);
            if (m != null && markType.equals(m.getString("type"))) {
                return mi;
            }
        }
        return -1;
    }

    /**
     * 向 mark 的 attrs 合并写入字段。
     *
     * @param mark  mark 对象
     * @param key   字段名
     * @param value 字段值
     */
    static void putMarkAttr(JSONObject mark, String key, Object value) {
        // attrs is replaced by a new map, so code still holding the previous attrs object does not
        // see the new key.
        JSONObject merged = new JSONObject(true);
        Object attrsVal = mark.get("attrs");
        if (attrsVal instanceof JSONObject) {
            merged.putAll(ReportJsonUtils.deepClone((JSONObject) attrsVal));
        }
        merged.put(key, value);
        mark.put("attrs", merged);
    }

    /**
     * 循环数据中图片节点的内容回填。
     */
    static int replaceRepeatImageNode(JSONObject textNode, JSONObject tnAttrs, Object data,
                                       JSONArray itemContentArr, int dataIndex, int textIndex) {
        // Counterpart of replaceImageNode for repeated data rows. Here a rule-hidden node is
        // removed rather than flagged, word values are not handled, and missing data always hides
        // the node regardless of incremental replacement.
        ReportNodeBuilder.backfillImagePosType(textNode);
        // 规则隐藏的节点直接移除
        JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(textNode, data, DealReport.docRules, false, null);
        String text = (tnAttrs.getString("replaceAgainDataSet") != null && !tnAttrs.getString("replaceAgainDataSet").isEmpty())
                ? tnAttrs.getString("replaceAgainDataSet")
                : (tnAttrs.getJSONObject("bindData") == null ? null
                : tnAttrs.getJSONObject("bindData").getString("dataset"));
        Object boundData = TableCellDataReplacer.getFieldOrMiss(data, text);
        // Removal happens before the binding check, so unbound nodes can also be dropped by rules.
        // Returning textIndex − 1 keeps the caller from skipping the node that slides into this
        // slot.
        if ((ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden")))
                || (Boolean.TRUE.equals(tnAttrs.getBoolean("isRepeatClone"))
                    && boundData != ReportJsonUtils.DEEP_FIND_MISS
                    && ReportJsonUtils.isTruthy(boundData))) {
            ReportJsonUtils.splice(itemContentArr, textIndex, 1);
            return textIndex - 1;
        }
        boolean isBindImage = (tnAttrs.getString("replaceAgainDataSet") != null && !tnAttrs.getString("replaceAgainDataSet").isEmpty())
                || (tnAttrs.getJSONObject("bindData") != null
                && Boolean.TRUE.equals(tnAttrs.getJSONObject("bindData").getBoolean("isBindData")));
        if (!isBindImage) {
            return textIndex;
        }
        // Snapshot of the node before its attrs change, used for the chart's original size.
        JSONObject textNodeClone = ReportJsonUtils.deepClone(textNode);
        // The new id is written on the entry at textIndex, which is expected to be textNode
        // itself.
        ReportJsonUtils.attrsOf(itemContentArr.getJSONObject(textIndex)).put("id", WordEditorSupport.getUUid());
        Object imageData = TableCellDataReplacer.getFieldOrMiss(data, text);
        if (imageData != ReportJsonUtils.DEEP_FIND_MISS
                && ReportJsonUtils.isTruthy(imageData)
                && imageData instanceof JSONObject
                && ("image".equals(((JSONObject) imageData).getString("type"))
                || "chart".equals(((JSONObject) imageData).getString("type")))) {
            // value is wrapped into an array the same way as in replaceImageNode.
            Object imgValue = ((JSONObject) imageData).get("value");
            if (!(imgValue instanceof JSONArray)) {
                JSONArray arr = new JSONArray();
                if (imgValue != null) {
                    arr.add(imgValue);
                }
                ((JSONObject) imageData).put("value", arr);
                imgValue = arr;
            }
            JSONArray singleImageNodes = WordEditorSupport.handleElnSingleImage((JSONArray) imgValue);
            // handleReplaceNodes runs even on an empty result (an empty array is passed when the
            // result is null), and its third argument is true for every data row after row 0.
            WordNodesJsonProcessor.handleReplaceNodes(singleImageNodes == null ? new JSONArray() : singleImageNodes,
                    text, dataIndex != 0, null, null, null);
            if (singleImageNodes != null && !singleImageNodes.isEmpty()) {
                ReportJsonUtils.spliceReplace(itemContentArr, textIndex, 1, singleImageNodes);
                return textIndex + singleImageNodes.size() - 1;
            }
            // An empty conversion leaves the node in place without the generic src and transform
            // handling.
            return textIndex;
        } else {
            // Sizing follows the same rules as in replaceImageNode: fit when missing or truthy,
            // the data size in cm when both dimensions are truthy, and the original size as the
            // base for charts.
            JSONObject transformObj = ReportJsonUtils.parseTransform(tnAttrs.get("transform"));
            boolean isChart = tnAttrs.get("type") != null && "line".equals(tnAttrs.getString("type"));
            transformObj.put("isRealSize", false);
            Object fitVal = TableCellDataReplacer.getFieldOrMiss(tnAttrs, "fit");
            // 缺失 fit 视为 true
            boolean isFit = ReportJsonUtils.isTruthy(fitVal) || fitVal == ReportJsonUtils.DEEP_FIND_MISS;
            if (isFit) {
                transformObj.put("width", 0);
                transformObj.put("height", 0);
            }
            if (imageData instanceof JSONObject) {
                JSONObject imgObj = (JSONObject) imageData;
                if (ReportJsonUtils.isTruthy(imgObj.get("width"))
                        && ReportJsonUtils.isTruthy(imgObj.get("height")) && isFit) {
                    transformObj.put("width", PixelCalculator.px2cm(PixelCalculator.toNumber(imgObj.get("width"))));
                    transformObj.put("height", PixelCalculator.px2cm(PixelCalculator.toNumber(imgObj.get("height"))));
                    transformObj.put("isRealSize", true);
                }
            }
            if (isChart) {
                JSONObject transformOrigin = ReportJsonUtils.parseTransform(
                        textNodeClone == null ? null : ReportJsonUtils.attrsOf(textNodeClone).get("transform"));
                transformObj.put("width", transformOrigin.get("width"));
                transformObj.put("height", transformOrigin.get("height"));
                if (imageData instanceof JSONObject) {
                    JSONObject imgObj = (JSONObject) imageData;
                    if (ReportJsonUtils.isTruthy(imgObj.get("width"))
                            && ReportJsonUtils.isTruthy(imgObj.get("height")) && isFit) {
                        transformObj.put("width", PixelCalculator.px2cm(PixelCalculator.toNumber(imgObj.get("width"))));
                        transformObj.put("height", PixelCalculator.px2cm(PixelCalculator.toNumber(imgObj.get("height"))));
                    }
                }
                transformObj.put("isRealSize", true);
            }
            String transform = transformObj.toJSONString();
            if (imageData != ReportJsonUtils.DEEP_FIND_MISS && ReportJsonUtils.isTruthy(imageData)) {
                if (Boolean.TRUE.equals(tnAttrs.getBoolean("hiddenImage"))) {
                    tnAttrs.put("hiddenImage", false);
                }
                // The type filter applies only after data was found; a node of any other type
                // keeps its attrs except for the cleared hiddenImage.
                if (tnAttrs.get("type") == null || "image".equals(tnAttrs.getString("type"))
                        || "sign".equals(tnAttrs.getString("type"))
                        || "vueComponent".equals(tnAttrs.getString("type"))
                        || "line".equals(tnAttrs.getString("type"))) {
                    if (imageData instanceof JSONArray) {
                        JSONArray imgArr = (JSONArray) imageData;
                        if (!imgArr.isEmpty()) {
                            JSONArray list = new JSONArray();
                            // Same per-element expansion as replaceImageNode; the return value
                            // points at the last copy.
                            for (int iindex = 0; iindex < imgArr.size(); iindex++) {
                                Object iitem = imgArr.get(iindex);
                                JSONObject arr = ReportJsonUtils.deepClone(textNode);
                                JSONObject arrAttrs = ReportJsonUtils.attrsOf(arr);
                                String src = (iitem instanceof JSONObject)
                                        ? (((JSONObject) iitem).getString("src") != null
                                        ? ((JSONObject) iitem).getString("src") : "")
                                        : (iitem == null ? null : String.valueOf(iitem));
                                arrAttrs.put("src", src);
                                if (iitem instanceof JSONObject
                                        && ReportJsonUtils.isTruthy(((JSONObject) iitem).get("width"))
                                        && ReportJsonUtils.isTruthy(((JSONObject) iitem).get("height")) && isFit) {
                                    JSONObject t = new JSONObject(true);
                                    t.put("width", PixelCalculator.px2cm(PixelCalculator.toNumber(((JSONObject) iitem).get("width"))));
                                    t.put("height", PixelCalculator.px2cm(PixelCalculator.toNumber(((JSONObject) iitem).get("height"))));
                                    t.put("isRealSize", true);
                                    arrAttrs.put("transform", t.toJSONString());
                                } else {
                                    arrAttrs.put("transform", transform);
                                }
                                ReportNodeBuilder.imageSrcAddSlash(arr);
                                arrAttrs.put("hiddenImage", src == null || src.isEmpty());
                                arrAttrs.put("isRepeatClone", iindex != 0);
                                list.add(arr);
                            }
                            ReportJsonUtils.spliceReplace(itemContentArr, textIndex, 1, list);
                            return textIndex + list.size() - 1;
                        } else {
                            // An empty array leaves the node at the same index but hides it.
                            tnAttrs.put("transform", transform);
                            tnAttrs.put("hiddenImage", true);
                        }
                    } else {
                        String attrsTypeStr = tnAttrs.getString("type");
                        if ("vueComponent".equals(attrsTypeStr)) {
                            tnAttrs.put("vueComponentParams", JSON.toJSONString(imageData));
                        } else if (isChart) {
                            tnAttrs.put("src", "");
                            tnAttrs.put("echartConfig", JSON.toJSONString(imageData));
                            tnAttrs.put("filterChartConfig", "");
                        } else {
                            String src = (imageData instanceof JSONObject)
                                    ? (((JSONObject) imageData).getString("src") != null
                                    ? ((JSONObject) imageData).getString("src") : "")
                                    : String.valueOf(imageData);
                            tnAttrs.put("src", src);
                        }
                        ReportNodeBuilder.imageSrcAddSlash(textNode);
                        tnAttrs.put("transform", transform);
                        boolean emptyObj = imageData instanceof JSONObject && ((JSONObject) imageData).isEmpty();
                        String curSrc = tnAttrs.getString("src");
                        // The hiding rule matches replaceImageNode: an empty src for non-charts,
                        // an empty data object for charts.
                        tnAttrs.put("hiddenImage", (!isChart && (curSrc == null || curSrc.isEmpty()))
                                || (isChart && emptyObj));
                    }
                }
            } else {
                // Missing or falsy data always hides the node here, with no exception for
                // incremental replacement.
                tnAttrs.put("transform", transform);
                tnAttrs.put("hiddenImage", true);
            }
        }
        return textIndex;
    }
}
