/*
 * Copies one sheet's hidden flag onto its LuckySheet, reading it from the workbook by sheet index
 * and storing 1 for hidden or 0 otherwise; sheetIndex must name the sheet the LuckySheet was built
 * from.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 设置工作表是否隐藏
 *
 */
public class SheetHiddenHelper {

    /**
     * 设置工作表是否隐藏
     *
     * @param workbook Excel的工作簿
     * @param sheetIndex 索引
     * @param luckySheet 待生成的工作表数据对象
     */
    public static void setSheetHidden(XSSFWorkbook workbook, int sheetIndex, LuckySheet luckySheet) {
        boolean isHidden = workbook.isSheetHidden(sheetIndex);
        luckySheet.setHide(isHidden ? 1 : 0);
    }

}
