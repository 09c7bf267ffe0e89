/*
 * Turns a sheet's cumulative pixel edge arrays into POI row heights and column widths, and hides
 * the rows and columns listed in the sheet config. The constructor reads the hidden maps and
 * default counts from config. setCellWH then creates every row of the sheet in index order,
 * generating evenly spaced edges for any array passed as null. The getters return only those
 * generated arrays, so they are null until setCellWH runs and stay null when the caller supplied
 * its own arrays.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * 报表单元格宽高处理类
 */
public class ReportCellWHHelper {

    /**
     * Row indexes present as keys are hidden; null when config has no rowhidden entry.
     */
    private JSONObject rowHidden;
    private JSONObject colHidden;
    /**
     * Number of default rows to generate; it stays 0 when sheetJson has no config, and a null row
     * array then produces no rows.
     */
    private int defaultRow;
    private int defaultCol;
    private JSONArray visibleDataRow;
    private JSONArray visibleDataColumn;

    public JSONArray getVisibleDataRow() {
        return visibleDataRow;
    }

    public JSONArray getVisibleDataColumn() {
        return visibleDataColumn;
    }

    /**
     * 构造函数，用于初始化ReportCellWHHelper实例
     *
     * @param sheetJson 工作表的JSON对象，包含行和列的配置信息
     */
    public ReportCellWHHelper(JSONObject sheetJson) {
        // 检查工作表JSON中是否包含配置信息
        if (sheetJson.containsKey("config")) {
            JSONObject config = sheetJson.getJSONObject("config");

            // 检查配置信息中是否包含行隐藏信息
            if (config.containsKey("rowhidden")) {
                rowHidden = config.getJSONObject("rowhidden");
            }  else {
                rowHidden = null;
            }

            // 检查配置信息中是否包含列隐藏信息
            if (config.containsKey("colhidden")) {
                colHidden = config.getJSONObject("colhidden");
            }  else {
                colHidden = null;
            }

            // 设置默认行数，如果配置信息中包含行数则使用配置值，否则使用默认值
            if (config.containsKey("row")) {
                defaultRow = config.getIntValue("row");
            } else {
                defaultRow = 84;
            }

            // 设置默认列数，如果配置信息中包含列数则使用配置值，否则使用默认值
            if (config.containsKey("column")) {
                defaultCol = config.getIntValue("column");
            } else {
                defaultCol = 60;
            }
        }
    }

    /**
     * 设置单元格的行高和列宽
     *
     * @param sheet       目标工作表
     * @param visibledatarow 行高数据
     * @param visibledatacolumn  列宽数据
     */
    public void setCellWH(XSSFSheet sheet, JSONArray visibledatarow, JSONArray visibledatacolumn) {
        // 如果行高数据为空，则使用默认行高
        if (visibledatarow == null) {
            visibledatarow = new JSONArray();
            for (int i = 0; i < defaultRow; i++) {
                // Edges grow by 25 px (25, 50, 75, ...), so each default row is 25 - 1 = 24 px
                // high.
                visibledatarow.add(i, (i + 1) * 25);
            }
            visibleDataRow = visibledatarow;
        }
        // 如果列宽数据为空，则使用默认列宽
        if (visibledatacolumn == null) {
            visibledatacolumn = new JSONArray();
            for (int i = 0; i < defaultCol; i++) {
                visibledatacolumn.add(i, (i + 1) * 76);
            }
            visibleDataColumn = visibledatacolumn;
        }

        // 遍历行高数据，设置每一行的高度
        for (int i = 0; i < visibledatarow.size(); i++) {
            // Every index, hidden or not, gets a row created here.
            XSSFRow row = sheet.createRow(i);
            if (rowHidden != null && rowHidden.containsKey(i)) {
                row.setZeroHeight(true);
                row.setHeight((short)0);
            } else {
                float rowHeight;
                if (i == 0) {
                    rowHeight = visibledatarow.getFloat(i) - 1;
                } else {
                    // Entries are bottom edges, so a height is the gap to the previous edge minus
                    // 1 px, e.g. edges 25 and 50 give 24 px.
                    rowHeight = visibledatarow.getFloat(i) - visibledatarow.getFloat(i - 1) - 1;
                }
                // Pixels become points at 72 pt per 96 px, so 24 px gives 18 pt.
                row.setHeightInPoints(rowHeight / 96 * 72);
            }
        }
        // 遍历列宽数据，设置每一列的宽度
        for (int j = 0; j < visibledatacolumn.size(); j++) {
            if (colHidden != null && colHidden.containsKey(j)) {
                sheet.setColumnWidth(j, 0);
                sheet.setColumnHidden(j, true);
            } else {  // 设置列宽
                int colHeight;
                if (j == 0) {
                    colHeight = visibledatacolumn.getIntValue(j) - 1;
                } else {
                    // Same edge difference as for rows, e.g. default edges 76 and 152 give 75 px.
                    colHeight = visibledatacolumn.getIntValue(j) - visibledatacolumn.getIntValue(j - 1) - 1;
                }
                // Pixels are multiplied by 33 to get POI column-width units, so 75 px becomes
                // 2475.
                sheet.setColumnWidth(j, colHeight * 33);

            }
        }
    }

}
