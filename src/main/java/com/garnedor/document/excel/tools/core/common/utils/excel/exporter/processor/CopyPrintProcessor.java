package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.processor;

import java.util.Objects;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class CopyPrintProcessor {
	/**
	 * 复制工作簿的打印设置，包括重复行打印区域设置。
	 * @param srcWorkbook 源工作簿，从中复制打印设置。
	 * @param destWorkbook 目标工作簿，打印设置被复制到这里。
	 * @param srcSheet 源工作表，从中复制打印设置。
	 * @param destSheet 目标工作表，打印设置被复制到这里。
	 */
	public static void copyPrintSetting(Workbook srcWorkbook, Workbook destWorkbook, Sheet srcSheet, Sheet destSheet){
		// 获取源工作表的重复行设置
		CellRangeAddress cra = srcSheet.getRepeatingRows();
		// 如果存在重复行设置，则将其应用到目标工作表
		if (!Objects.isNull(cra)){
			// Repeating title rows are copied by address unchanged.
			destSheet.setRepeatingRows(cra);
		}

		// 获取源工作表索引，用于获取打印区域信息
		int index = srcWorkbook.getSheetIndex(srcSheet);
		// 获取源工作表的打印区域信息
		String printArea = srcWorkbook.getPrintArea(index);

		// 如果源工作表设置了打印区域，则将其应用到目标工作表
		if (printArea != null) {
			// 获取目标工作表索引，用于设置打印区域
			int destIndex = destWorkbook.getSheetIndex(destSheet);
			// The print area is looked up by the target sheet's own index. The sheet prefix of every
			// part is stripped first: "'Sheet 1'!$A$1:$D$20" becomes "$A$1:$D$20".
			String sheetPrefix = printArea.substring(0, printArea.indexOf('!') + 1);
			destWorkbook.setPrintArea(destIndex, extractCellRange(printArea).replace("," + sheetPrefix, ","));
		}
	}	/**
	 * 从给定的范围引用字符串中提取单元格范围部分。
	 * @param fullRange 完整的范围引用字符串，包含工作表名和单元格范围。
	 * @return 提取的单元格范围字符串。
	 */
	public static String extractCellRange(String fullRange) {
		// 检查输入字符串是否为空或null
		if (fullRange == null || fullRange.isEmpty()) {
			// Null, empty, no "!" or a trailing "!" all give an empty string.
			return "";
		}

		// 查找感叹号的位置
		int indexOfExclamation = fullRange.indexOf('!');
		// 确保感叹号存在且不是字符串的最后一个字符
		if (indexOfExclamation >= 0 && indexOfExclamation < fullRange.length() - 1) {
			// 返回感叹号之后的子字符串，即单元格范围部分
			return fullRange.substring(indexOfExclamation + 1);
		} else {
			// 如果感叹号不存在或位于字符串末尾，说明没有有效的单元格范围
			return "";
		}
	}
}
