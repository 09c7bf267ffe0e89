/*
 * Carries a formula error as an object holding a code string; the constants cover the standard
 * codes and custom builds others. A function result counts as an error simply by being an instance
 * of this class. equals is not overridden, so errors match only by identity, and a custom error
 * never equals a constant or another custom error with the same code.
 */
package com.garnedor.document.word.utils.dealReport.formula;

/**
 * 公式求值错误载体。
 *
 * <p>函数结果为 {@code FormulaError} 实例即视为 Excel 错误。
 */
public final class FormulaError {

    private final String code;

    private FormulaError(String code) {
        this.code = code;
    }

    /** 值为空（#NULL!） */
    public static final FormulaError NIL = new FormulaError("#NULL!");
    /** 除数为零（#DIV/0!） */
    public static final FormulaError DIV0 = new FormulaError("#DIV/0!");
    /** 值类型不合法（#VALUE!） */
    public static final FormulaError VALUE = new FormulaError("#VALUE!");
    /** 引用无效（#REF!） */
    public static final FormulaError REF = new FormulaError("#REF!");
    /** 未识别的名称（#NAME?） */
    public static final FormulaError NAME = new FormulaError("#NAME?");
    /** 数值非法（#NUM!） */
    public static final FormulaError NUM = new FormulaError("#NUM!");
    /** 结果不可用（#N/A） */
    public static final FormulaError NA = new FormulaError("#N/A");
    /** 未知计算错误（#ERROR!） */
    public static final FormulaError ERROR = new FormulaError("#ERROR!");
    /** 获取数据中（#GETTING_DATA） */
    public static final FormulaError DATA = new FormulaError("#GETTING_DATA");

    /** 自定义错误码（如 #SESSIONGET!）。 */
    public static FormulaError custom(String code) {
        // Each call creates a new instance, even for a code that a constant already uses.
        return new FormulaError(code);
    }

    /** Excel 错误类型判定。 */
    public static boolean isExcelError(Object v) {
        return v instanceof FormulaError;
    }

    @Override
    public String toString() {
        // Adds an "Error: " prefix, for example "Error: #N/A", while getCode returns the bare
        // code.
        return "Error: " + code;
    }

    public String getCode() {
        return code;
    }
}
