package com.garnedor.document.excel.tools.core.common.utils.excel.importer.strategy;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataMc;

import java.util.Map;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 设置CellData的值的策略接口
 *
 */
public interface CellDataValueStrategy {

    /**
     * 判断当前Cell是否符合本策略
     * @param cellType 单元格类型
     * @return 是否符合
     */
    boolean supports(CellType cellType);

    /**
     * 设置CellData的值(实际值、显示值、合并单元格等)
     * @param workbook Excel工作薄
     * @param merge 合并单元格的信息(只包含左上坐标)
     * @param cell Excel的单元格
     * @param cellData 待设置的cellData
     */
    void setCellDataValue(XSSFWorkbook workbook, Map<String, CellDataMc> merge, XSSFCell cell, CellData cellData);

}
