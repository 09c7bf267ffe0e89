/*
 * Turns a JSON map of per-cell validation settings into Excel data validations on an XSSF sheet.
 * setDataValidation walks the map and drops entries whose key or value has the wrong shape. It
 * asks createConstraint for a constraint and wraps it in a one-cell validation with its error and
 * prompt settings. createConstraint picks the constraint kind from type, translates the comparison
 * code through getOperator or getDateOperator, and for dates passes the bounds through
 * toDateFormula. An entry that cannot produce a constraint is skipped and does not stop the
 * export.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationConstraint.OperatorType;
import org.apache.poi.ss.usermodel.DataValidationConstraint.ValidationType;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFDataValidationHelper;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * 导出数据验证
 * <p>
 * dataVerification 的键为 "行_列"，值为该单元格的验证：type 为 dropdown（value1 为逗号分隔的选项）、
 * number、number_integer、number_decimal、text_length 或 date，type2 为比较方式，value1、value2 为比较值，
 * prohibitInput 为 true 时拒绝不合规的输入，hintShow 为 true 时显示 hintText。其余类型（如单选、复选）
 * 不生成 excel 的数据验证。
 */
public class ReportDataValidationHelper {

    public static void setDataValidation(JSONObject dataVerification, XSSFSheet sheet) {
        if (dataVerification == null || dataVerification.isEmpty()) {
            return;
        }
        // One helper is built per call and reused for every entry, since all validations go to the
        // same sheet.
        XSSFDataValidationHelper validationHelper = new XSSFDataValidationHelper(sheet);
        for (Map.Entry<String, Object> entry : dataVerification.entrySet()) {
            // Values that are not JSON objects, such as a bare string, carry no settings and are
            // skipped.
            if (!(entry.getValue() instanceof JSONObject)) {
                continue;
            }
            // Keys must have exactly two all-digit parts: "3_5" gives row 3, column 5, while
            // "3_5_1", "-1_2" or "A_1" are skipped because isNumeric rejects signs and letters.
            String[] rowCol = entry.getKey().split("_");
            if (rowCol.length != 2 || !StringUtils.isNumeric(rowCol[0]) || !StringUtils.isNumeric(rowCol[1])) {
                continue;
            }
            JSONObject item = (JSONObject) entry.getValue();
            DataValidationConstraint constraint = createConstraint(validationHelper, item);
            if (constraint == null) {
                continue;
            }
            int row = Integer.parseInt(rowCol[0]);
            int col = Integer.parseInt(rowCol[1]);
            // Each entry covers exactly one cell, so the range has the same first and last row and
            // the same first and last column.
            DataValidation validation = validationHelper.createValidation(constraint, new CellRangeAddressList(row, row, col, col));
            // A missing prohibitInput reads as false, which hides the error box and uses the
            // WARNING style; true shows the box with STOP, so the input is rejected.
            boolean prohibitInput = item.getBooleanValue("prohibitInput");
            validation.setShowErrorBox(prohibitInput);
            validation.setErrorStyle(prohibitInput ? DataValidation.ErrorStyle.STOP : DataValidation.ErrorStyle.WARNING);
            // The prompt is attached only when hintShow is true and hintText has visible
            // characters; otherwise no input message appears.
            if (item.getBooleanValue("hintShow") && StringUtils.isNotBlank(item.getString("hintText"))) {
                validation.createPromptBox("", item.getString("hintText"));
                validation.setShowPromptBox(true);
            }
            sheet.addValidationData(validation);
        }
    }

    /**
     * Returns null when the entry lacks type or value1, lacks value2 for a two-value comparison,
     * or names a type with no Excel equivalent; the caller treats null as skip.
     */
    private static DataValidationConstraint createConstraint(XSSFDataValidationHelper helper, JSONObject item) {
        String type = item.getString("type");
        String type2 = item.getString("type2");
        String value1 = item.getString("value1");
        String value2 = item.getString("value2");
        if (type == null || StringUtils.isBlank(value1)) {
            return null;
        }
        // 介于、不介于需要两个比较值
        boolean needsTwoValues = type2 == null || "bw".equals(type2) || "nb".equals(type2);
        // A missing type2 counts as two-value because getOperator maps null to BETWEEN, and
        // dropdown is exempt because it uses only value1. Example: type number, type2 gt, value1
        // 10 passes without value2, but type2 bw with a blank value2 returns null.
        if (!"dropdown".equals(type) && needsTwoValues && StringUtils.isBlank(value2)) {
            return null;
        }
        switch (type) {
            case "dropdown":
                // Options are split on every comma, so "A,B,C" yields three items and no option
                // can contain a comma.
                return helper.createExplicitListConstraint(value1.split(","));
            case "number":
            case "number_decimal":
                // number and number_decimal share the DECIMAL type; value2 may be null for
                // one-value operators.
                return helper.createNumericConstraint(ValidationType.DECIMAL, getOperator(type2), value1, value2);
            case "number_integer":
                return helper.createNumericConstraint(ValidationType.INTEGER, getOperator(type2), value1, value2);
            case "text_length":
                return helper.createTextLengthConstraint(getOperator(type2), value1, value2);
            case "date":
                // Both bounds go through toDateFormula; value2 stays null for one-value operators
                // such as bf or gt.
                return helper.createDateConstraint(getDateOperator(type2), toDateFormula(value1), toDateFormula(value2), null);
            default:
                return null;
        }
    }

    /**
     * 比较方式：bw 介于、nb 不介于、eq 等于、ne 不等于、gt 大于、lt 小于、gte 大于等于、lte 小于等于
     */
    private static int getOperator(String type2) {
        // A null code maps to BETWEEN, which matches createConstraint's rule that a missing type2
        // needs two values.
        if (type2 == null) {
            return OperatorType.BETWEEN;
        }
        switch (type2) {
            case "nb":
                return OperatorType.NOT_BETWEEN;
            case "eq":
                return OperatorType.EQUAL;
            case "ne":
                return OperatorType.NOT_EQUAL;
            case "gt":
                return OperatorType.GREATER_THAN;
            case "lt":
                return OperatorType.LESS_THAN;
            case "gte":
                return OperatorType.GREATER_OR_EQUAL;
            case "lte":
                return OperatorType.LESS_OR_EQUAL;
            // bw and any unknown code both fall through to BETWEEN.
            default:
                return OperatorType.BETWEEN;
        }
    }

    /**
     * 日期的比较方式：bf 早于、nbf 不早于、af 晚于、naf 不晚于，其余同数字
     */
    private static int getDateOperator(String type2) {
        // The four date-only codes are checked first; anything else, including null, goes to
        // getOperator, so eq, gt, bw and the other codes work for dates too.
        if ("bf".equals(type2)) {
            return OperatorType.LESS_THAN;
        } else if ("nbf".equals(type2)) {
            return OperatorType.GREATER_OR_EQUAL;
        } else if ("af".equals(type2)) {
            return OperatorType.GREATER_THAN;
        } else if ("naf".equals(type2)) {
            return OperatorType.LESS_OR_EQUAL;
        }
        return getOperator(type2);
    }

    /**
     * 日期 yyyy-MM-dd 转为公式 DATE(yyyy,M,d)，其余原样
     */
    private static String toDateFormula(String value) {
        if (value == null) {
            return null;
        }
        // Dash and slash both separate the parts, and parseInt drops leading zeros, so a two-digit
        // month with a leading zero becomes one digit; text of any other shape is returned
        // unchanged.
        String[] parts = value.trim().split("[-/]");
        if (parts.length == 3 && StringUtils.isNumeric(parts[0]) && StringUtils.isNumeric(parts[1]) && StringUtils.isNumeric(parts[2])) {
            return "DATE(" + Integer.parseInt(parts[0]) + "," + Integer.parseInt(parts[1]) + "," + Integer.parseInt(parts[2]) + ")";
        }
        return value;
    }
}
