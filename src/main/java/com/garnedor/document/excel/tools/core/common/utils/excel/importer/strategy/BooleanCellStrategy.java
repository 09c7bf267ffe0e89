/*
 * Strategy for boolean cells that stores the value as the text true or false with cell type b.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.strategy;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 布尔值属性的策略
 *
 */
@Component
@Lazy(false)
public class BooleanCellStrategy extends AbstractCellDataValueStrategy {

    @Override
    public boolean supports(CellType cellType) {
        return cellType == CellType.BOOLEAN;
    }

    @Override
    public void setCellValue(XSSFWorkbook workbook, XSSFCell cell, CellData cellData) {
        // 为bool值
        cellData.getV().setV(String.valueOf(cell.getBooleanCellValue()));
        // The base class then sets the display text through DataFormatter, so a TRUE cell ends
        // with value true, display text TRUE and type b.
        cellData.getV().getCt().setT("b");
    }

}
