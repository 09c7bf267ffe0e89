/*
 * Names the spreadsheet business components, such as validation, filters and cross-sheet formula
 * links, each bound to a type string read through getType.
 */
package com.garnedor.document.excel.tools.core.parser.enums;

/**
 * excel提供业务组件前缀标识
 *
 */
public enum ExcelCustomEnum {

    /**
     * 公式样式插件
     */
    FORMULA_STYLES("formulaStyles"),

    /**
     * 数据联动插件
     */
    DYNAMICS_MERGE("dynamicsMerge"),


    /**
     * 数据校验
     */
    SHEET_DATA_VALIDATION_PLUGIN("SHEET_DATA_VALIDATION_PLUGIN"),

    /**
     * 过滤器
     */
    SHEET_FILTER_PLUGIN("SHEET_FILTER_PLUGIN"),

    /**
     * 公式类型(调用别人)
     */
    USE_SHEET_FORMULA("useSheetFormula"),

    /**
     * 公式类型(被别人调用)
     */
    BE_USE_SHEET_FORMULA("beUseSheetFormula"),

    /**
     * 条件格式
     */
    SHEET_CONDITIONAL_FORMATTING_PLUGIN("SHEET_CONDITIONAL_FORMATTING_PLUGIN");


    private String type;

    /**
     * Each constant is one shared instance, so this changes its type string for every user until
     * the program ends.
     */
    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }

    ExcelCustomEnum(String type) {
        this.type=type;
    }
}
