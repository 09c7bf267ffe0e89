/*
 * Applies exported border settings to an XSSF sheet. setBorder first hides gridlines and resets
 * every existing cell to a border-free copy of its style, so only the borders listed in the JSON
 * remain. It then applies each entry: a cell entry restyles one existing cell side by side, and a
 * range entry passes a bounds check and goes to setRangeEdgeBorder. setRangeEdgeBorder decides
 * which sides each cell draws and then lets setCornerBorders restyle the corners. Every new style
 * comes from the shared StyleCache.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.core.common.utils.excel.cache.StyleCache;
import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelConstant;
import com.garnedor.document.excel.tools.core.common.utils.excel.entity.BorderKey;

import java.util.Map;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 设置边框的帮助类
 *
 */
public class BorderHelper {
    /**
     * Workbook passed to the cache whenever setBorder or createNoBorderStyle replaces a cell's
     * style.
     */
    private final XSSFWorkbook srcWorkbook;
    private final StyleCache styleCache;

    public BorderHelper(XSSFWorkbook srcWorkbook, StyleCache styleCache) {
        this.srcWorkbook = srcWorkbook;
        this.styleCache = styleCache;
    }

    /**
     * 创建无边框样式
     *
     * @param style 原始样式
     * @return 创建无边框样式
     */
    public XSSFCellStyle createNoBorderStyle(XSSFCellStyle style) {
        // All four sides get NONE and the default color, so the cache is asked for the given style
        // with every border removed.
        return styleCache.getStyle(srcWorkbook, style, new BorderKey(
                BorderStyle.NONE, BorderStyle.NONE, BorderStyle.NONE, BorderStyle.NONE,
                ColorHelper.getDefaultColor(), ColorHelper.getDefaultColor(), ColorHelper.getDefaultColor(), ColorHelper.getDefaultColor()
        ));
    }

    /**
     * 设置单元格边框
     *
     * @param borderInfoObjectList 边框属性列表
     * @param sheet                sheet
     */
    public void setBorder(JSONArray borderInfoObjectList, XSSFSheet sheet) {
        //设置默认的sheet隐藏网格
        sheet.setDisplayGridlines(false);
        sheet.setPrintGridlines(false);
        //遍历每一个行列设置边框
        for (int r = 0; r <= sheet.getLastRowNum(); r++) {
            // This reset runs before any entry is applied; without it, borders already on the
            // source styles would remain next to the new ones. Missing rows and cells are skipped,
            // not created.
            XSSFRow row = sheet.getRow(r);
            if (row != null) {
                // getLastCellNum is one past the last cell index and is negative for a row with no
                // cells, so in that case the loop does nothing.
                for (int c = 0; c < row.getLastCellNum(); c++) {
                    Cell cell = row.getCell(c);
                    if (cell != null) {
                        cell.setCellStyle(createNoBorderStyle((XSSFCellStyle) cell.getCellStyle()));
                    }
                }
            }
        }
        //遍历设置的边框属性列表
        for (int i = 0; i < borderInfoObjectList.size(); i++) {
            // Every entry must be a JSON object; rangeType chooses the branch, and entries with
            // any other rangeType are ignored.
            JSONObject borderInfoObject = (JSONObject) borderInfoObjectList.get(i);
            if ("cell".equals(borderInfoObject.get("rangeType"))) {
                JSONObject borderValueObject = borderInfoObject.getJSONObject("value");
                // Each side object is optional; an absent side leaves that side's style and color
                // null in the key built below.
                JSONObject l = borderValueObject.getJSONObject("l");
                JSONObject r = borderValueObject.getJSONObject("r");
                JSONObject t = borderValueObject.getJSONObject("t");
                JSONObject b = borderValueObject.getJSONObject("b");
                // row_index and col_index must both be present, because they are unboxed to int.
                int row = borderValueObject.getInteger("row_index");
                int col = borderValueObject.getInteger("col_index");
                XSSFRow borderRow = sheet.getRow(row);
                // Unlike range entries, a cell entry never creates rows or cells; if the target
                // cell does not exist, the entry has no effect.
                XSSFCell cell = borderRow == null ? null : borderRow.getCell(col);
                if (cell != null) {
                    BorderStyle borderLeft = null;
                    XSSFColor leftBorderColor = null;
                    BorderStyle borderRight = null;
                    XSSFColor rightBorderColor = null;
                    BorderStyle borderTop = null;
                    XSSFColor topBorderColor = null;
                    BorderStyle borderBottom = null;
                    XSSFColor bottomBorderColor = null;
                    Map<Integer, BorderStyle> bordMap = ExcelConstant.bord;
                    if (b != null) {
                        // getIntValue reads a missing style as 0, which is then looked up like any
                        // other number; a number the map lacks gives a null style.
                        borderBottom = bordMap.get(b.getIntValue("style"));
                        bottomBorderColor = ColorHelper.parseColorToXSSF(b.getString("color"));
                    }
                    if (r != null) {
                        borderRight = bordMap.get(r.getIntValue("style"));
                        rightBorderColor = ColorHelper.parseColorToXSSF(r.getString("color"));
                    }
                    if (t != null) {
                        borderTop = bordMap.get(t.getIntValue("style"));
                        topBorderColor = ColorHelper.parseColorToXSSF(t.getString("color"));
                    }
                    if (l != null) {
                        borderLeft = bordMap.get(l.getIntValue("style"));
                        leftBorderColor = ColorHelper.parseColorToXSSF(l.getString("color"));
                    }
                    //获取新的边框样式
                    XSSFCellStyle xssfCellStyle = styleCache.getStyle(srcWorkbook, cell.getCellStyle(),
                            new BorderKey(borderTop, borderBottom, borderLeft, borderRight, topBorderColor, bottomBorderColor, rightBorderColor, leftBorderColor));
                    // The key above passes the styles in top, bottom, left, right order but the
                    // colors in top, bottom, right, left order; keep this order when editing the
                    // call.
                    cell.setCellStyle(xssfCellStyle);
                }

            } else if ("range".equals(borderInfoObject.get("rangeType"))) {
                // One color, style and borderType apply to every rectangle listed under range.
                XSSFColor color = ColorHelper.parseColorToXSSF(borderInfoObject.getString("color"));
                // style must be present, because it is unboxed to int.
                int styleIndex = borderInfoObject.getInteger("style");
                String borderType = borderInfoObject.getString("borderType");
                JSONArray borderRanges = (JSONArray) borderInfoObject.get("range");
                for (Object borderRange : borderRanges) {
                    JSONObject range = (JSONObject) borderRange;
                    //获取范围的行列
                    int startRow = range.getJSONArray("row").getIntValue(0);
                    int endRow = range.getJSONArray("row").getIntValue(1);
                    int startCol = range.getJSONArray("column").getIntValue(0);
                    int endCol = range.getJSONArray("column").getIntValue(1);
                    // Reversed, negative or out-of-grid rectangles are skipped one at a time; the
                    // rest of the entry still applies.
                    if (!isWithinSheetBounds(startRow, endRow, startCol, endCol)) {
                        continue;
                    }
                    //设置边框
                    setRangeEdgeBorder(sheet, styleIndex, color, startRow, endRow, startCol, endCol, borderType);
                }
            }
        }
    }

    /**
     * Checks against the xlsx limits of SpreadsheetVersion.EXCEL2007 and requires start not after
     * end on both axes, so a single cell, where start equals end, passes.
     */
    private static boolean isWithinSheetBounds(int startRow, int endRow, int startCol, int endCol) {
        SpreadsheetVersion version = SpreadsheetVersion.EXCEL2007;
        return startRow >= 0 && startRow <= endRow && endRow <= version.getLastRowIndex()
                && startCol >= 0 && startCol <= endCol && endCol <= version.getLastColumnIndex();
    }

    /**
     * Applies one rectangle: every cell inside is restyled, and missing rows and cells are created
     * so the border has a cell to sit on.
     */
    private void setRangeEdgeBorder(
            XSSFSheet sheet,
            int styleIndex, XSSFColor borderColor,
            int startRow, int endRow,
            int startCol, int endCol, String borderType) {
        // borderType is matched by substring, so one string can combine several keywords;
        // "outside" does not contain "inside", so neither keyword triggers the other.
        boolean hasTopBorder = borderType.contains("top");
        boolean hasBottomBorder = borderType.contains("bottom");
        boolean hasLeftBorder = borderType.contains("left");
        boolean hasRightBorder = borderType.contains("right");
        boolean hasOutSideBorder = borderType.contains("outside");
        boolean hasAllSideBorder = borderType.contains("all");
        boolean hasInsideBorder = borderType.contains("inside");
        boolean hasVerticalBorder = borderType.contains("vertical");
        boolean hasHorizontalBorder = borderType.contains("horizontal");
        // One BorderStyle serves the whole rectangle; a style number the map lacks gives null.
        BorderStyle borderStyle = ExcelConstant.bord.get(styleIndex);
        // 遍历矩形范围内的所有单元格
        for (int rowIndex = startRow; rowIndex <= endRow; rowIndex++) {
            // 获取当前行
            XSSFRow row = sheet.getRow(rowIndex);
            // Rows and cells are created here rather than skipped, which also lets
            // setCornerBorders fetch the corner cells without null checks afterwards.
            if (row == null) {
                row = sheet.createRow(rowIndex);
            }
            for (int colIndex = startCol; colIndex <= endCol; colIndex++) {
                // 获取当前单元格
                Cell cell = row.getCell(colIndex);
                if (cell == null) {
                    cell = row.createCell(colIndex);
                }
                // 判断当前单元格是否位于矩形范围的边缘
                boolean isTopEdge = rowIndex == startRow;
                boolean isLeftEdge = colIndex == startCol;
                boolean isRightEdge = colIndex == endCol;
                boolean isBottomEdge = rowIndex == endRow;
                //判断上边框绘制
                boolean applyTop = (isTopEdge && hasTopBorder) || (isTopEdge && hasOutSideBorder) || hasAllSideBorder || (!isTopEdge && hasInsideBorder) || (!isTopEdge && hasHorizontalBorder);
                //判断左边框绘制
                boolean applyLeft = (isLeftEdge && hasLeftBorder) || (isLeftEdge && hasOutSideBorder) || hasAllSideBorder || (!isLeftEdge && hasInsideBorder) || (!isLeftEdge && hasVerticalBorder);
                //判断右边框绘制
                boolean applyRight = (isRightEdge && hasRightBorder) || (isRightEdge && hasOutSideBorder) || hasAllSideBorder || (!isRightEdge && hasInsideBorder) || (!isRightEdge && hasVerticalBorder);
                //判断下边框边框绘制
                boolean applyBottom = (isBottomEdge && hasBottomBorder) || (isBottomEdge && hasOutSideBorder) || hasAllSideBorder || (!isBottomEdge && hasInsideBorder) || (!isBottomEdge && hasHorizontalBorder);
                // Example for rows 1 to 3 and columns 1 to 2: with "outside", cell (2,1) gets only
                // a left side and cell (1,2) gets top and right. With "horizontal", row 1 gets a
                // bottom, row 2 a top and a bottom, and row 3 a top, so each inner line is drawn
                // on both neighbouring cells. "all" draws every side of every cell.
                CellStyle cellStyle = styleCache.getCustomBorderStyle((XSSFCellStyle) cell.getCellStyle(), applyTop, applyLeft, applyRight, applyBottom, borderStyle, borderColor);
                cell.setCellStyle(cellStyle);
            }
        }
        // 设置矩形四个角的边框
        setCornerBorders(sheet, startRow, endRow, startCol, endCol, hasTopBorder, hasLeftBorder, hasRightBorder, hasBottomBorder, borderStyle, borderColor, hasAllSideBorder);
    }


    /**
     * Restyles a corner only when its two adjacent edge keywords, or "all", are set. "outside" is
     * not among these flags, so it forces no corner and the corners keep the styles from the loop.
     * Every forced corner gets the same key, built from the four side flags, each widened by
     * "all".
     */
    private void setCornerBorders(
            Sheet sheet,
            int firstRow, int lastRow,
            int firstCol, int lastCol,
            boolean hasTopBorder, boolean hasLeftBorder,
            boolean hasRightBorder, boolean hasBottomBorder,
            BorderStyle borderStyle,
            XSSFColor borderColor, boolean hasAllSideBorder) {
        // The workbook is later cast to XSSFWorkbook, so the sheet must belong to an XSSF
        // workbook.
        Workbook workbook = sheet.getWorkbook();
        boolean forceTopLeft = hasAllSideBorder || (hasTopBorder && hasLeftBorder);
        boolean forceTopRight = hasAllSideBorder || (hasTopBorder && hasRightBorder);
        boolean forceBottomLeft = hasAllSideBorder || (hasBottomBorder && hasLeftBorder);
        boolean forceBottomRight = hasAllSideBorder || (hasBottomBorder && hasRightBorder);
        // Example: borderType "top left" sets top and left in the key and forces only the top-left
        // corner; with "all" every flag is true and all four corners are forced.
        BorderKey borderKey = BorderKey.getBorderKeyStyle((hasTopBorder || hasAllSideBorder), (hasBottomBorder || hasAllSideBorder), (hasLeftBorder || hasAllSideBorder), (hasRightBorder || hasAllSideBorder), borderStyle, borderColor);
        if (forceTopLeft) {
            // 设置左上角的边框
            Cell topLeftCell = sheet.getRow(firstRow).getCell(firstCol);
            // In a one-cell rectangle all four corners are the same cell, so that cell can be
            // restyled up to four times with the same key.
            XSSFCellStyle cellStyle = styleCache.getStyle((XSSFWorkbook) workbook, (XSSFCellStyle) topLeftCell.getCellStyle(), borderKey);
            //获取新的样式重新设置
            topLeftCell.setCellStyle(cellStyle);
        }
        if (forceTopRight) {
            // 设置右上角的边框
            Cell topRightCell = sheet.getRow(firstRow).getCell(lastCol);
            XSSFCellStyle cellStyle = styleCache.getStyle((XSSFWorkbook) workbook, (XSSFCellStyle) topRightCell.getCellStyle(), borderKey);
            //获取新的样式重新设置
            topRightCell.setCellStyle(cellStyle);
        }
        if (forceBottomLeft) {
            // 设置左下角的边框
            Cell bottomLeftCell = sheet.getRow(lastRow).getCell(firstCol);
            XSSFCellStyle cellStyle = styleCache.getStyle((XSSFWorkbook) workbook, (XSSFCellStyle) bottomLeftCell.getCellStyle(), borderKey);
            //获取新的样式重新设置
            bottomLeftCell.setCellStyle(cellStyle);
        }
        if (forceBottomRight) {
            // 设置右下角的边框
            Cell bottomRightCell = sheet.getRow(lastRow).getCell(lastCol);
            XSSFCellStyle cellStyle = styleCache.getStyle((XSSFWorkbook) workbook, (XSSFCellStyle) bottomRightCell.getCellStyle(), borderKey);
            //获取新的样式重新设置
            bottomRightCell.setCellStyle(cellStyle);
        }
    }
}
