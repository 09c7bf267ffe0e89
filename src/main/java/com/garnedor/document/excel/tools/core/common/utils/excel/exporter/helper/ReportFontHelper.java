/*
 * Builds the workbook font for one exported cell from the cell's short style keys. It fills
 * defaults for a missing name and size and maps the flag and underline codes to POI values.
 * createFont assembles a standalone XSSFFont and returns what StyleCache gives back for it, not
 * the local object.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelExportConstant;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.cache.StyleCache;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.poi.ss.usermodel.FontUnderline;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 单元格字体
 */
public class ReportFontHelper {

    /**
     * 默认字号
     */
    private static final short DEFAULT_FONT_SIZE = 10;

    /**
     * 默认字体编号
     */
    private static final int DEFAULT_FONT_INDEX = 13;

    /**
     * 按单元格的 ff（字体编号或名称）、fs（字号）、fc（颜色）、bl（粗体）、it（斜体）、cl（删除线）、
     * un（下划线：1 单线、2 双线、3 会计单线、4 会计双线）取得工作簿中的字体；相同的字体只创建一次。
     *
     * @param wb              工作簿
     * @param styleCache      该工作簿的样式缓存
     * @param jsonObjectValue 单元格的值对象
     * @return 工作簿中的字体
     */
    public static XSSFFont createFont(XSSFWorkbook wb, StyleCache styleCache, JSONObject jsonObjectValue) {
        XSSFFont font = new XSSFFont();
        font.setFontName(getFontName(jsonObjectValue.getString("ff")));
        String fs = jsonObjectValue.getString("fs");
        // Size accepts any numeric text and is rounded to whole points: "10.5" becomes 11 and
        // "12.4" becomes 12; blank or non-numeric text falls back to 10.
        font.setFontHeightInPoints(NumberUtils.isCreatable(fs) ? (short) Math.round(Double.parseDouble(fs)) : DEFAULT_FONT_SIZE);
        String fc = jsonObjectValue.getString("fc");
        // Color is set only when fc has text, so a blank value keeps the font's default color.
        if (StringUtils.isNotBlank(fc)) {
            font.setColor(ColorHelper.parseColorToXSSF(fc));
        }
        font.setBold(isOn(jsonObjectValue, "bl"));
        font.setItalic(isOn(jsonObjectValue, "it"));
        font.setStrikeout(isOn(jsonObjectValue, "cl"));
        font.setUnderline(getUnderline(jsonObjectValue.getString("un")));
        return styleCache.getStyle(font);
    }

    /**
     * Blank names, and numbers that ff_IntegerToName lacks, both resolve to that map's entry 13;
     * any non-numeric text is used as the font name itself.
     */
    private static String getFontName(String ff) {
        if (StringUtils.isBlank(ff)) {
            return ExcelExportConstant.ff_IntegerToName.get(DEFAULT_FONT_INDEX);
        }
        if (StringUtils.isNumeric(ff)) {
            String name = ExcelExportConstant.ff_IntegerToName.get(Integer.parseInt(ff));
            return name == null ? ExcelExportConstant.ff_IntegerToName.get(DEFAULT_FONT_INDEX) : name;
        }
        return ff;
    }

    /**
     * Only the exact strings "1" and "true" turn a flag on; "0", "false", "TRUE" or a missing key
     * leave it off.
     */
    private static boolean isOn(JSONObject jsonObjectValue, String key) {
        String value = jsonObjectValue.getString(key);
        return "1".equals(value) || "true".equals(value);
    }

    /**
     * Codes other than 1 to 4, including null, give no underline.
     */
    private static FontUnderline getUnderline(String un) {
        if ("1".equals(un)) {
            return FontUnderline.SINGLE;
        } else if ("2".equals(un)) {
            return FontUnderline.DOUBLE;
        } else if ("3".equals(un)) {
            return FontUnderline.SINGLE_ACCOUNTING;
        } else if ("4".equals(un)) {
            return FontUnderline.DOUBLE_ACCOUNTING;
        }
        return FontUnderline.NONE;
    }
}
