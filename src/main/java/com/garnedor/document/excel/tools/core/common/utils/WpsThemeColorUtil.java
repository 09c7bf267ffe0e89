/*
 * Resolves a theme colour index against the workbook's theme table and returns it as a #RRGGBB
 * string, after lightening or darkening each channel by the tint. A missing theme, a failed lookup
 * or a colour without RGB yields null.
 */
package com.garnedor.document.excel.tools.core.common.utils;

import org.apache.poi.xssf.model.ThemesTable;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 主题色转换：按工作簿的主题取出颜色并应用色调（tint）
 */
public class WpsThemeColorUtil {

    /**
     * 取主题色
     *
     * @param workbook 工作簿
     * @param theme    主题色序号
     * @param tint     色调，-1 到 1，负数变暗、正数变亮
     * @return 形如 #FFFFFF 的颜色；工作簿没有该主题色时为 null
     */
    public static String getColorFromTheme(XSSFWorkbook workbook, int theme, double tint) {
        ThemesTable themesTable = workbook.getTheme();
        if (themesTable == null) {
            return null;
        }
        XSSFColor themeColor;
        // An index that the theme table cannot resolve may throw, and that case returns null like
        // the other failures.
        try {
            themeColor = themesTable.getThemeColor(theme);
        } catch (RuntimeException e) {
            return null;
        }
        if (themeColor == null || themeColor.getRGB() == null) {
            return null;
        }
        byte[] rgb = themeColor.getRGB();
        int[] channels = new int[3];
        for (int i = 0; i < 3; i++) {
            // & 0xFF turns each signed byte into 0–255, so byte -1 becomes 255.
            channels[i] = applyTint(rgb[i] & 0xFF, tint);
        }
        return String.format("#%02X%02X%02X", channels[0], channels[1], channels[2]);
    }

    private static int applyTint(int value, double tint) {
        double result;
        // Positive tint blends toward white and negative tint scales toward black. Value 100 with
        // tint 0.5 gives 100×0.5+255×0.5=177.5, which rounds to 178 (B2). Value 100 with tint
        // -0.25 gives 75.
        if (tint > 0) {
            result = value * (1.0 - tint) + 255 * tint;
        } else if (tint < 0) {
            result = value * (1.0 + tint);
        } else {
            result = value;
        }
        // Rounding and then clamping keep the channel in 0–255 even for a tint outside -1..1;
        // value 100 with tint 2 gives 410, which is cut to 255.
        return (int) Math.max(0, Math.min(255, Math.round(result)));
    }
}
