/*
 * Fills a cell's value by choosing a strategy from the injected context according to the POI cell
 * type. It then passes the workbook, the sheet's merge map, the cell and the target CellData to
 * that strategy.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper;

import com.garnedor.document.excel.tools.core.common.utils.excel.importer.strategy.CellDataValueContext;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.strategy.CellDataValueStrategy;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataMc;

import java.util.Map;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Lazy(false)
@Component("document.excel.tools.core.common.utils.excel.importer.helper.CellDataValueHelper")
public class CellDataValueHelper {

    /**
     * Maps each POI CellType to the strategy that fills the value for that type.
     */
    @Autowired
    private CellDataValueContext cellStrategyContext;

    public void setCellDataValue(XSSFWorkbook workbook, Map<String, CellDataMc> merge, XSSFCell cell, CellData cellData) {

        // 【4】          cellDataValue
        CellType cellType = cell.getCellType();
        // The strategy is chosen only by getCellType(). It also receives the merge map, which
        // CellDataHelper read from the sheet config.
        CellDataValueStrategy strategy = cellStrategyContext.getStrategy(cellType);
        strategy.setCellDataValue(workbook,merge,cell, cellData);

    }


}
