/*
 * Marks the sheet as selected only when its index string equals the export's active index, and
 * clears the selection on every other sheet; int_ returns its argument unchanged.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * 当前选中的sheet页
 *
 */
public class ActiveSheetHelper {
    /**
     * 设置当前选中的sheet页
     */
    public static void setActiveSheet(XSSFSheet xssfSheet, String index, String exportActiveIndex) {
        // StringUtils.equals is null-safe: two nulls count as equal, so with no active index a
        // sheet that has no index is selected.
        if (StringUtils.equals(exportActiveIndex, index)) {
            xssfSheet.setSelected(true);
        } else {
            xssfSheet.setSelected(false);
        }
    }

    public static String int_(String s) {
        return s;
    }
}
