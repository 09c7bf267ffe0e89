/*
 * Reads the zoom of the sheet's first sheet view and stores it on the LuckySheet as a ratio.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheetView;

/**
 * 设置工作表的缩放比例
 *
 */
public class ZoomRatioHelper {

    /**
     * 设置工作表的缩放比例
     *
     * @param sheet Excel的工作表
     * @param luckySheet 待生成的工作表数据对象
     */
    public static void setZoomRatio(XSSFSheet sheet, LuckySheet luckySheet) {
        CTSheetView sheetView = sheet.getCTWorksheet().getSheetViews().getSheetViewArray(0);

        // The stored zoom is a percentage; dividing by the float 100f keeps fractions, so 150
        // becomes 1.5 and 75 becomes 0.75 rather than truncating to 0.
        luckySheet.setZoomRatio(sheetView.getZoomScale() / 100f);
    }

}
