/*
 * Reads layout data from an XSSF sheet into a LuckySheet's config during import: merged regions,
 * row heights, column widths, hidden rows and columns, and per-cell borders. Each method fills its
 * own config collections and can be called on its own. Row and column maps are keyed by the index
 * as a string, and merges by "row_column". Sizes are converted to pixels through CalUtil, and
 * border styles are built through LuckySheetFactory.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper;

import com.garnedor.document.excel.tools.core.common.utils.CalUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.factory.LuckySheetFactory;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.border.BorderInfo;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.border.BorderInfoValue;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataMc;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.SheetConfig;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder.BorderSide;

/**
 * 工作表配置：合并单元格、行高、列宽、隐藏行列、边框
 */
public class SheetConfigHelper {

    /**
     * 合并单元格：每个合并区域以 "行_列"（左上单元格）为键，记录其行列及合并的行数、列数
     */
    public static void setMerge(XSSFSheet sheet, LuckySheet luckySheet) {
        SheetConfig config = luckySheet.getConfig();
        // Example: merged region B2:D3 covers zero-based rows 1 to 2 and columns 1 to 3, which
        // gives 2 rows, 3 columns and key "1_1"; a later region with the same top-left cell would
        // replace it.
        for (CellRangeAddress region : sheet.getMergedRegions()) {
            CellDataMc mc = new CellDataMc();
            mc.setR(region.getFirstRow());
            mc.setC(region.getFirstColumn());
            mc.setRs(region.getLastRow() - region.getFirstRow() + 1);
            mc.setCs(region.getLastColumn() - region.getFirstColumn() + 1);
            config.getMerge().put(mc.getR() + "_" + mc.getC(), mc);
        }
    }

    /**
     * 行高（像素）及隐藏行，只记录工作表中存在的行
     */
    public static void setRowHeightAndHidden(XSSFSheet sheet, LuckySheet luckySheet) {
        SheetConfig config = luckySheet.getConfig();
        // Starts at CalUtil.getFirstRowBase0 rather than 0; missing rows get neither a height nor
        // a hidden entry.
        for (int rowIndex = CalUtil.getFirstRowBase0(sheet); rowIndex <= sheet.getLastRowNum(); rowIndex++) {
            XSSFRow row = sheet.getRow(rowIndex);
            if (row == null) {
                continue;
            }
            String key = String.valueOf(rowIndex);
            // A hidden row is recorded with value 0 and gets no height, so each row appears in
            // only one of the two maps.
            if (row.getZeroHeight()) {
                config.getRowhidden().put(key, 0);
            } else {
                // getHeight returns twips, a twentieth of a point, which are converted to pixels
                // before storing.
                config.getRowlen().put(key, CalUtil.twips2Pixel(row.getHeight()));
            }
        }
    }

    /**
     * 列宽（像素）及隐藏列，记录到有单元格的最后一列
     */
    public static void setColumnWithAndHidden(XSSFSheet sheet, LuckySheet luckySheet) {
        SheetConfig config = luckySheet.getConfig();
        int maxColNum = CalUtil.getMaxColNum(sheet);
        // Columns run up to, but not including, CalUtil.getMaxColNum; columns beyond it get no
        // entry.
        for (int colIndex = 0; colIndex < maxColNum; colIndex++) {
            String key = String.valueOf(colIndex);
            if (sheet.isColumnHidden(colIndex)) {
                // As with rows, a hidden column gets 0 in colhidden and no width.
                config.getColhidden().put(key, 0);
            } else {
                config.getColumnlen().put(key, CalUtil.getColumnWidthPixel(sheet.getColumnWidthInPixels(colIndex)));
            }
        }
    }

    /**
     * 单元格的四条边框，至少有一条边时加入 borderInfo
     */
    public static void setBorder(XSSFWorkbook workbook, XSSFCell cell, LuckySheet luckySheet) {
        XSSFCellStyle cellStyle = cell.getCellStyle();
        // A cell without a style yields no border entry.
        if (cellStyle == null) {
            return;
        }
        BorderInfo border = LuckySheetFactory.createBorder();
        BorderInfoValue value = border.getValue();
        // Row and column are POI's zero-based indices.
        value.setRow_index(cell.getRowIndex());
        value.setCol_index(cell.getColumnIndex());
        // Each side pairs that side's border color with its border style; all four sides are built
        // before the check below decides whether the entry is kept.
        value.setL(LuckySheetFactory.createBorderStyle(workbook, cellStyle.getBorderColor(BorderSide.LEFT), cellStyle.getBorderLeft()));
        value.setR(LuckySheetFactory.createBorderStyle(workbook, cellStyle.getBorderColor(BorderSide.RIGHT), cellStyle.getBorderRight()));
        value.setT(LuckySheetFactory.createBorderStyle(workbook, cellStyle.getBorderColor(BorderSide.TOP), cellStyle.getBorderTop()));
        value.setB(LuckySheetFactory.createBorderStyle(workbook, cellStyle.getBorderColor(BorderSide.BOTTOM), cellStyle.getBorderBottom()));
        if (LuckySheetFactory.hasBorderStyle(border)) {
            luckySheet.getConfig().getBorderInfo().add(border);
        }
    }
}
