/*
 * Copies cell comments from one sheet to another at the same row and column positions. It walks
 * every row and cell present in the source and makes matching destination rows and cells where
 * they are absent. The destination drawing is created only when the first comment is met. Each
 * comment is rebuilt from a new anchor, its plain text and its visibility flag; author and text
 * formatting are not set.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.processor;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CopyCellCommentProcessor {
	/**
	 * 复制单元格的批注
	 *
	 * @param srcSheet      源工作表对象
	 * @param destSheet     目标工作表对象
	 * @param destWorkbook  目标工作簿对象，用于创建客户端锚点
	 */
	public static void copyCellComment(XSSFSheet srcSheet, XSSFSheet destSheet, XSSFWorkbook destWorkbook) {
		// 获取目标工作表的绘图对象
		XSSFDrawing drawing = destSheet.getDrawingPatriarch();

		// 遍历源工作表的每一行
		for (Row srcRow : srcSheet) {
			// 获取目标工作表对应的行
			XSSFRow row = destSheet.getRow(srcRow.getRowNum());

			// 如果目标工作表对应的行不存在，则创建它
			if (row == null) {
				row = destSheet.createRow(srcRow.getRowNum());
			}

			// 遍历源工作表当前行中的每一个单元格
			for (Cell srcCell : srcRow) {
				// 获取目标工作表对应的单元格
				Cell destCell = row.getCell(srcCell.getColumnIndex());

				// 如果目标单元格不存在，则创建它
				if (destCell == null) {
					// The destination cell is created for every source cell, with or without a
					// comment, so the destination ends up with at least the source's cell layout.
					destCell = row.createCell(srcCell.getColumnIndex());
				}

				// 获取源单元格的批注
				Comment srcComment = srcCell.getCellComment();
				// 如果源单元格没有批注，则跳过
				if (srcComment == null) {
					continue;
				}
				// 如果目标工作表的绘图对象不存在，则创建它
				if (drawing == null) {
					// Created once and reused for later comments, so a source without comments
					// adds no drawing to the destination.
					drawing = destSheet.createDrawingPatriarch();
				}

				// 获取源批注的客户端锚点
				ClientAnchor srcAnchor = srcComment.getClientAnchor();
				// 获取目标工作簿的创建助手，用于创建客户端锚点
				CreationHelper helper = destWorkbook.getCreationHelper();
				// 创建一个新的客户端锚点，用于目标工作表
				ClientAnchor anchor = helper.createClientAnchor();

				//复制客户端锚的属性
				anchor.setDx1(srcAnchor.getDx1());
				anchor.setDy1(srcAnchor.getDy1());
				anchor.setDx2(srcAnchor.getDx2());
				anchor.setDy2(srcAnchor.getDy2());
				// With the offsets above, the four cell indices give the box the source's span; a
				// box from column 2 row 4 to column 4 row 8 stays on those cells.
				anchor.setCol1(srcAnchor.getCol1());
				anchor.setRow1(srcAnchor.getRow1());
				anchor.setCol2(srcAnchor.getCol2());
				anchor.setRow2(srcAnchor.getRow2());

				// 在目标工作表上创建批注
				XSSFComment destComment = drawing.createCellComment(anchor);
				// 复制批注内容
				destComment.setString(new XSSFRichTextString(srcComment.getString().getString()));
				// 复制批注的可见性
				destComment.setVisible(srcComment.isVisible());
				// 将批注设置到目标单元格
				destCell.setCellComment(destComment);
			}
		}
	}
}
