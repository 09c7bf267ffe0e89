package com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.util.PaneInformation;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * 设置工作表的冻结行与冻结列
 *
 */
public class SheetFrozenHelper {

    /**
     * 设置工作表的冻结行与冻结列
     *
     * @param sheet Excel的工作表
     * @param luckySheet 待生成的工作表数据对象
     */
    public static void setFrozen(XSSFSheet sheet, LuckySheet luckySheet) {
        PaneInformation paneInfo = sheet.getPaneInformation();
        // A sheet with no pane information leaves the frozen setting unset.
        if (paneInfo == null) {
            return;
        }
        int topRow = paneInfo.getHorizontalSplitPosition();
        int leftColumn = paneInfo.getVerticalSplitPosition();
        Map<String, Object> frozen = new HashMap<>();
        // For example, topRow 1 with leftColumn 0 gives row, 0 with 1 gives column, 3 with 0
        // gives rangeRow, and 3 with 2 gives rangeBoth. Everything else falls back to row.
        String type = getType(topRow, leftColumn);
        frozen.put("type", type);

        if (type.startsWith("range")) {
            Map<String, Integer> range = new HashMap<>();
            // A split at 1 is stored as focus 0. For example, topRow 1 with leftColumn 4 gives
            // row_focus 0 and column_focus 3.
            range.put("row_focus", topRow - 1);
            range.put("column_focus", leftColumn - 1);
            frozen.put("range", range);
        }
        luckySheet.setFrozen(frozen);
    }

    /**
     * 获取冻结类型
     *
     * @param topRow 水平分割线位置
     * @param leftColumn 垂直分割线位置
     * @return 冻结类型
     */
    private static String getType(int topRow, int leftColumn) {
        /*
        根据位置来判断冻结类型:
            1. 当HorizontalSplitPosition = 0 且 VerticalSplitPosition = 1时,冻结类型为column(仅冻结首列)
            2. 当HorizontalSplitPosition > 0 且 VerticalSplitPosition > 0时,冻结类型为rangeBoth(同时冻结行和列)
            3. 仅冻结多行或多列时,冻结类型为rangeRow或rangeColumn
            4. 其余情况冻结类型为row
         */
        if (topRow == 1 && leftColumn == 0) {
            return "row";
        } else if (topRow == 0 && leftColumn == 1) {
            return "column";
        } else if (topRow > 0 && leftColumn > 0) {
            return "rangeBoth";
        } else if (topRow > 1) {
            return "rangeRow";
        } else if (leftColumn > 1) {
            return "rangeColumn";
        }
        return "row";
    }

}
