/*
 * Converts Excel A1-style cell and range addresses to column and row numbers starting at 1, and
 * shifts them by row and column offsets. Columns are written as bijective base-26 letters, which
 * columnLetterToNumber and columnNumberToLetter convert both ways. Each parse or shift method
 * first matches the whole address against CELL_PATTERN or RANGE_PATTERN and throws
 * IllegalArgumentException if it does not match. The shift methods turn letters into numbers, add
 * the offsets, reject any result below 1 and then build the letters again.
 */
package com.garnedor.document.excel.tools.core.parser.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Excel坐标偏移工具类
 * 支持Excel单元格地址（A1、B2等）和区域地址（A1:B3等）的位置偏移计算
 */
public class ExcelAddressOffsetUtil {

    // 单元格地址与区域地址格式
    private static final Pattern CELL_PATTERN = Pattern.compile("^([A-Z]+)(\\d+)$");
    /**
     * Both patterns accept only uppercase letters and must match the whole string, so "a1", " A1"
     * and "A1:B" are rejected.
     */
    private static final Pattern RANGE_PATTERN = Pattern.compile("^([A-Z]+)(\\d+):([A-Z]+)(\\d+)$");

    /**
     * 列字母转数字（A=1, B=2, ..., Z=26, AA=27, AB=28, ...）
     */
    public static int columnLetterToNumber(String letter) {
        int number = 0;
        for (char c : letter.toUpperCase().toCharArray()) {
            // Each letter is a digit from 1 to 26 with no zero, so "AB" gives 1*26+2=28; the
            // characters are not checked to be letters, and an empty string yields 0.
            number = number * 26 + (c - 'A' + 1);
        }
        return number;
    }

    /**
     * 列数字转字母
     */
    public static String columnNumberToLetter(int number) {
        if (number < 1) {
            throw new IllegalArgumentException("列号不能小于1");
        }
        StringBuilder letter = new StringBuilder();
        while (number > 0) {
            // Subtracting 1 before the remainder and the division maps digits 1..26 onto 'A'..'Z'.
            // For 28, remainder 1 gives 'B', then number 1 gives 'A', so the result is "AB". For
            // 26, remainder 25 gives 'Z' and number becomes 0, so the result is "Z".
            int remainder = (number - 1) % 26;
            letter.insert(0, (char) ('A' + remainder));
            number = (number - 1) / 26;
        }
        return letter.toString();
    }

    /**
     * 地址转换（行列数字形式）
     *
     * @param cellAddress Excel单元格地址（如"A1"）
     * @return 包含col(列号,从1开始)和row(行号,从1开始)的Map
     */
    public static Map<String, Integer> offsetCell(String cellAddress) {
        Map<String, Integer> map = new HashMap<String, Integer>(2);
        Matcher matcher = CELL_PATTERN.matcher(cellAddress);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("无效的单元格地址：" + cellAddress);
        }
        String colLetter = matcher.group(1);
        // The row is taken as written, so "A0" parses to row 0 without error; a digit run too long
        // for an int throws NumberFormatException.
        int rowNum = Integer.parseInt(matcher.group(2));

        map.put("col", columnLetterToNumber(colLetter));
        map.put("row", rowNum);
        return map;
    }

    /**
     * 区域转换（行列数字形式）
     *
     * @param rangeAddress Excel区域地址（如"A1:B3"）
     * @return 包含startCol/startRow/endCol/endRow的Map（列/行号均从1开始）
     */
    public static Map<String, Integer> offsetRange(String rangeAddress) {
        Map<String, Integer> map = new HashMap<String, Integer>(4);
        Matcher matcher = RANGE_PATTERN.matcher(rangeAddress);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("无效的区域地址：" + rangeAddress);
        }
        // 解析起始单元格
        String startColLetter = matcher.group(1);
        int startRowNum = Integer.parseInt(matcher.group(2));
        // 解析结束单元格
        String endColLetter = matcher.group(3);
        int endRowNum = Integer.parseInt(matcher.group(4));

        // Start and end are not reordered, so "C5:A1" returns startCol 3 and endCol 1.
        map.put("startCol", columnLetterToNumber(startColLetter));
        map.put("startRow", startRowNum);
        map.put("endCol", columnLetterToNumber(endColLetter));
        map.put("endRow", endRowNum);
        return map;
    }


    /**
     * 单元格地址偏移
     * @param rowOffset 行偏移量（正数下移，负数上移）
     * @param columnOffset 列偏移量（正数右移，负数左移）
     */
    public static String offsetCell(String cellAddress, int rowOffset, int columnOffset) {
        Matcher matcher = CELL_PATTERN.matcher(cellAddress);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("无效的单元格地址：" + cellAddress);
        }
        // 解析原行列
        String colLetter = matcher.group(1);
        int rowNum = Integer.parseInt(matcher.group(2));
        int colNum = columnLetterToNumber(colLetter) + columnOffset;
        // For example, "B3" shifted by 2 rows and -1 column gives column 1, row 5, which is "A5";
        // "A1" shifted by -1 column gives column 0 and fails the check below.
        rowNum = rowNum + rowOffset;
        // 校验偏移后是否有效
        if (colNum < 1 || rowNum < 1) {
            throw new IllegalArgumentException("偏移后地址非法（列/行号小于1）");
        }
        // 重新拼接地址
        return columnNumberToLetter(colNum) + rowNum;
    }

    /**
     * 区域地址偏移
     * @param rowOffset 行偏移量（正数下移，负数上移）
     * @param columnOffset 列偏移量（正数右移，负数左移）
     */
    public static String offsetRange(String rangeAddress, int rowOffset, int columnOffset) {
        Matcher matcher = RANGE_PATTERN.matcher(rangeAddress);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("无效的区域地址：" + rangeAddress);
        }
        // 解析
        String startColLetter = matcher.group(1);
        int startRowNum = Integer.parseInt(matcher.group(2));
        String endColLetter = matcher.group(3);
        int endRowNum = Integer.parseInt(matcher.group(4));
        // 偏移起始
        int newStartColNum = columnLetterToNumber(startColLetter) + columnOffset;
        int newEndColNum = columnLetterToNumber(endColLetter) + columnOffset;
        int newStartRowNum = startRowNum + rowOffset;
        // Both corners move by the same amounts, so the range keeps its size: "A1:B3" with offsets
        // 1,1 becomes "B2:C4". If any corner drops below 1, the whole call throws.
        int newEndRowNum = endRowNum + rowOffset;
        // 校验
        if (newStartColNum < 1 || newEndColNum < 1 || newStartRowNum < 1 || newEndRowNum < 1) {
            throw new IllegalArgumentException("偏移后区域地址非法（列/行号小于1）");
        }
        String newStartCol = columnNumberToLetter(newStartColNum);
        String newEndCol = columnNumberToLetter(newEndColNum);
        return newStartCol + newStartRowNum + ":" + newEndCol + newEndRowNum;
    }
}
