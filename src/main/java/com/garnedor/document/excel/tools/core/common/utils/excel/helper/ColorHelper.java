/*
 * Turns a color string into an XSSFColor by trying these forms in order: a "#" hex code, a name in
 * ExcelConstant.fc_FontColor, rgb()/rgba() notation, and "transparent". Anything else falls back
 * to Black. Named colors are stored as comma-separated decimal components, which colorFormat turns
 * into a six-digit hex string before it becomes a java.awt.Color.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.helper;

import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelConstant;

import java.awt.Color;

import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * 颜色助手类
 *
 */
public class ColorHelper {
    /**
     * Returns the same Black color that parseColorToXSSF uses as its fallback.
     */
    public static XSSFColor getDefaultColor() {
        String colorStr = ExcelConstant.fc_FontColor.get("Black");
        String[] colors = colorStr.split(",");
        Color color = new Color(Integer.parseInt(colorFormat(colors), 16));
        return new XSSFColor(color, null);
    }
    /**
     * A null colorStr throws NullPointerException at the first contains check.
     */
    public static XSSFColor parseColorToXSSF(String colorStr) {
        // 首先检查是否为16进制颜色码
        if (colorStr.contains("#")) {
            // Only the first character is dropped, so "#1A2B3C" parses to 0x1A2B3C; new Color(int)
            // keeps the low 24 bits and makes the color opaque.
            colorStr = colorStr.substring(1);
            Color color = new Color(Integer.parseInt(colorStr, 16));
            return new XSSFColor(color, null);
        }
        // 然后检查是否为颜色名称
        else if (ExcelConstant.fc_FontColor.containsKey(colorStr)) {
            colorStr = ExcelConstant.fc_FontColor.get(colorStr);
            String[] colors = colorStr.split(",");
            Color color = new Color(Integer.parseInt(colorFormat(colors), 16));
            return new XSSFColor(color, null);
        }
        // 再检查是否为rgb或rgba颜色码
        else if (colorStr.contains("(") && colorStr.contains(")")) {
            // Only the text between the first "(" and the first ")" is split, and colorFormat
            // reads just three values, so an rgba alpha is ignored.
            int strStartIndex = colorStr.indexOf("(");
            int strEndIndex = colorStr.indexOf(")");
            String[] colors = colorStr.substring(strStartIndex + 1, strEndIndex).split(",");
            Color color = new Color(Integer.parseInt(colorFormat(colors), 16));
            return new XSSFColor(color, null);
        }else if("transparent".equals(colorStr)){
            colorStr = ExcelConstant.fc_FontColor.get("White");
            String[] colors = colorStr.split(",");
            Color color = new Color(Integer.parseInt(colorFormat(colors), 16));
            return new XSSFColor(color, null);
        }
        // 如果都不是，返回默认颜色
        else {
            colorStr = ExcelConstant.fc_FontColor.get("Black");
            String[] colors = colorStr.split(",");
            Color color = new Color(Integer.parseInt(colorFormat(colors), 16));
            return new XSSFColor(color, null);
        }
    }

    /**
     * 将三个十进制颜色分量拼接为六位十六进制字符串
     */
    private static String colorFormat(String[] colors) {
        // Each value has its spaces stripped, becomes hex, and gets a leading zero if it is one
        // digit; the results are joined in input order, so "255, 0, 16" gives "ff" + "00" + "10" =
        // "ff0010".
        String R = Integer.toHexString(Integer.parseInt(colors[0].replaceAll(" ", "")));
        R = R.length() < 2 ? ('0' + R) : R;
        String B = Integer.toHexString(Integer.parseInt(colors[1].replaceAll(" ", "")));
        B = B.length() < 2 ? ('0' + B) : B;
        String G = Integer.toHexString(Integer.parseInt(colors[2].replaceAll(" ", "")));
        G = G.length() < 2 ? ('0' + G) : G;
        return R + B + G;
    }
}
