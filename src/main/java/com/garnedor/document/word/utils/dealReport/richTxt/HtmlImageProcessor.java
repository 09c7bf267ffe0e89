/*
 * Turns an HTML img element into an editor image node described in JSON. The width and height come
 * from inline style, then the plain attribute, then the attribute's first number. They are
 * converted from pixels to centimetres with four decimals and packed into a transform JSON string.
 * For a figure the node is wrapped in a new paragraph whose attributes come from the given
 * paragraph node. The image source falls back to a path built from a configured prefix and the
 * imageid attribute. Any exception during processing yields a placeholder image node flagged with
 * error instead of propagating.
 */
package com.garnedor.document.word.utils.dealReport.richTxt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.word.utils.dealReport.WordEditorSupport;
import com.garnedor.document.word.utils.dealReport.eln.ElnTransform;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTML &lt;img&gt; → image 节点处理，以及内联样式尺寸解析。
 */
final class HtmlImageProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(HtmlImageProcessor.class);
    /** 96dpi 下 1 厘米约 37.8 像素，CSS px → cm。 */
    private static final double PX_PER_CM = 37.8;
    private static final Pattern STYLE_VALUE_NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    private HtmlImageProcessor() {}

    /**
     * 取 src/alt/title + imageid，从 style/属性取宽高 → 厘米 transform（x/y/width/height/rotation）；
     * alt 为空时回退 '图片'，尺寸超出页面时 transform 为 null。figure 变体返回包裹段落节点。
     */
    static JSONObject processImage(Element imgElement, boolean isFigure, JSONObject paragraphNode, JSONObject pageOption) {
        try {
            String path = imageFrontPath();
            Double width = resolveSize(imgElement, "width");
            Double height = resolveSize(imgElement, "height");
            // 像素转厘米，保留四位小数
            String widthCm = width == null ? null : toFixed4(width / PX_PER_CM);
            String heightCm = height == null ? null : toFixed4(height / PX_PER_CM);
            String transform = null;
            if (pageOption != null) {
                Double pageWidth = pageOption.getDouble("width");
                Double pageHeight = pageOption.getDouble("height");
                // The page check parses the rounded strings back, so it compares the four-decimal
                // values directly with the page option's width and height.
                Double wcm = widthCm == null ? null : Double.parseDouble(widthCm);
                Double hcm = heightCm == null ? null : Double.parseDouble(heightCm);
                boolean tooBig = (wcm != null && pageWidth != null && pageWidth < wcm)
                        || (hcm != null && pageHeight != null && pageHeight < hcm);
                // This check applies only to the figure branch. Transform stays null when
                // pageOption is absent, when either size is unknown or when either dimension
                // exceeds the page.
                if (!tooBig && wcm != null && hcm != null) {
                    transform = transformJson(widthCm, heightCm);
                }
            }
            if (isFigure && paragraphNode != null) {
                JSONObject attrs = HtmlToJsonConverter.cloneAttrs(paragraphNode);
                // Replaces any id in the attrs returned by cloneAttrs with a fresh one.
                attrs.put("id", WordEditorSupport.getUUid());
                JSONObject paragraph = new JSONObject(true);
                paragraph.put("attrs", attrs);
                paragraph.put("type", "paragraph");
                JSONArray content = new JSONArray();
                content.add(newImageNode(imgElement, path, transform));
                paragraph.put("content", content);
                return paragraph;
            }
            // The non-figure branch ignores pageOption and builds a transform whenever both sizes
            // are known.
            return newImageNode(imgElement, path, widthCm != null && heightCm != null ? transformJson(widthCm, heightCm) : null);
        } catch (Exception e) {
            // Failures anywhere in the try block, including the front-path lookup, end up here and
            // produce a node with an empty src.
            LOGGER.error("图片处理失败:", e);
            JSONObject attrs = new JSONObject(true);
            attrs.put("id", WordEditorSupport.getUUid());
            attrs.put("src", "");
            attrs.put("alt", "图片加载失败");
            attrs.put("transform", null);
            attrs.put("error", true);
            JSONObject node = new JSONObject(true);
            node.put("type", "image");
            node.put("attrs", attrs);
            return node;
        }
    }

    /** 图片节点。 */
    private static JSONObject newImageNode(Element imgElement, String path, String transform) {
        JSONObject attrs = new JSONObject(true);
        attrs.put("active", false);
        attrs.put("draggable", false);
        attrs.put("id", WordEditorSupport.getUUid());
        attrs.put("isLoaded", false);
        attrs.put("latex", "");
        attrs.put("left", -1);
        attrs.put("oldId", null);
        attrs.put("pageBreakHeight", 0);
        attrs.put("pngBaeStr", "");
        // Without a src the path is prefix + "eln/files/getImage/" + imageid; with neither src nor
        // imageid it ends at the bare route.
        attrs.put("src", orDefault(imgElement.attr("src"), path + "eln/files/getImage/" + orDefault(imgElement.attr("imageid"), "")));
        attrs.put("alt", orDefault(imgElement.attr("alt"), "图片"));
        attrs.put("title", orDefault(imgElement.attr("title"), ""));
        attrs.put("textAlign", "justify");
        attrs.put("top", -1);
        attrs.put("transform", transform);
        attrs.put("type", "image");
        JSONObject node = new JSONObject(true);
        node.put("type", "image");
        node.put("attrs", attrs);
        return node;
    }

    private static String transformJson(String widthCm, String heightCm) {
        JSONObject transform = new JSONObject(true);
        transform.put("x", 0);
        transform.put("y", 0);
        transform.put("width", normalizeNumber(Double.parseDouble(widthCm)));
        transform.put("height", normalizeNumber(Double.parseDouble(heightCm)));
        transform.put("rotation", 0);
        return JSON.toJSONString(transform);
    }

    /** 整数值经 long 截断后返回，其余原样返回。 */
    private static Object normalizeNumber(double value) {
        // Infinite values are excluded from the whole-number test.
        return value == Math.floor(value) && !Double.isInfinite(value)
                ? (double) (long) value : value;
    }

    /** 图片尺寸优先级：样式 > 属性 > 属性中的首个数字。 */
    private static Double resolveSize(Element imgElement, String property) {
        Double size = parseStyleValue(HtmlStyleParser.styleProperty(imgElement, property));
        if (size == null) {
            // The whole attribute must parse as a number; "200px" fails, gives 0 and is set to
            // null here.
            size = toNumber(imgElement.attr(property));
            if (size <= 0.0) {
                size = null; // 尺寸不大于 0 时视为无
            }
        }
        if (size == null) {
            // The last fallback takes the first unsigned number in the attribute, so "200px"
            // yields 200 and "-5px" yields 5.
            size = parseStyleValue(imgElement.attr(property));
        }
        return size;
    }

    /** 非数字属性退化为 0。 */
    private static double toNumber(String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0.0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private static String toFixed4(double value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }

    /** 取 CSS 值首个数字（忽略单位）。 */
    static Double parseStyleValue(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        Matcher matcher = STYLE_VALUE_NUMBER.matcher(value);
        return matcher.find() ? Double.parseDouble(matcher.group()) : null;
    }

    /** 图片地址前缀。优先读 CsSetting 中的 elnFrontPash，其次 ElnTransform.getElnFrontPath()。 */
    private static String imageFrontPath() {
        // The setting takes precedence when it is non-empty; a null front path becomes "", leaving
        // a relative source.
        String elnFrontPash = ElnTransform.getCsSetting().getString("elnFrontPash");
        if (elnFrontPash != null && !elnFrontPash.isEmpty()) {
            return elnFrontPash;
        }
        String elnFrontPath = ElnTransform.getElnFrontPath();
        return elnFrontPath == null ? "" : elnFrontPath;
    }

    private static String orDefault(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }
}
