/*
 * Applies a sheet's freeze setting from a JSON object, using either fixed first-row or
 * first-column splits or splits derived from a focus cell.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONObject;

import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * 冻结行列
 */
public class ReportFreezePaneHelper {

    /**
     * 按 frozen 冻结：type 为 row 冻结首行，column 冻结首列，both 冻结首行首列；rangeRow、rangeColumn、
     * rangeBoth 冻结到 range 的 row_focus 行、column_focus 列（含）。其余类型或 frozen 为空时不冻结。
     */
    public static void setFreezePane(XSSFSheet sheet, JSONObject frozen) {
        if (frozen == null) {
            return;
        }
        String type = frozen.getString("type");
        if (type == null) {
            return;
        }
        JSONObject range = frozen.getJSONObject("range");
        // Each split is the focus index plus one because POI takes the count of frozen rows or
        // columns: row_focus 4 gives a split of 5 and freezes rows 0 to 4. Without range both
        // splits are 0, and a missing focus key reads as 0, which gives a split of 1.
        int rowSplit = range == null ? 0 : range.getIntValue("row_focus") + 1;
        int colSplit = range == null ? 0 : range.getIntValue("column_focus") + 1;
        switch (type) {
            case "row":
                // POI takes the column split first, so (0, 1) freezes one row and no columns.
                sheet.createFreezePane(0, 1);
                break;
            case "column":
                sheet.createFreezePane(1, 0);
                break;
            case "both":
                sheet.createFreezePane(1, 1);
                break;
            case "rangeRow":
                sheet.createFreezePane(0, rowSplit);
                break;
            case "rangeColumn":
                sheet.createFreezePane(colSplit, 0);
                break;
            case "rangeBoth":
                sheet.createFreezePane(colSplit, rowSplit);
                break;
            default:
                break;
        }
    }
}
