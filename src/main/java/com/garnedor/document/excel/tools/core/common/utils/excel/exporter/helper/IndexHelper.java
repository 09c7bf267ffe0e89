/*
 * Converts zero-based row and column indexes into A1-style cell references, either relative or
 * with "$" absolute markers, and joins two of them into a range. The index arrays hold the first
 * position at 0 and the last at 1, so each must have at least two elements.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

/**
 * 索引转换帮助类
 */
public class IndexHelper {
    /**
     * 相对索引转换
     */
    public static String convertToRelativeCellRange(int[] rows, int[] columns) {
        String startCell = getRelativeCellReference(rows[0], columns[0]);
        String endCell = getRelativeCellReference(rows[1], columns[1]);
        return startCell + ":" + endCell;
    }

    public static String convertToCellRange(int[] rows, int[] columns) {
        String startCell = getCellReference(rows[0], columns[0]);
        String endCell = getCellReference(rows[1], columns[1]);
        return startCell + ":" + endCell;
    }

    public static String getRelativeCellReference(int row, int column) {
        String columnReference = convertColumnIndexToLetter(column);

        // One is added because spreadsheet rows count from one, so row 0 and column 0 give "A1".
        return columnReference + (row + 1);
    }

    public static String getCellReference(int row, int column) {
        String columnReference = convertColumnIndexToLetter(column);

        // Both parts are marked absolute; for example, row 9 and column 27 give "$AB$10".
        return "$" + columnReference + "$" + (row + 1);
    }

    /**
     * Builds bijective base-26 letters by subtracting one after each division. For 27: the
     * remainder 1 gives "B", the next value 0 gives "A", and then -1 ends the loop, giving "AB".
     * 26 gives "AA", and a negative column gives an empty string.
     */
    public static String convertColumnIndexToLetter(int column) {
        StringBuilder columnLetter = new StringBuilder();
        int tempColumn = column;
        while (tempColumn >= 0) {
            int remainder = tempColumn % 26;
            columnLetter.insert(0, (char) ('A' + remainder));
            tempColumn = (tempColumn / 26) - 1;
        }
        return columnLetter.toString();
    }
}
