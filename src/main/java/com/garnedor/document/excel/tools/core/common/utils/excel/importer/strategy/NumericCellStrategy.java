/*
 * Strategy for numeric cells that stores the raw double as text and marks the type d for
 * date-formatted cells or n otherwise.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.strategy;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * NUMERIC类型属性的策略
 *
 */
@Component
@Lazy(false)
public class NumericCellStrategy extends AbstractCellDataValueStrategy {

    @Override
    public boolean supports(CellType cellType) {
        return cellType == CellType.NUMERIC;
    }

    @Override
    protected void setCellValue(XSSFWorkbook workbook, XSSFCell cell, CellData cellData) {
        // Both branches store the same raw number and differ only in type; a date cell keeps its
        // serial number such as 45000.0, and a plain 3 is stored as 3.0, while readable text comes
        // from the inherited display step.
        if (DateUtil.isCellDateFormatted(cell)) {
            cellData.getV().setV(String.valueOf(cell.getNumericCellValue()));
            cellData.getV().getCt().setT("d");
        } else {
            cellData.getV().setV(String.valueOf(cell.getNumericCellValue()));
            cellData.getV().getCt().setT("n");
        }
    }

}
