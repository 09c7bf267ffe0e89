/*
 * Strategy for blank cells: it sets no value, so only the inherited display text and merge step
 * run, which still lets a blank top-left cell of a merged area carry its merge info.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.strategy;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 空白单元格的策略
 *
 */
@Component
@Lazy(false)
public class BlackCellStrategy extends AbstractCellDataValueStrategy {

    @Override
    protected void setCellValue(XSSFWorkbook workbook, XSSFCell cell, CellData cellData) {
        // 对于空单元格不做值处理
    }

    @Override
    public boolean supports(CellType cellType) {
        return cellType == CellType.BLANK;
    }

}
