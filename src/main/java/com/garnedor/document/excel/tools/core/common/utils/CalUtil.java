/*
 * Reads sizes and colours from an Apache POI sheet and converts Excel units into pixels. Row scans
 * start from a first-row index clamped to 0. Colours resolve either through a theme lookup or from
 * raw RGB/ARGB data into a "#RRGGBB" string. Column widths are divided by correction factors
 * chosen by whether the estimate is above or below 70 pixels.
 */
package com.garnedor.document.excel.tools.core.common.utils;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * @description: 计算公式
 */
public class CalUtil {

    /**
     * 与word的偏量结合
     */
    public static final double WIDTH_CORRECTION_FACTOR = 0.8;

    public static final double CUSTOM_GREATER_WIDTH_CORRECTION_FACTOR = 0.88;

    public static final double CUSTOM_LESS_WIDTH_CORRECTION_FACTOR = 0.9;

    public static int getFirstRowBase0(Sheet sheet){
        int firstRowNum = sheet.getFirstRowNum();
        // 返回前端默认从0位置开始
        return Math.max(firstRowNum, 0);
    }

    /**
     * Scans every existing row and keeps the largest getLastCellNum, which is one past the last
     * cell index. Missing rows are skipped, empty rows report -1 and never raise the result, and a
     * sheet with no rows gives 0.
     */
    public static short getMaxColNum(Sheet sheet) {
        short maxColNum = 0;
        for (int i = getFirstRowBase0(sheet); i <= sheet.getLastRowNum(); i++) {
            Row row = sheet.getRow(i);
            if (row != null) {
                maxColNum = (short) Math.max(maxColNum, row.getLastCellNum());
            }
        }
        return maxColNum;
    }

    /**
     * 获取背景色
     *
     * @param workbook
     * @param bgColor
     * @return
     */
    public static String getColor(XSSFWorkbook workbook, XSSFColor bgColor) {
        String colorString = null;
        if (bgColor == null) {
            return colorString;
        }
        byte[] rgb = bgColor.getRGBWithTint(); // 此RGB包括了tint的值
        String argbString = bgColor.getARGBHex(); // ARGB格式颜色值

        // A theme index of 0 is treated as a direct colour, not a theme colour.
        if (bgColor.getTheme() > 0) { // 从主题色获得颜色
            colorString = WpsThemeColorUtil.getColorFromTheme(workbook, bgColor.getTheme(), bgColor.getTint());
        } else { // 直接转换颜色
            // The tinted RGB bytes are preferred; the ARGB hex string is used only when no RGB
            // bytes are available.
            colorString = (rgb == null ? argbToColorString(argbString) : rgbToColorString(rgb));
        }
        return colorString;
    }

    /**
     * 将 ARGB 颜色值转换为形如 #FFFFFF 的颜色字符串。
     */
    public static String argbToColorString(String argbHex) {
        // Only an 8-character hex string with an "FF" alpha prefix is accepted, e.g. "FF1F4E79"
        // gives "#1F4E79". A lowercase prefix or any other alpha returns null.
        if (argbHex == null) {
            return null;
        }
        // 确保是8位的ARGB格式
        if (argbHex.length() == 8 && argbHex.startsWith("FF")) {
            // 去掉alpha通道，只取rgb部分
            return "#" + argbHex.substring(2);
        }
        return null; // 处理无效的ARGB格式
    }

    /**
     * 将字节数组形式的 RGB 颜色值转换为形如 #FFFFFF 的颜色字符串。
     */
    public static String rgbToColorString(byte[] rgb) {
        // Masking with 0xFF maps Java's signed bytes to 0–255, so byte -1 prints as "FF" rather
        // than a negative number.
        if (rgb == null || rgb.length != 3) {
            return null;
        }
        // 每个颜色分量转换为两位的十六进制表示
        return String.format("#%02X%02X%02X", rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF);
    }

    /**
     * twips 转成 pixel
     *
     * @param twips
     * @return
     */
    public static int twips2Pixel(int twips) {
        // excel单位是twips
        double points = twips / 20.0;
        // Example: 300 twips is 15 points, which POI converts at 96 pixels per 72 points to 20
        // pixels.
        int pixels = Units.pointsToPixel(points);
        return pixels;
    }

    /**
     * 字符长度转pixel
     * @param characterLen
     * @return
     */

    public static int characterLen2Pixel(int characterLen){
        // excel单位是字符数
        return (int)Math.round(characterLen * 7.0017f / WIDTH_CORRECTION_FACTOR);
    }

    /**
     * 计算合适的列宽并转换为像素
     * @param columnWidthInPixels
     * @return
     */
    public static int getColumnWidthPixel(double columnWidthInPixels){
        // 在使用POI设置Excel列宽时，确实会有一定的偏移；所以进行矫正
        int doubleColumnWidth=(int)Math.round(columnWidthInPixels);
        // Example: 40.6 px gives round(50.75) = 51, which is under 70. Because 40.6 rounds up to
        // 41, the 0.9 branch yields (int)45.1 - 1 = 44.
        int nowColumnWidth=(int) Math.round(columnWidthInPixels/WIDTH_CORRECTION_FACTOR);
        //自定义矫正23*70采用0.88的矫正系数进行矫正
        if(nowColumnWidth>70){
            if(doubleColumnWidth>columnWidthInPixels){
                nowColumnWidth=(int) (columnWidthInPixels/CUSTOM_GREATER_WIDTH_CORRECTION_FACTOR)-1;
            }else {
                nowColumnWidth=(int) (columnWidthInPixels/CUSTOM_GREATER_WIDTH_CORRECTION_FACTOR);
            }
        }
        //自定义23*70采用0.9的矫正系数进行矫正
        if(nowColumnWidth<70){
            if(doubleColumnWidth>columnWidthInPixels){
                nowColumnWidth=(int) (columnWidthInPixels/CUSTOM_LESS_WIDTH_CORRECTION_FACTOR)-1;
            }else {
                nowColumnWidth=(int) (columnWidthInPixels/CUSTOM_LESS_WIDTH_CORRECTION_FACTOR);
            }
        }
        // An estimate of exactly 70 skips both branches, so 56 px returns 70. The second test sees
        // the first branch's result, so 60.3 px goes 75, then 68 via 0.88, then 67 via 0.9.
        return nowColumnWidth;
    }
}
