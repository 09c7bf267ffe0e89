/*
 * Sets sheet-level attributes on a LuckySheet: position, selection, hidden state, size, default
 * dimensions and gridline display. Both the index and the order are the 0-based sheet position
 * written as a string, so they always match.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper;

import com.garnedor.document.excel.tools.core.common.utils.CalUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The row and column counts have minimums. The row count is lastRowNum + 1 but at least 84:
 * lastRowNum 9 gives 84, while lastRowNum 199 gives 200. The column count is CalUtil.getMaxColNum
 * but at least 60. Default row height is converted from twips and default column width from a
 * character count. status and showGridLines are 1 or 0 from the sheet's selected and gridline
 * flags.
 */
public class SheetBaseHelper {
    //设置SheetBase属性
    public static void setSheetBase(XSSFWorkbook workbook, XSSFSheet sheet, int sheetIndex, LuckySheet luckySheet) {

        // index 索引
        luckySheet.setIndex(String.valueOf(sheetIndex));
        // order 索引

        luckySheet.setOrder(String.valueOf(sheetIndex));
        // status 是否选中
        luckySheet.setStatus(sheet.isSelected() ? 1 : 0);
        // hide 隐藏
        SheetHiddenHelper.setSheetHidden(workbook,sheetIndex, luckySheet);
        // row 行数
        luckySheet.setRow(Math.max(sheet.getLastRowNum() + 1, 84));
        // colum 列数
        luckySheet.setColumn(Math.max(CalUtil.getMaxColNum(sheet), 60));
        // defaultRowHeight 默认行高
        luckySheet.setDefaultRowHeight(CalUtil.twips2Pixel(sheet.getDefaultRowHeight()));
        // defaultColWidth 默认列宽
        luckySheet.setDefaultColWidth(CalUtil.characterLen2Pixel(sheet.getDefaultColumnWidth()));
        // showGridLines
        luckySheet.setShowGridLines(sheet.isDisplayGridlines() ? 1 : 0);
    }

    /**
     * Returns s unchanged, so a null argument gives null.
     */
    public static String if_(String s) {
        return s;
    }
}
