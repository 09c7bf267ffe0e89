/*
 * Strategy for formula cells: it stores the formula text with a leading = and marks the type g
 * with format General, leaving the computed value to the base class's display text.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.strategy;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 公式属性的策略
 *
 */
@Component
@Lazy(false)
public class FormulaCellStrategy extends AbstractCellDataValueStrategy {

    @Override
    public boolean supports(CellType cellType) {
        return cellType == CellType.FORMULA;
    }

    @Override
    protected void setCellValue(XSSFWorkbook workbook, XSSFCell cell, CellData cellData) {
        String cellFormula = cell.getCellFormula();

        // POI returns formulas without the equals sign, so SUM(A1:A3) is stored as =SUM(A1:A3);
        // text already starting with = is kept, so the sign is never doubled.
        if (cellFormula == null || !cellFormula.startsWith("=")) {
            cellData.getV().setF("=" + cellFormula);
        } else {
            cellData.getV().setF(cellFormula);
        }

        cellData.getV().getCt().setT("g");
        cellData.getV().getCt().setFa("General");
    }

}
