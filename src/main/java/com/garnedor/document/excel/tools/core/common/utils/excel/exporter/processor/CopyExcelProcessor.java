/*
 * Merges every sheet of several temporary xlsx files into one new workbook. mergeWithOPCPackage
 * opens each file in list order, gives each sheet a unique name and calls copySheet. copySheet
 * copies column widths, merged ranges, row heights and cell values with styles through one shared
 * StyleCache. It then hands pictures, validations, conditional formatting, comments, print
 * settings and zoom to the other processors and copies freeze panes itself. The number of columns
 * that get widths is at least a per-file count looked up by the number in the file name.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.processor;

import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.cache.StyleCache;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.CheckParamHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.PaneInformation;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 复制EXCEL处理器
该处理器的目的可以复制合并EXCEL
已复制合并：
		1、单元格数据
		2、数据格式
		3、公式
		4、图片
		5、合并单元格
		6、数据有效性
		7、条件格式
		8、批注（测试一下）
		9、行列冻结

尚未复制合并：
		1、自动筛选

 */
public class CopyExcelProcessor {

    static {
        // 放宽压缩比检查，并关闭POI日志输出
        ZipSecureFile.setMinInflateRatio(0.001);
        // Lowering POI's minimum inflate ratio lets heavily compressed temp files open without
        // being rejected as zip bombs; the block runs once when the class loads, before any file
        // is read.
        System.setProperty("org.apache.poi.util.POILogger", "org.apache.poi.util.NullLogger");
    }
    /**
     * 复制temp文件夹下的多个临时文件到最终导出的excel文件中
     *	@param  tempFiles 文件夹下的临时文件
     * @param activeSheetIndex 设置当前Sheet的索引
     */
    public static XSSFWorkbook mergeWithOPCPackage(List<String> tempFiles,int activeSheetIndex) {
        // All sheets from all files are appended to this one workbook, and the StyleCache bound to
        // it is passed to every cell copy.
        XSSFWorkbook destWorkbook = new XSSFWorkbook();
        StyleCache styleCache = new StyleCache(destWorkbook);
        for (String srcFile : tempFiles) {
            // The number between the file name's last underscore and dot is the key for the
            // minimum column count; for temp_3.xlsx the key is 3.
            int maxColumnTemp = (Integer) CheckParamHelper.getMaxColumnMap().get(extractBetweenLastUnderscoreAndDot(srcFile));
            try (XSSFWorkbook srcWorkbook = new XSSFWorkbook(new FileInputStream(srcFile))) {
                for (int i = 0; i < srcWorkbook.getNumberOfSheets(); i++) {
                    XSSFSheet srcSheet = srcWorkbook.getSheetAt(i);
                    // Taken names get a counter suffix, so two files each holding a sheet Data
                    // give Data and Data(1).
                    String sheetName = getUniqueSheetName(destWorkbook, srcSheet.getSheetName());
                    XSSFSheet destSheet = destWorkbook.createSheet(sheetName);
                    copySheet(srcWorkbook, srcSheet, destWorkbook, destSheet, styleCache, maxColumnTemp);
                    // 设置默认显示的工作表
                    if (srcSheet.isSelected() && activeSheetIndex < destWorkbook.getNumberOfSheets()) {
                        // This activates the given index, not the new sheet's index. Any selected
                        // source sheet triggers it once a sheet exists at that index.
                        destWorkbook.setActiveSheet(activeSheetIndex);
                    }
                    // 设置强制执行公式
                    destWorkbook.setForceFormulaRecalculation(true);
                }
            } catch (IOException e) {
                // Read failures are rethrown unchecked with the file path, which aborts the whole
                // merge.
                throw new RuntimeException("临时文件读取失败: " + srcFile, e);
            } finally {
                // dispose runs after each file, whether or not its copy succeeded.
                styleCache.dispose();
            }
        }

        return destWorkbook;
    }


    /**
     * 复制单元格（单元格值、单元格格式）
     * @param srcCell 源单元格
     * @param destCell 目标单元格
     */
    private static void copyCell(XSSFCell srcCell, XSSFCell destCell, XSSFWorkbook srcWorkbook, StyleCache styleCache) {
        // 复制单元格数据（文本、文本富文本、数字、日期、布尔、公式）
        switch (srcCell.getCellType()) {
            case STRING:
                // Rich text is copied when present so run-level fonts survive; the plain string is
                // the fallback.
                XSSFRichTextString richTextString = srcCell.getRichStringCellValue();
                if (Objects.nonNull(richTextString)) {
                    destCell.setCellValue(richTextString);
                } else {
                    destCell.setCellValue(srcCell.getStringCellValue());
                }
                break;
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(srcCell)) {
                    // Date-formatted numbers are copied as Date values; the style set below
                    // carries the display format.
                    destCell.setCellValue(srcCell.getDateCellValue());
                } else {
                    destCell.setCellValue(srcCell.getNumericCellValue());
                }
                break;
            case BOOLEAN:
                destCell.setCellValue(srcCell.getBooleanCellValue());
                break;
            case FORMULA:
                // Only the formula text is copied, not its cached result; the merged workbook is
                // flagged to recalculate.
                destCell.setCellFormula(srcCell.getCellFormula());
                break;
            default:
                // Error and any other types become blank cells.
                destCell.setCellType(CellType.BLANK);
                destCell.setCellValue("");
                break;
        }
        // The style is applied after the value in every branch, mapped into the destination
        // workbook by the cache.
        destCell.setCellStyle(styleCache.getStyle(srcWorkbook, srcCell.getCellStyle()));

    }

    /**
     * 复制超链接
     * @param srcCell 源单元格
     * @param destCell 目标单元格
     * @param destWorkbook 目标工作簿
     */
    private static void copyHyperlink(XSSFCell srcCell, XSSFCell destCell, XSSFWorkbook destWorkbook) {
        Hyperlink hyperlink = srcCell.getHyperlink();
        if (hyperlink == null) return;

        // Only the link type and address are carried over.
        Hyperlink newHyperlink = destWorkbook.getCreationHelper().createHyperlink(
                hyperlink.getType());
        newHyperlink.setAddress(hyperlink.getAddress());
        destCell.setHyperlink(newHyperlink);
    }
    /**
     * 复制冻结窗格
     * @param source 源工作表
     * @param target 目标工作表
     */
    private static void copyFreezePane(XSSFSheet source, XSSFSheet target) {
        PaneInformation paneInfo = source.getPaneInformation();
        if (paneInfo == null) return;

        // createFreezePane takes the column split first and the row split second, so the vertical
        // position leads in the call below; a sheet frozen after row 1 and column 2 passes 2, then
        // 1.
        int horizontalSplitRow = paneInfo.getHorizontalSplitPosition();
        int verticalSplitCol = paneInfo.getVerticalSplitPosition();
        int leftmostColumn = paneInfo.getVerticalSplitLeftColumn();
        int topRow = paneInfo.getHorizontalSplitTopRow();

        // 应用冻结设置
        target.createFreezePane(verticalSplitCol, // 水平分割位置
                horizontalSplitRow, // 垂直分割位置
                leftmostColumn,  // 左侧可见列（从0开始）
                topRow   // 顶部可见行（从0开始）
        );
    }
    /**
     * 复制合并的工作表
     * @param srcWorkbook 源工作簿
     * @param srcSheet 源工作表
     * @param destWorkbook 目标工作簿
     * @param destSheet 目标工作表
     * @param styleCache 单元格style缓存
     */
    private static void copySheet(XSSFWorkbook srcWorkbook , XSSFSheet srcSheet, XSSFWorkbook destWorkbook, XSSFSheet destSheet, StyleCache styleCache, int maxColumnTemp) {

        // 遍历每一行获取当前sheet表最大列数，然后复制每一行
        int maxColumns = 0;
        // getLastCellNum is one past the last cell index, so a row ending at column 7 gives 8;
        // rows giving 5 and 8 with maxColumnTemp 10 set widths for columns 0 to 9.
        for (Row row : srcSheet) {
            if (row != null) {
                maxColumns = Math.max(maxColumns, row.getLastCellNum());
            }
        }
        // 与临时sheet对应的最大列数取较大值
        maxColumns = Math.max(maxColumns, maxColumnTemp);

        // 复制每一列的宽度
        for (int colNum = 0; colNum < maxColumns; colNum++) {
            destSheet.setColumnWidth(colNum, srcSheet.getColumnWidth(colNum));
        }

        // 复制合并单元格
        for (int i = 0; i < srcSheet.getNumMergedRegions(); i++) {
            CellRangeAddress mergedRegion = srcSheet.getMergedRegion(i);
            // Merged ranges keep their coordinates and are added before the cells they cover are
            // filled below.
            destSheet.addMergedRegion(mergedRegion);
        }

        // 复制每一行
        for (int rowNum = 0; rowNum <= srcSheet.getLastRowNum(); rowNum++) {
            // Absent source rows stay absent in the destination, so row gaps remain.
            XSSFRow srcRow = srcSheet.getRow(rowNum);
            if (srcRow != null) {
                XSSFRow destRow = destSheet.createRow(rowNum);
                // 复制行高
                destRow.setHeight(srcRow.getHeight());
                // 复制每一个单元格
                for (int colNum = 0; colNum < srcRow.getLastCellNum(); colNum++) {
                    XSSFCell srcCell = srcRow.getCell(colNum);
                    XSSFCell destCell = destRow.createCell(colNum);
                    // Every column up to the last cell gets a destination cell, so gaps inside a
                    // row become blank cells, and whitespace-only text becomes blank but keeps its
                    // style.
                    if (shouldSkipCell(srcCell)) {
                        // 如果源单元格为空或文本为空，仅复制样式（如果存在）
                        destCell.setBlank();
                        if (Objects.nonNull(srcCell)) {
                            destCell.setCellStyle(styleCache.getStyle(srcWorkbook, srcCell.getCellStyle()));
                        }
                    } else {
                        copyCell(srcCell,destCell, srcWorkbook, styleCache);
                        copyHyperlink(srcCell, destCell, destWorkbook);
                    }
                }
            }
        }
        // 复制图片
        CopyPicturesProcessor.copyPictures(srcSheet, destSheet, destWorkbook);
        // 复制数据有效性
        CopyDataValidationsProcessor.copyDataValidations(srcSheet, destSheet);
        // 复制条件格式
        CopyConditionalFormattingProcessor.copyConditionalFormatting(srcSheet, destSheet, styleCache);
        // 复制冻结行 +冻结列
        copyFreezePane(srcSheet, destSheet);
		// 复制批注
        CopyCellCommentProcessor.copyCellComment(srcSheet, destSheet, destWorkbook);
		// 复制打印设置（顶端标题行+打印区域）
        CopyPrintProcessor.copyPrintSetting(srcWorkbook, destWorkbook, srcSheet, destSheet);
        // 复制显示比例
        CopyZoomProcessor.copyZoom(srcSheet, destSheet);
    }


    /**
     * A cell counts as empty when it is null, BLANK, or a string that is empty after trim; "  " is
     * treated as empty and its text is dropped.
     */
    private static boolean shouldSkipCell(Cell cell) {
        if (cell == null) {
            return true; // 空单元格
        }
        if (cell.getCellType() == CellType.STRING) {
            return cell.getStringCellValue().trim().isEmpty(); // 单元格文本为空
        }
        return cell.getCellType() == CellType.BLANK; // 明确标记为空白的单元格
    }


    /**
     * 获取唯一的工作表名称
     * @param workbook 工作簿
     * @param baseName 原始sheetname
     * @return 处理后存在唯一sheetname的值
     */
    private static String getUniqueSheetName(Workbook workbook, String baseName) {
        // Tries the base name, then base(1), base(2) and so on; Data with Data and Data(1) taken
        // yields Data(2).
        String newName = baseName;
        int counter = 1;
        while (workbook.getSheet(newName) != null) {
            newName = baseName + "(" + counter++ + ")";
        }
        return newName;
    }

    /**
     * 截取字符串尾部索引的Integer类型
     * @param fileName 文件名
     * @return Integer
     */
    public static Integer extractBetweenLastUnderscoreAndDot(String fileName) {
        // Uses the last underscore and the last dot, so report_2_15.xlsx gives 15. Names lacking
        // either one, with the underscore after the dot, or with a non-digit part such as _v1
        // return -1. A digit run too long for an int makes parseInt throw.
        int lastUnderscoreIndex = fileName.lastIndexOf('_');
        int lastDotIndex = fileName.lastIndexOf('.');

        // 检查 '_' 和 '.' 是否存在且 '_' 在 '.' 之前
        if (lastUnderscoreIndex == -1 || lastDotIndex == -1 || lastUnderscoreIndex >= lastDotIndex) {
            return -1; // 返回 -1 表示文件名格式不符
        }

        // 提取 '_' 和 '.' 之间的子字符串
        String numberPart = fileName.substring(lastUnderscoreIndex + 1, lastDotIndex);

        // 检查提取的部分是否为数字
        if (!numberPart.matches("\\d+")) {
            return -1; // 返回 -1 表示不是数字
        }

        // 将提取的字符串转换为整数并返回
        return Integer.parseInt(numberPart);
    }
}
