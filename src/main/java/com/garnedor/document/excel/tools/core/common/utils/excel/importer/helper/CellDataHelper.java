/*
 * Walks every stored cell of a sheet and turns each one into a CellData that is appended to the
 * sheet's celldata list. For every cell it fills, in order, the value, the style and the comment,
 * then records any borders in the sheet config. The merge map is taken from the config once and
 * passed to every value call, so the merge data must already be set when this runs.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper;

import com.garnedor.document.excel.tools.core.common.utils.CalUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.factory.LuckySheetFactory;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataMc;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;

import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Lazy(false)
@Component("document.excel.tools.core.common.utils.excel.importer.helper.CellDataHelper")
public class CellDataHelper {

    /**
     * Chooses and applies the value strategy for each cell type.
     */
    @Autowired
    private CellDataValueHelper cellDataValueHelper;

    // 填充 cellData
    public void setCellData(XSSFWorkbook workbook, XSSFSheet sheet, LuckySheet luckySheet) {
        // 获取合并单元格元数据
        Map<String, CellDataMc> merge = luckySheet.getConfig().getMerge();

        // 【4】填充 cellData
        for (int rowIndex = CalUtil.getFirstRowBase0(sheet); rowIndex <= sheet.getLastRowNum(); rowIndex++) {
            // 【cellData】【当前行】
            XSSFRow row = sheet.getRow(rowIndex);
            // Rows that are absent from the file come back as null and are skipped. For a row with
            // no cells, POI reports -1 for both the first and last cell number, so the column loop
            // runs zero times.
            if (row != null) {
                // 【cellData】【遍历列】
                for (int colIndex = row.getFirstCellNum(); colIndex < row.getLastCellNum(); colIndex++) {
                    // 【cellData】【当前单元格】
                    XSSFCell cell = row.getCell(colIndex);
                    // Missing cells are skipped, so celldata holds only cells that exist in the
                    // file, tagged with their 0-based row and column. The value step runs before
                    // the style step because GENERAL alignment reads ct.t. Anything the value
                    // strategy writes there, or that setDataFormat later changes to "d", affects
                    // the alignment chosen.
                    if (cell != null) {
                        // 【4】          xssfCell to luckySheet.celldata
                        CellData cellData = LuckySheetFactory.createCellData();
                        // 【4】cellData.setC
                        cellData.setC(colIndex);
                        // 【4】cellData.setR
                        cellData.setR(rowIndex);
                        //cellData.V、hl、mc
                        cellDataValueHelper.setCellDataValue(workbook,merge,cell, cellData);
                        // 【4】cellData.style
                        CellDataStyleHelper.setCellDataStyle(workbook,cell, cellData);
                        // 【4】cellData.comment
                        CellCommentHelper.setCellComment(cell, cellData);
                        // 【4】cellData 添加 celldata 集合
                        luckySheet.getCelldata().add(cellData);
                        // config border "border"、borderInfo
                        SheetConfigHelper.setBorder(workbook,cell, luckySheet);
                    }
                }
            }
        }
    }

}
