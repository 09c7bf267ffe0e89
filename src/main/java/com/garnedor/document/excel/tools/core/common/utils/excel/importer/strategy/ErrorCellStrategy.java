/*
 * Strategy for error cells that stores POI's error text as the value, with cell type e.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.strategy;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Component;

/**
 * ERROR类型的策略
 */
@Component
public class ErrorCellStrategy extends AbstractCellDataValueStrategy {

    @Override
    public boolean supports(CellType cellType) {
        return cellType == CellType.ERROR;
    }

    @Override
    public void setCellValue(XSSFWorkbook workbook, XSSFCell cell, CellData cellData) {
        // getErrorCellString gives the error code's text, for example #DIV/0! for a division by
        // zero; the inherited step then sets the display text.
        cellData.getV().setV(cell.getErrorCellString());
        cellData.getV().getCt().setT("e");
    }

}
