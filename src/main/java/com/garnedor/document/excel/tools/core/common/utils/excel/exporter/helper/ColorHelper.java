/*
 * Converts colour strings from export data into POI XSSFColor objects. parseColorToXSSF accepts
 * "#RRGGBB" hex, a name looked up in ExcelExportConstant.fc_FontColor whose value is a decimal
 * "r,g,b" list, any text with parentheses such as rgb(255,0,0), or "transparent", which uses the
 * table's "White" entry. Decimal triples pass through colorFormat to become six hex digits before
 * parsing. Blank or unrecognised input falls back to DEFAULT_COLOR_BLACK, while
 * parseColorByARGBHex falls back to DEFAULT_COLOR; both defaults are shared static instances.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelExportConstant;

import java.awt.Color;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * 颜色的处理工具
 */
public class ColorHelper {
    // 默认颜色是黑色
    private static final XSSFColor DEFAULT_COLOR = new XSSFColor(new byte[]{0, 0, 0}, new DefaultIndexedColorMap());
    private static final XSSFColor DEFAULT_COLOR_BLACK = new XSSFColor(new byte[]{-1, -1, -1}, new DefaultIndexedColorMap());

    public static XSSFColor getDefaultColor() {
        return DEFAULT_COLOR;
    }
    public static XSSFColor getDefaultColorBlack() {
        return DEFAULT_COLOR_BLACK;
    }

    public static XSSFColor parseColorToXSSF(String colorStr) {
        // 如果颜色字符串为空，返回默认颜色
        if (StringUtils.isBlank(colorStr)) {
            return getDefaultColorBlack();
        }
        // 如果是十六进制颜色，去除“#”符号并转换为 Color 对象
        if (colorStr.contains("#")) {
            colorStr = colorStr.substring(1);  // 去掉#符号
            Color color = new Color(Integer.parseInt(colorStr, 16));  // 解析为十六进制颜色
            return new XSSFColor(color, new DefaultIndexedColorMap());
        } else if (ExcelExportConstant.fc_FontColor.containsKey(colorStr)) {
            // 如果是从预定义字体颜色中获取
            colorStr = ExcelExportConstant.fc_FontColor.get(colorStr);
            // Table values are decimal components separated by commas, not hex.
            String[] colors = colorStr.split(",");
            Color color = new Color(Integer.parseInt(colorFormat(colors), 16));
            return new XSSFColor(color, new DefaultIndexedColorMap());
        } else if (colorStr.contains("(") && colorStr.contains(")")) {
            // 如果是类似 RGB 格式的颜色字符串，如 rgb(255,0,0)
            int strStartIndex = colorStr.indexOf("(");
            // Only the text between the first '(' and the first ')' is used, so "rgb(255, 0, 0)"
            // yields the parts "255", " 0" and " 0"; colorFormat strips the spaces.
            int strEndIndex = colorStr.indexOf(")");
            String[] colors = colorStr.substring(strStartIndex + 1, strEndIndex).split(",");
            Color color = new Color(Integer.parseInt(colorFormat(colors), 16));
            return new XSSFColor(color, new DefaultIndexedColorMap());
        } else if ("transparent".equals(colorStr)) {
            // 如果是透明色，使用预定义的白色代替
            colorStr = ExcelExportConstant.fc_FontColor.get("White");
            // The XSSFColor built here carries no alpha, so "transparent" becomes the opaque
            // "White" colour from the table.
            String[] colors = colorStr.split(",");
            Color color = new Color(Integer.parseInt(colorFormat(colors), 16));
            return new XSSFColor(color, new DefaultIndexedColorMap());
        }
        // 如果没有匹配到合适的格式，返回默认颜色
        return getDefaultColorBlack();
    }


    private static String colorFormat(String[] colors) {
        // Each decimal part becomes hex padded to two digits, for example 255,0,128 gives "ff",
        // "00" and "80", or "ff0080"; only the first three parts are read, and fewer than three
        // throws ArrayIndexOutOfBoundsException.
        String R = Integer.toHexString(Integer.parseInt(colors[0].replaceAll(" ", "")));
        R = R.length() < 2 ? '0' + R : R;
        String G = Integer.toHexString(Integer.parseInt(colors[1].replaceAll(" ", "")));
        G = G.length() < 2 ? '0' + G : G;
        String B = Integer.toHexString(Integer.parseInt(colors[2].replaceAll(" ", "")));
        B = B.length() < 2 ? '0' + B : B;
        return R + G + B;
    }


    /**
     * 根据ARGB十六进制字符串解析颜色对象
     *
     * @param argbHex ARGB十六进制字符串，格式为"AARRGGBB"
     *                示例："FFFF0000"（红色）、"FF00FF00"（绿色）、"FF0000FF"（蓝色）
     * @return XSSFColor颜色对象，如果解析失败则返回默认颜色
     * <p>
     * 注意：此方法忽略颜色的Alpha通道值，只解析RGB部分
     * 推荐使用 {@link org.apache.poi.xssf.usermodel.XSSFCellStyle#setFillForegroundColor(XSSFColor)} 方法设置单元格样式
     * <pre>{@code
     * XSSFColor color = ColorHelper.parseColorByARGBHex("FFFF0000");
     * xssfCellStyle.setFillForegroundColor(color);
     * xssfCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
     * }</pre>
     */
    public static XSSFColor parseColorByARGBHex(String argbHex) {
        // 验证输入参数的有效性
        if (argbHex == null || argbHex.length() != 8) {
            // A null value or any length other than eight returns DEFAULT_COLOR instead of
            // throwing.
            return getDefaultColor();
        }

        try {
            // 提取红色分量（第3-4位）
            int red = Integer.parseInt(argbHex.substring(2, 4), 16);
            // 提取绿色分量（第5-6位）
            int green = Integer.parseInt(argbHex.substring(4, 6), 16);
            // 提取蓝色分量（第7-8位）
            int blue = Integer.parseInt(argbHex.substring(6, 8), 16);
            // 创建并返回XSSFColor对象，重写ARGB展示格式
            return new XSSFColor(new byte[]{(byte) red, (byte) green, (byte) blue}, new DefaultIndexedColorMap()) {
                // Only RGB bytes are stored, but this override reports the caller's full string
                // upper-cased, so "ff00ff00" gives "FF00FF00" with its alpha digits kept.
                @Override
                public String getARGBHex() {
                    return argbHex.toUpperCase();
                }
            };
        } catch (NumberFormatException e) {
            // Reached when any RGB pair is not hex; the alpha pair is never parsed, so "ZZFF0000"
            // still succeeds.
            return getDefaultColor();
        }
    }

}
