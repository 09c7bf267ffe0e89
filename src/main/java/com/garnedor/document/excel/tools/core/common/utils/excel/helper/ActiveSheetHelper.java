/*
 * Sets a sheet's selected flag by comparing its index string with the export's active index;
 * StringUtils.equals is null-safe, so two null values count as equal and select the sheet.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.helper;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * <p>
 * 活动页签帮助类
 * </p>
 */
public class ActiveSheetHelper {
    /**
     * 设置页签是否选中
     *
     * @param sheet  sheet
     * @param index  页签索引
     * @param exportActiveIndex 当前活动页签索引
     */
    public static void setActiveSheet(XSSFSheet sheet, String index,String exportActiveIndex) {
        if (StringUtils.equals(exportActiveIndex,index)) {
            sheet.setSelected(true);
        }else{
            sheet.setSelected(false);
        }
    }
}
