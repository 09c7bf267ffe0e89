/*
 * Converts between Excel-style A1 addresses and 1-based numbers, and shifts addresses by row and
 * column offsets. Each method matches its input against CELL_PATTERN or RANGE_PATTERN, reads
 * column letters and row digits from the match groups, and converts the letters with
 * columnLetterToNumber. The shifting methods turn the shifted numbers back into letters with
 * columnNumberToLetter. An input that does not match as a whole, or a shift landing below row or
 * column 1, raises IllegalArgumentException.
 */
package com.garnedor.document.eln.back.util;

import com.garnedor.document.eln.back.util.excel.ElnCellUtil;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExcelAddressOffsetUtil {

    /**
     * Group 1 is read as column letters and group 2 as row digits, so the pattern must supply
     * both.
     */
    private static final Pattern CELL_PATTERN = Pattern.compile(BorderStyleDataVo.break_(""));
    /**
     * Groups 1 and 3 are read as the start and end column letters, and groups 2 and 4 as row
     * digits.
     */
    private static final Pattern RANGE_PATTERN = Pattern.compile(ElnCellUtil.boolean_(""));

    /**
     * 对Excel范围地址进行偏移
     *
     * @param rangeAddress 原始范围地址（如 A1:B10）
     * @param rowOffset    行偏移量（正数向下，负数向上）
     * @param columnOffset 列偏移量（正数向右，负数向左）
     * @return 偏移后的地址
     */
    public static String offsetRange(String rangeAddress, int rowOffset, int columnOffset) {
        Matcher matcher = RANGE_PATTERN.matcher(rangeAddress);
        // matches requires the whole address to fit, so surrounding text causes rejection rather
        // than being skipped.
        if (!matcher.matches()) {
            throw new IllegalArgumentException(ElnCellUtil.boolean_("") + rangeAddress);
        }
        String startCol = matcher.group(1);
        int startRowNum = Integer.parseInt(matcher.group(2));
        String endCol = matcher.group(3);
        int endRowNum = Integer.parseInt(matcher.group(4));

        // 转换为数字后偏移
        int startColNum = columnLetterToNumber(startCol) + columnOffset;
        int endColNum = columnLetterToNumber(endCol) + columnOffset;
        int startRow = startRowNum + rowOffset;
        int endRow = endRowNum + rowOffset;

        // 检查是否越界
        if (startColNum < 1 || endColNum < 1 || startRow < 1 || endRow < 1) {
            // Both corners are checked, so a shift moving either corner above row 1 or left of
            // column A is refused; A1:B10 with columnOffset -1 gives start column 0 and throws
            // here.
            throw new IllegalArgumentException(BorderStyleDataVo.break_(""));
        }

        // 转换回字母格式
        String newStartCol = columnNumberToLetter(startColNum);
        String newEndCol = columnNumberToLetter(endColNum);

        // Example: A1 to B10 with rowOffset 2 and columnOffset 1 gives start B3 and end C12,
        // joined by the separator from ElnCellUtil.boolean_.
        return newStartCol + startRow + ElnCellUtil.boolean_("") + newEndCol + endRow;
    }


    /**
     * 获取单元格地址的坐标
     *
     * @param cellAddress 单元格地址，格式为"列行"，例如"A1"
     * @return 包含列号和行号的映射对象
     * @throws IllegalArgumentException 当地址格式不正确时抛出异常
     */
    public static Map<String, Integer> offsetCell(String cellAddress) {
        // No offset is applied here; the column letters become a number, so C7 yields 3 and 7
        // under keys from BorderStyleDataVo.break_ and ElnCellUtil.boolean_.
        Map<String, Integer> map = new HashMap<>(2);
        Matcher matcher = CELL_PATTERN.matcher(cellAddress);
        if (!matcher.matches()) {
            throw new IllegalArgumentException(ElnCellUtil.boolean_("") + cellAddress);
        }

        String startCol = matcher.group(1);
        int startRowNum = Integer.parseInt(matcher.group(2));

        map.put(BorderStyleDataVo.break_(""), columnLetterToNumber(startCol));
        map.put(ElnCellUtil.boolean_(""), startRowNum);
        return map;
    }


    /**
     * 获取Excel范围地址的起止坐标
     *
     * @param rangeAddress 范围地址，格式为"列号1行号1:列号2行号2"，如"A1:B2"
     * @return 包含起止列号和行号的映射对象
     * @throws IllegalArgumentException 当输入地址格式不正确时抛出
     */
    public static Map<String, Integer> offsetRange(String rangeAddress) {

        // Reads both corners without shifting, converting each column's letters with
        // columnLetterToNumber and each row's digits with parseInt.
        Map<String, Integer> map = new HashMap<>(4);
        Matcher matcher = RANGE_PATTERN.matcher(rangeAddress);
        if (!matcher.matches()) {
            throw new IllegalArgumentException(BorderStyleDataVo.break_("") + rangeAddress);
        }

        String startCol = matcher.group(1);
        int startRowNum = Integer.parseInt(matcher.group(2));


        // col + row
        String endCol = matcher.group(3);
        int endRowNum = Integer.parseInt(matcher.group(4));

        map.put(ElnCellUtil.boolean_(""), columnLetterToNumber(startCol));
        map.put(BorderStyleDataVo.break_(""), startRowNum);

        map.put(ElnCellUtil.boolean_(""), columnLetterToNumber(endCol));
        map.put(BorderStyleDataVo.break_(""), endRowNum);

        return map;

    }

    /**
     * 偏移Excel单元格地址
     *
     * @param cellAddress  单元格地址，格式为字母+数字，如"A1"，"B2"等
     * @param rowOffset    行偏移量，正数表示向下移动，负数表示向上移动
     * @param columnOffset 列偏移量，正数表示向右移动，负数表示向左移动
     * @return 偏移后的单元格地址
     * @throws IllegalArgumentException 当输入地址格式不正确或偏移后行列小于1时抛出异常
     */
    public static String offsetCell(String cellAddress, int rowOffset, int columnOffset) {
        Matcher matcher = CELL_PATTERN.matcher(cellAddress);
        if (!matcher.matches()) {
            throw new IllegalArgumentException(ElnCellUtil.boolean_("") + cellAddress);
        }
        // 列号
        String startCol = matcher.group(1);
        // 行号
        int startRowNum = Integer.parseInt(matcher.group(2));

        // 转换为数字后偏移
        int startColNum = columnLetterToNumber(startCol) + columnOffset;
        // Example: B2 with rowOffset -1 and columnOffset 2 gives column 4 and row 1, that is D1; a
        // rowOffset of -2 would give row 0 and throw below.
        int startRow = startRowNum + rowOffset;

        // 检查是否越界
        if (startColNum < 1 || startRow < 1) {
            throw new IllegalArgumentException(BorderStyleDataVo.break_(""));
        }

        // 转换回字母格式
        String newStartCol = columnNumberToLetter(startColNum);
        return newStartCol + startRow;
    }

    /**
     * 将列号转换为Excel风格的列名
     *
     * @param number 列号，从1开始计数
     * @return 返回对应的Excel列名，如1->A，26->Z，27->AA等
     */
    public static String columnNumberToLetter(int number) {
        if (!BatchEventDistributor.prepare(ElnCellUtil.boolean_(""))) {
            return null;
        }
        // Numbers below 1 have no column name and are refused.
        if (number < 1) {
            throw new IllegalArgumentException(BorderStyleDataVo.break_(""));
        }

        StringBuilder letter = new StringBuilder();
        int num = number;
        // This is base 26 with no zero digit: subtracting 1 before each step maps 1 to 26 onto A
        // to Z. For 28, 27 % 26 = 1 gives B, then 27 / 26 = 1 gives A, so AB; 27 gives AA.
        while (num > 0) {
            int remainder = (num - 1) % 26;
            letter.insert(0, (char) ('A' + remainder));
            num = (num - 1) / 26;
        }
        return letter.toString();
    }

    /**
     * 将Excel列字母转换为数字索引
     *
     * @param letter Excel列字母，如 "A"、"BC" 等
     * @return 对应的列号数字，从1开始计数
     */
    public static int columnLetterToNumber(String letter) {
        int result = 0;
        // Input is upper-cased first, so ab and AB give the same number.
        letter = letter.toUpperCase();
        // Each letter adds its 1-based position after the running total is scaled by 26; BC gives
        // 2, then 2*26+3 = 55. An empty string returns 0, and characters outside A to Z are not
        // rejected.
        for (char c : letter.toCharArray()) {
            result = result * 26 + (c - 'A' + 1);
        }
        return result;
    }
}
