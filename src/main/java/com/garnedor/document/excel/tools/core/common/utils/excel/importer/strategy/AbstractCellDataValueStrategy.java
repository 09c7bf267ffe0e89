/*
 * Base for the per-cell-type strategies: the final setCellDataValue always runs the subclass's
 * setCellValue first, then the shared step that writes the display text and attaches merge info.
 * Subclasses supply only supports and setCellValue.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.strategy;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataMc;

import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 抽象的CellData值设置策略类
 *
 */
public abstract class AbstractCellDataValueStrategy implements CellDataValueStrategy {

    /**
     * 使用Poi提供的工具获取单元格格式化后的显示值
     */
    protected DataFormatter dataFormatter = new DataFormatter();

    /**
     * 对外抽象方法：设置CellData的值(实际值、显示值、合并单元格等)
     * @param workbook xlsx工作薄
     * @param merge 合并单元格的配置信息(只包含左上角的单元格)
     * @param cell 待处理的Poi的Cell对象
     * @param cellData 待填充的CellData对象
     */
    @Override
    public final void setCellDataValue(XSSFWorkbook workbook, Map<String, CellDataMc> merge, XSSFCell cell, CellData cellData) {
        setCellValue(workbook, cell, cellData);
        setFormattedValue(merge, cell, cellData);
    }


    /**
     * 设置CellData的值
     * @param workbook xlsx工作薄
     * @param cell 待处理的Poi的Cell对象
     * @param cellData 待填充的CellData对象
     */
    protected abstract void setCellValue(XSSFWorkbook workbook, XSSFCell cell, CellData cellData);

    /**
     * 设置格式化后的值 和 合并单元格(不可抽象)
     */
    protected void setFormattedValue(Map<String, CellDataMc> merge, XSSFCell cell, CellData cellData) {
        try {
            // A fresh formula evaluator from the cell's own workbook is used, so a formula cell
            // shows its evaluated result in its number format rather than its formula text.
            cellData.getV().setM(dataFormatter.formatCellValue(cell,
                    cell.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator()));
        } catch (RuntimeException e) {
            // A formula that POI cannot evaluate shows its formula text.
            cellData.getV().setM(dataFormatter.formatCellValue(cell));
        }

        // With no merge map the display text is still set; only the merge step is skipped.
        if (merge == null) {
            return;
        }

        for (Map.Entry<String, CellDataMc> entry : merge.entrySet()) {
            CellDataMc cellDataMc = entry.getValue();
            // Only a cell matching a map entry's row and column gets merge info, and since the map
            // holds top-left cells only, the other cells of a merged area get none; every entry is
            // scanned for each cell.
            if (cellDataMc.getR() == cellData.getR() && cellDataMc.getC() == cellData.getC()) {
                cellData.getV().setMc(cellDataMc);
            }
        }

    }

}
