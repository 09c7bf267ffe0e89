/*
 * Turns a JSON list of conditional-format descriptions into Apache POI conditional formatting
 * rules on an XSSF sheet. setConditionFormat reads the first one or two entries of each
 * description's "conditionValue" and passes them through StringUtil.cleanExcelFormulaValue. It
 * then picks a rule kind from "conditionName": a comparison operator looked up in
 * ExcelExportConstant.cfComparisonOperation, a raw formula, a text search, or a duplicate or
 * unique check. Each rule goes to handleConditionFotmatData, which adds fill colour, font colour
 * and bold from "format" and registers the rule over every range in "cellrange". IndexHelper
 * builds the A1-style references from JSON row and column pairs, which jsonArrayToIntArray
 * converts.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.core.common.utils.StringUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelExportConstant;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFConditionalFormattingRule;
import org.apache.poi.xssf.usermodel.XSSFFontFormatting;
import org.apache.poi.xssf.usermodel.XSSFPatternFormatting;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSheetConditionalFormatting;

/**
 * 条件格式的设置
 */
public class ConditionFormatHelper {

    /**
     * 设置条件格式
     */
    public static void setConditionFormat(JSONArray conditionFormatList, XSSFSheet sheet){
        JSONObject cfComparisonOperation = ExcelExportConstant.cfComparisonOperation;
        XSSFSheetConditionalFormatting sheetCF = sheet.getSheetConditionalFormatting();

        // The list is walked from its last entry to its first, so rules are added to the sheet in
        // reverse order of the input.
        for (int i = conditionFormatList.size()-1; i >= 0  ; i--) {
            JSONObject conditionFormat = conditionFormatList.getJSONObject(i);
            String cfType = conditionFormat.getString("type");
            String cfName = conditionFormat.getString("conditionName");
            JSONArray cfValue = conditionFormat.getJSONArray("conditionValue");
            // Descriptions with no condition values are skipped entirely and produce no rule.
            if (cfValue == null || ObjectUtils.isEmpty(cfValue)) {
                continue;
            }
            String val1 = null;
            String val2 = null;
            // Only the first two values are read; a missing or null second value leaves val2 null.
            if(cfValue.getString(0)!=null){
                val1 = cfValue.getString(0);
            }
            if(cfValue.size() > 1 && cfValue.getString(1)!=null){
                val2 = cfValue.getString(1);
            }
            if (val1 != null) {
                val1 = StringUtil.cleanExcelFormulaValue(val1, cfName);
            }
            if (val2 != null) {
                val2 = StringUtil.cleanExcelFormulaValue(val2, cfName);
            }
            // The "type" field must be present, since a null type throws NullPointerException on
            // this comparison.
            if (cfType.equals("default")) {
                // 处理默认类型的条件格式
                if (cfComparisonOperation.containsKey(cfName)) {
                    // 比较运算符类型的操作
                    if (StringUtil.isNumber(val1)) {
                        /**
                         * 未区分浮点数与整型数据进行校验，
                         * 所以对整型数据也会进行微量偏移
                         */
                        double eps = 1e-5;
                        // Numeric thresholds are nudged by 1e-5: greaterThan 10 becomes "10.00001"
                        // and lessThan 10 becomes about "9.99999". Other operators keep their
                        // value unchanged.
                        if (cfName.equals("greaterThan")) {
                            double adjustedVal = 0;
                            adjustedVal = Double.parseDouble(val1) + eps;
                            val1 = String.valueOf(adjustedVal);
                        } else if (cfName.equals("lessThan")) {
                            double adjustedVal = 0;
                            adjustedVal = Double.parseDouble(val1) - eps;
                            val1 = String.valueOf(adjustedVal);
                        }
                    }
                    // The operator byte comes from the constant map keyed by conditionName; val2
                    // is passed even when it is null.
                    XSSFConditionalFormattingRule rule = sheetCF.createConditionalFormattingRule(cfComparisonOperation.getByte(cfName),val1,val2);
                    handleConditionFotmatData(sheetCF, rule, conditionFormat);
                } else if (cfName.equals("formula")) {
                    // 公式类型的操作
                    XSSFConditionalFormattingRule rule = sheetCF.createConditionalFormattingRule(val1);
                    handleConditionFotmatData(sheetCF, rule, conditionFormat);
                } else if (cfName.equals("textContains")) {
                    // Only the first entry of "cellrange" builds the reference searched by the
                    // formula. For example, row [0,4] and column [1,1] give "B1:B5", so the
                    // formula is ISNUMBER(SEARCH(val1, B1:B5)). val1 is inserted exactly as
                    // cleaned, and the rule still covers every range.
                    JSONArray cfCellRange = conditionFormat.getJSONArray("cellrange");
                    JSONObject cellRange = cfCellRange.getJSONObject(0);
                    JSONArray row = cellRange.getJSONArray("row");
                    JSONArray column = cellRange.getJSONArray("column");
                    String cellPos = IndexHelper.convertToRelativeCellRange(jsonArrayToIntArray(row), jsonArrayToIntArray(column));
                    String formula = "ISNUMBER(SEARCH(" + val1 + ", " + cellPos + "))";
                    XSSFConditionalFormattingRule rule = sheetCF.createConditionalFormattingRule(formula);
                    handleConditionFotmatData(sheetCF, rule, conditionFormat);
                }  else if(cfName.equals("duplicateValue")){
                    JSONArray cfCellRange = conditionFormat.getJSONArray("cellrange");
                    JSONObject cellRange = cfCellRange.getJSONObject(0);
                    JSONArray row = cellRange.getJSONArray("row");
                    JSONArray column = cellRange.getJSONArray("column");
                    // The range is absolute, for example "$A$1:$A$10". Its start with "$" removed,
                    // "A1", is relative, so the formula compares each cell against the whole
                    // range: SUMPRODUCT(1*($A$1:$A$10=A1)). A val1 of "0" selects a count above
                    // one (duplicates); any other value selects a count of exactly one (unique).
                    String cellRangeRef = IndexHelper.convertToCellRange(jsonArrayToIntArray(row), jsonArrayToIntArray(column));
                    String formula;
                    if (StringUtils.equals("0",val1)){// 重复值
                        formula = "SUMPRODUCT(1*("+cellRangeRef+"="+cellRangeRef.split(":")[0].replace("$","")+"))>1";
                    }else{// 唯一值
                        formula = "SUMPRODUCT(1*("+cellRangeRef+"="+cellRangeRef.split(":")[0].replace("$","")+"))=1";
                    }
                    XSSFConditionalFormattingRule rule = sheetCF.createConditionalFormattingRule(formula);
                    handleConditionFotmatData(sheetCF, rule, conditionFormat);
                }
            } else if (cfType.equals("dataBar") || cfType.equals("icons") || cfType.equals("colorGradation")) {

            }
        }
    }

    /**
     * 构建条件格式基本属性数据
     */
    public static void handleConditionFotmatData(XSSFSheetConditionalFormatting sheetCF,XSSFConditionalFormattingRule rule, JSONObject conditionFormat){
        // "format" must be present. Each colour is applied only when its string is non-empty, and
        // ColorHelper.parseColorToXSSF converts it.
        JSONArray cfCellRange = conditionFormat.getJSONArray("cellrange");
        JSONObject cfFormat = conditionFormat.getJSONObject("format");
        if(cfFormat.getString("cellColor") != null && !cfFormat.getString("cellColor").equals("")){
            XSSFPatternFormatting patternFormatting = rule.createPatternFormatting();
            XSSFColor bgColor = ColorHelper.parseColorToXSSF(cfFormat.getString("cellColor"));
            patternFormatting.setFillBackgroundColor(bgColor);
        }
        if(cfFormat.getString("textColor") != null && !cfFormat.getString("textColor").equals("")){
            XSSFFontFormatting fontFormatting = rule.createFontFormatting();
            XSSFColor fontColor = ColorHelper.parseColorToXSSF(cfFormat.getString("textColor"));
            fontFormatting.setFontColor(fontColor);
        }
        if(cfFormat.get("textBold") != null && cfFormat.getBooleanValue("textBold")){
            XSSFFontFormatting fontFormatting = rule.createFontFormatting();
            fontFormatting.setFontStyle(true, false);
        }
        // Each range supplies inclusive zero-based first and last rows and columns. For example,
        // row [2,5] and column [0,1] become A3:B6. All the regions share the one rule.
        CellRangeAddress[] regions = new CellRangeAddress[cfCellRange.size()];
        for (int j = 0; j < cfCellRange.size(); j++) {
            JSONObject range = cfCellRange.getJSONObject(j);
            JSONArray column = range.getJSONArray("column");
            JSONArray row = range.getJSONArray("row");
            CellRangeAddress cellAddresses = new CellRangeAddress(row.getIntValue(0), row.getIntValue(1), column.getIntValue(0), column.getIntValue(1));
            regions[j] = cellAddresses;
        }
        sheetCF.addConditionalFormatting(regions,rule);
    }
    /**
     * Copies each element with getIntValue, so a null element becomes 0; the result has the same
     * length as the input.
     */
    public static int[] jsonArrayToIntArray(JSONArray jsonArray) {
        int[] intArray = new int[jsonArray.size()];
        for (int i = 0; i < jsonArray.size(); i++) {
            intArray[i] = jsonArray.getIntValue(i);
        }
        return intArray;
    }
}
