/*
 * Copies alignment, a solid background fill and wrapping from a cell's JSON style codes onto an
 * XSSF cell style, changing the style object passed in.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;

/**
 * 单元格样式：对齐、背景色、自动换行
 */
public class ReportCellStyleHelper {

    /**
     * 对齐：ht 水平（0 居中、1 左、2 右），vt 垂直（0 居中、1 上、2 下）；未设置的保持原样
     */
    public static void alignment(JSONObject jsonObjectValue, XSSFCellStyle cellStyle) {
        // Any other ht or vt value, or a missing one, leaves that alignment as it was.
        String ht = jsonObjectValue.getString("ht");
        if ("0".equals(ht)) {
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
        } else if ("1".equals(ht)) {
            cellStyle.setAlignment(HorizontalAlignment.LEFT);
        } else if ("2".equals(ht)) {
            cellStyle.setAlignment(HorizontalAlignment.RIGHT);
        }
        String vt = jsonObjectValue.getString("vt");
        if ("0".equals(vt)) {
            cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        } else if ("1".equals(vt)) {
            cellStyle.setVerticalAlignment(VerticalAlignment.TOP);
        } else if ("2".equals(vt)) {
            cellStyle.setVerticalAlignment(VerticalAlignment.BOTTOM);
        }
    }

    /**
     * 背景色：bg 不为空时以纯色填充
     */
    public static void backGround(JSONObject jsonObjectValue, XSSFCellStyle cellStyle) {
        // A blank bg leaves the fill untouched. Otherwise ColorHelper.parseColorToXSSF converts
        // the colour, which becomes the foreground of a solid pattern.
        String bg = jsonObjectValue.getString("bg");
        if (StringUtils.isBlank(bg)) {
            return;
        }
        cellStyle.setFillForegroundColor(ColorHelper.parseColorToXSSF(bg));
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
    }

    /**
     * 自动换行：tb 为 2 时换行，其余（0 截断、1 溢出）不换行
     */
    public static void textBeak(JSONObject jsonObjectValue, XSSFCellStyle cellStyle) {
        // Unlike the other settings, this always writes a value: a missing tb turns wrapping off.
        cellStyle.setWrapText("2".equals(jsonObjectValue.getString("tb")));
    }
}
