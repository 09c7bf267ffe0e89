/*
 * Copies a cell's comment into the imported cell data, including its text, its visibility and the
 * geometry of its box. The box position is converted from the comment's anchor, given as cells
 * plus EMU offsets, into pixels by summing the column widths and row heights that come before each
 * anchor cell.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper;

import com.garnedor.document.excel.tools.core.common.utils.excel.importer.factory.LuckySheetFactory;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellComment;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * 单元格批注
 */
public class CellCommentHelper {

    /**
     * 将单元格的批注写入 cellData.v.ps：内容、是否显示，以及批注框的位置和大小（像素，按批注的锚点计算）
     */
    public static void setCellComment(XSSFCell cell, CellData cellData) {
        XSSFComment comment = cell.getCellComment();
        if (comment == null) {
            return;
        }
        CellComment ps = LuckySheetFactory.createComment();
        // A comment without rich text is stored with an empty value instead of null.
        ps.setValue(comment.getString() == null ? "" : comment.getString().getString());
        ps.setIsshow(comment.isVisible());
        ClientAnchor anchor = comment.getClientAnchor();
        if (anchor != null) {
            XSSFSheet sheet = cell.getSheet();
            // Offsets are in EMUs and are divided by Units.EMU_PER_PIXEL with integer division, so
            // partial pixels are dropped: a dx1 of 19050 adds 2 pixels.
            int left = columnX(sheet, anchor.getCol1()) + anchor.getDx1() / Units.EMU_PER_PIXEL;
            int top = rowY(sheet, anchor.getRow1()) + anchor.getDy1() / Units.EMU_PER_PIXEL;
            int right = columnX(sheet, anchor.getCol2()) + anchor.getDx2() / Units.EMU_PER_PIXEL;
            int bottom = rowY(sheet, anchor.getRow2()) + anchor.getDy2() / Units.EMU_PER_PIXEL;
            ps.setLeft(left);
            ps.setTop(top);
            // Width and height are clamped at zero in case the second anchor point lies before the
            // first.
            ps.setWidth(Math.max(right - left, 0));
            ps.setHeight(Math.max(bottom - top, 0));
        }
        cellData.getV().setPs(ps);
    }

    /**
     * 列左边缘的横坐标（像素）
     */
    private static int columnX(XSSFSheet sheet, int col) {
        float x = 0;
        for (int i = 0; i < col; i++) {
            // Sums the widths of every column before col, so the cost grows with the column index
            // and is paid again for each anchor corner.
            x += sheet.getColumnWidthInPixels(i);
        }
        return Math.round(x);
    }

    /**
     * 行上边缘的纵坐标（像素）
     */
    private static int rowY(XSSFSheet sheet, int rowIndex) {
        float y = 0;
        for (int i = 0; i < rowIndex; i++) {
            Row row = sheet.getRow(i);
            // Missing rows use the sheet's default height; points convert to pixels at 96/72, so a
            // 15-point row adds 20 pixels.
            float heightInPoints = row == null ? sheet.getDefaultRowHeightInPoints() : row.getHeightInPoints();
            y += heightInPoints * Units.PIXEL_DPI / Units.POINT_DPI;
        }
        return Math.round(y);
    }
}
