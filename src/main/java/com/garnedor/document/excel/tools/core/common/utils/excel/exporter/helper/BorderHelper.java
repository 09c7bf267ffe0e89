/*
 * Applies the cell borders listed in the sheet JSON to an XSSF sheet. setBorder first hides
 * gridlines and strips the borders from every existing cell, then handles each entry. A cell entry
 * sets up to four sides on one existing cell. A range entry goes through setRangeEdgeBorder, which
 * picks the sides for each cell from the border type and the cell's position, and then through
 * setCornerBorders for the corner cells. Every new style is obtained from the shared StyleCache
 * from a base style plus border settings, not created here.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelExportConstant;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.cache.StyleCache;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.entity.BorderKey;

import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 单元格的边框
 */
public class BorderHelper {

    /**
     * The workbook handed to StyleCache.getStyle for cell entries and for the stripping pass.
     */
    private final XSSFWorkbook srcWorkbook;
    private final StyleCache styleCache;

    public BorderHelper(XSSFWorkbook srcWorkbook, StyleCache styleCache) {
        this.srcWorkbook = srcWorkbook;
        this.styleCache = styleCache;
    }

    /**
     * Gives the cached variant of the given style with all four sides set to NONE and
     * ColorHelper's default colour on each side.
     */
    public XSSFCellStyle createNoBorderStyle(XSSFCellStyle style) {
        return styleCache.getStyle(srcWorkbook, style, new BorderKey(BorderStyle.NONE, BorderStyle.NONE, BorderStyle.NONE, BorderStyle.NONE,
                ColorHelper.getDefaultColor(), ColorHelper.getDefaultColor(), ColorHelper.getDefaultColor(), ColorHelper.getDefaultColor()));
    }

    /**
     * 设置边框
     */
    public void setBorder(JSONArray borderInfoObjectList, XSSFSheet sheet) {
        // Gridlines are turned off on screen and in print, so only the borders set below are
        // visible.
        sheet.setDisplayGridlines(false);
        sheet.setPrintGridlines(false);

        // 将边框默认都去除
        for (int r = 0; r <= sheet.getLastRowNum(); r++) {
            // Every existing cell loses its borders first, so borders in the base styles never
            // survive and only the listed entries draw borders. Missing rows and cells are
            // skipped, not created.
            XSSFRow row = sheet.getRow(r);
            if (row == null) continue;
            for (int c = 0; c < ((Row) row).getLastCellNum(); c++) {
                Cell cell = ((Row) row).getCell(c);
                if (cell == null) continue;
                cell.setCellStyle(createNoBorderStyle((XSSFCellStyle) cell.getCellStyle()));
            }
        }

        // 设置其自己的边框
        for (int i = 0; i < borderInfoObjectList.size(); i++) {
            // Entries whose rangeType is neither cell nor range are ignored.
            JSONObject borderInfoObject = (JSONObject) borderInfoObjectList.get(i);
            if ("cell".equals(borderInfoObject.get("rangeType"))) {
                JSONObject borderValueObject = borderInfoObject.getJSONObject("value");
                JSONObject l = borderValueObject.getJSONObject("l");
                JSONObject r = borderValueObject.getJSONObject("r");
                JSONObject t = borderValueObject.getJSONObject("t");
                JSONObject b = borderValueObject.getJSONObject("b");
                // row_index and col_index must be present, because getInteger returns an Integer
                // that is unboxed here and a missing value fails.
                int row = borderValueObject.getInteger("row_index");
                int col = borderValueObject.getInteger("col_index");

                // Unlike a range entry, a cell entry that points at a missing row or cell is
                // skipped rather than created.
                XSSFRow borderRow = sheet.getRow(row);
                if (borderRow == null) continue;
                XSSFCell cell = borderRow.getCell(col);
                if (cell == null) continue;
                BorderStyle borderLeft = null;
                XSSFColor leftBorderColor = null;
                BorderStyle borderRight = null;
                XSSFColor rightBorderColor = null;
                BorderStyle borderTop = null;
                XSSFColor topBorderColor = null;
                BorderStyle borderBottom = null;
                XSSFColor bottomBorderColor = null;
                Map<Integer, BorderStyle> bordMap = ExcelExportConstant.bord;
                // An absent side leaves its style and colour null. A side without a style reads as
                // code 0, which is NONE, and an unknown code gives a null style.
                if (b != null) {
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
                // The base is the cell's current style, which the stripping pass above has already
                // given borders of NONE.
                XSSFCellStyle xssfCellStyle = styleCache.getStyle(srcWorkbook, cell.getCellStyle(), new BorderKey(borderTop, borderBottom, borderLeft, borderRight, topBorderColor, bottomBorderColor, rightBorderColor, leftBorderColor));
                cell.setCellStyle(xssfCellStyle);
            } else if ("range".equals(borderInfoObject.get("rangeType"))) {
                // One colour, one style code and one border type apply to every rectangle listed
                // under range.
                XSSFColor color = ColorHelper.parseColorToXSSF(borderInfoObject.getString("color"));
                int styleIndex = borderInfoObject.getInteger("style");
                String borderType = borderInfoObject.getString("borderType");
                JSONArray borderRanges = (JSONArray) borderInfoObject.get("range");
                for (Object borderRange : borderRanges) {
                    JSONObject range = (JSONObject) borderRange;
                    // Each rectangle gives inclusive 0-based [start, end] pairs for its rows and
                    // its columns.
                    int startRow = range.getJSONArray("row").getIntValue(0);
                    int endRow = range.getJSONArray("row").getIntValue(1);
                    int startCol = range.getJSONArray("column").getIntValue(0);
                    int endCol = range.getJSONArray("column").getIntValue(1);
                    setRangeEdgeBorder(sheet, styleIndex, color, startRow, endRow, startCol, endCol, borderType);
                }
            }
        }
    }

    /**
     * 设置组合边框样式
     *
     * @param sheet     表格
     * @param styleIndex  边框样式索引
     * @param borderColor 边框颜色
     * @param startRow  起始行（0-based）
     * @param endRow    结束行（0-based）
     * @param startCol  起始列（0-based）
     * @param endCol    结束列（0-based）
     * @param borderType 边框类型
     */
    private void setRangeEdgeBorder(XSSFSheet sheet, int styleIndex, XSSFColor borderColor,
                                    int startRow, int endRow, int startCol, int endCol, String borderType) {
        // 确定需要设置的边框
        boolean hasTopBorder = borderType.contains("top");
        // Each flag is set by a substring test, so a type text can set several flags at once;
        // outside does not contain inside, so those two stay apart.
        boolean hasBottomBorder = borderType.contains("bottom");
        boolean hasLeftBorder = borderType.contains("left");
        boolean hasRightBorder = borderType.contains("right");
        boolean hasOutSideBorder = borderType.contains("outside");
        boolean hasAllSideBorder = borderType.contains("all");
        boolean hasInsideBorder = borderType.contains("inside");
        boolean hasVerticalBorder = borderType.contains("vertical");
        boolean hasHorizontalBorder = borderType.contains("horizontal");

        // An unknown style index gives a null style, which is passed on unchanged.
        BorderStyle borderStyle = ExcelExportConstant.bord.get(styleIndex);

        // Missing rows and cells inside the rectangle are created, so an empty area still shows
        // the border and setCornerBorders later finds every corner cell.
        for (int rowIndex = startRow; rowIndex <= endRow; rowIndex++) {
            XSSFRow row = sheet.getRow(rowIndex);
            if (row == null) {
                row = sheet.createRow(rowIndex);
            }

            for (int colIndex = startCol; colIndex <= endCol; colIndex++) {
                Cell cell = ((Row) row).getCell(colIndex);
                if (cell == null) {
                    cell = ((Row) row).createCell(colIndex);
                }
                // Example for rows 0–1 and columns 0–1: with inside, cell (0,0) gets right and
                // bottom and cell (1,1) gets top and left, so each inner line is drawn on both
                // cells that share it. With outside, cell (0,1) gets only top and right.
                boolean isTopEdge = rowIndex == startRow;
                boolean isLeftEdge = colIndex == startCol;
                boolean isRightEdge = colIndex == endCol;
                boolean isBottomEdge = rowIndex == endRow;
                boolean applyTop = (isTopEdge && hasTopBorder) || (isTopEdge && hasOutSideBorder) ||
                        hasAllSideBorder || (!isTopEdge && hasInsideBorder) ||
                        (!isTopEdge && hasHorizontalBorder);
                // 左边框：边缘列应用左边框，或插入了竖直边框
                boolean applyLeft = (isLeftEdge && hasLeftBorder) || (isLeftEdge && hasOutSideBorder) ||
                        hasAllSideBorder || (!isLeftEdge && hasInsideBorder) ||
                        (!isLeftEdge && hasVerticalBorder);
                // 右边框：边缘列应用右边框，或插入了竖直边框
                boolean applyRight = (isRightEdge && hasRightBorder) || (isRightEdge && hasOutSideBorder) ||
                        hasAllSideBorder || (!isRightEdge && hasInsideBorder) ||
                        (!isRightEdge && hasVerticalBorder);
                // 下边框：边缘行应用下边框，或插入了水平边框
                boolean applyBottom = (isBottomEdge && hasBottomBorder) || (isBottomEdge && hasOutSideBorder) ||
                        hasAllSideBorder || (!isBottomEdge && hasInsideBorder) ||
                        (!isBottomEdge && hasHorizontalBorder);

                // 设置新样式
                CellStyle style = styleCache.getCustomBorderStyle((XSSFCellStyle) cell.getCellStyle(), applyTop, applyLeft, applyRight, applyBottom, borderStyle, borderColor);

                // Each cell's style comes from StyleCache.getCustomBorderStyle, starting from the
                // cell's current style and the four side flags.
                cell.setCellStyle(style);
            }
        }
        // 重点设置四个角落单元格的边框
        setCornerBorders(sheet, startRow, endRow, startCol, endCol,
                hasTopBorder, hasLeftBorder, hasRightBorder, hasBottomBorder, borderStyle, borderColor, hasAllSideBorder);
    }

    /**
     * 专门处理区域四个角落单元格的边框
     */
    private void setCornerBorders(Sheet sheet, int firstRow, int lastRow, int firstCol, int lastCol,
                                  boolean hasTopBorder, boolean hasLeftBorder, boolean hasRightBorder, boolean hasBottomBorder,
                                  BorderStyle borderStyle, XSSFColor borderColor, boolean hasAllSideBorder) {

        // Corner styles are looked up with the sheet's own workbook, not srcWorkbook.
        Workbook workbook = sheet.getWorkbook();

        // 四个角落单元格的配置
        boolean forceTopLeft = hasAllSideBorder || (hasTopBorder && hasLeftBorder);
        // A corner is forced only by all, or by two matching side keywords; top plus left, for
        // example, forces the top-left corner. Outside alone forces no corner, so those corners
        // keep the style the loop gave them.
        boolean forceTopRight = hasAllSideBorder || (hasTopBorder && hasRightBorder);
        boolean forceBottomLeft = hasAllSideBorder || (hasBottomBorder && hasLeftBorder);
        boolean forceBottomRight = hasAllSideBorder || (hasBottomBorder && hasRightBorder);
        // One key serves all forced corners and comes from the overall flags, not from each
        // corner's position. With all, every corner gets four sides; with top and left, the
        // top-left corner gets top and left, replacing the loop's style for that cell.
        BorderKey borderKey = BorderKey.getBorderKeyStyle(
                hasTopBorder || hasAllSideBorder, hasBottomBorder || hasAllSideBorder,
                hasLeftBorder || hasAllSideBorder, hasRightBorder || hasAllSideBorder,
                borderStyle, borderColor);
        if (forceTopLeft) {
            // This finds the corner cell created in setRangeEdgeBorder.
            Cell topLeftCell = sheet.getRow(firstRow).getCell(firstCol);
            XSSFCellStyle style = styleCache.getStyle((XSSFWorkbook) workbook, (XSSFCellStyle) topLeftCell.getCellStyle(), borderKey);
            topLeftCell.setCellStyle(style);
        }

        if (forceTopRight) {
            Cell topRightCell = sheet.getRow(firstRow).getCell(lastCol);
            XSSFCellStyle style = styleCache.getStyle((XSSFWorkbook) workbook, (XSSFCellStyle) topRightCell.getCellStyle(), borderKey);
            topRightCell.setCellStyle(style);
        }

        if (forceBottomLeft) {
            Cell bottomLeftCell = sheet.getRow(lastRow).getCell(firstCol);
            XSSFCellStyle style = styleCache.getStyle((XSSFWorkbook) workbook, (XSSFCellStyle) bottomLeftCell.getCellStyle(), borderKey);
            bottomLeftCell.setCellStyle(style);
        }

        if (forceBottomRight) {
            Cell bottomRightCell = sheet.getRow(lastRow).getCell(lastCol);
            XSSFCellStyle style = styleCache.getStyle((XSSFWorkbook) workbook, (XSSFCellStyle) bottomRightCell.getCellStyle(), borderKey);
            bottomRightCell.setCellStyle(style);
        }
    }
}
