/*
 * Applies print settings to one sheet from a JSON object. "sr" and "er" set the rows repeated on
 * every printed page, and "rage" sets the print area. Each setting is skipped when its keys are
 * missing or blank, and a null object does nothing.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * excel打印设置
 */
public class PrintHelper {

    /**
     * 设置打印区域和或重复行
     */
    public static void setPrintSetting(XSSFWorkbook workbook, XSSFSheet sheet, JSONObject printPageData) {
        if (printPageData != null) {
            if (printPageData.containsKey("sr") && printPageData.containsKey("er")) {
                String sr = printPageData.getString("sr");
                String er = printPageData.getString("er");
                if (StringUtils.isNotBlank(sr) && StringUtils.isNotBlank(er)) {
                    // The start and end are joined into one range text for
                    // CellRangeAddress.valueOf; for example, "1" and "2" give "1:2".
                    sheet.setRepeatingRows(CellRangeAddress.valueOf(sr + ":" + er));
                }
            }
            if (printPageData.containsKey("rage")) {
                String range = printPageData.getString("rage");
                if (StringUtils.isNotBlank(range)) {
                    // The print area is set through the sheet's index in the workbook, so the
                    // sheet must belong to this workbook. The range text is passed unchanged.
                    workbook.setPrintArea(workbook.getSheetIndex(sheet), range);
                }
            }
        }
    }
}
