/*
 * Copies the formula in a cell's JSON data into the one XSSF cell fixed at construction, skipping
 * absent formulas and any formula text that contains both square brackets.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONObject;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报表单元格公式处理类
 */
public class ReportCellFormulaHelper {

    private final XSSFCell cell;

    private static final Logger logger = LoggerFactory.getLogger(ReportCellFormulaHelper.class);

    /**
     * 构造函数
     *
     * @param cell 目标单元格
     */
    public ReportCellFormulaHelper(XSSFCell cell) {
        this.cell = cell;
    }

    /**
     * 设置单元格的公式
     *
     * @param jsonObjectValue 包含公式信息的JSON对象
     */
    public void setFormula(JSONObject jsonObjectValue) {
        // 检查是否包含公式
        if (!jsonObjectValue.containsKey("f") || jsonObjectValue.get("f") == null) {
            return;
        }

        // Any non-null f value is turned into text with String.valueOf before it is used.
        String formula = String.valueOf(jsonObjectValue.get("f"));

        // 检查是否为自定义公式
        if (customFormula(formula)) {
            return;
        }

        // 尝试设置公式
        try {
            // Drops the first character, so "=SUM(A1:A3)" is set as "SUM(A1:A3)"; a formula POI
            // rejects, or an empty string, throws here and is only logged.
            cell.setCellFormula(formula.substring(1));
        } catch (Exception e) {
            logger.error("设置公式格式失败: {}", e.getMessage());
        }
    }

    /**
     * 检查公式是否为自定义公式
     *
     * @param formula 公式字符串
     * @return 如果是自定义公式则返回true，否则返回false
     */
    private boolean customFormula(String formula) {
        // Both brackets need only appear somewhere in the text, in any order.
        return formula.contains("[") && formula.contains("]");
    }
}
