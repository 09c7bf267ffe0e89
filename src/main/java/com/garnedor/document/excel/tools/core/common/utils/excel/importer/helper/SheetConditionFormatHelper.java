/*
 * Converts the conditional formatting of a POI xlsx sheet into LuckySheet condition format
 * records. setConditionFormat walks each formatting block and each of its rules, keeps cell-value,
 * formula and filter rules, and builds one record per kept rule. The private getters below supply
 * each record's name, values, value type and style. A formula rule shaped ISNUMBER(SEARCH(...)) is
 * re-tagged as a contains-text filter before its name and values are derived. The collected list
 * is set on the LuckySheet in a single call after all blocks are read.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper;

import com.garnedor.document.excel.tools.core.common.utils.CalUtil;
import com.garnedor.document.excel.tools.core.common.utils.StringUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelImportConstant;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.factory.LuckySheetFactory;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.ConditionFormatStyle;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.RowAndColRange;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.SheetConditionFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.ConditionFilterType;
import org.apache.poi.ss.usermodel.ConditionType;
import org.apache.poi.ss.usermodel.ConditionalFormatting;
import org.apache.poi.ss.usermodel.ConditionalFormattingRule;
import org.apache.poi.ss.usermodel.FontFormatting;
import org.apache.poi.ss.usermodel.PatternFormatting;
import org.apache.poi.ss.usermodel.SheetConditionalFormatting;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSheetConditionalFormatting;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 设置条件格式
 *
 */
public class SheetConditionFormatHelper {

    /**
     * 设置条件格式
     * @param workbook xlsx工作簿
     * @param sheet xlsx工作表
     * @param luckySheet LuckySheet工作表对象
     */
    public static void setConditionFormat(XSSFWorkbook workbook, XSSFSheet sheet, LuckySheet luckySheet) {
        XSSFSheetConditionalFormatting sheetConditionalFormatting = sheet.getSheetConditionalFormatting();
        // Both early returns, here and for a count of zero, leave luckySheet untouched, so its
        // saved condition formats keep their prior value rather than becoming an empty list.
        if (Objects.isNull(sheetConditionalFormatting)) {
            return;
        }

        int formattingNum = ((SheetConditionalFormatting) sheetConditionalFormatting).getNumConditionalFormattings();
        if (formattingNum == 0) {
            return;
        }

        List<SheetConditionFormat> sheetConditionFormatList = new ArrayList<>();

        // 解析需要设置条件格式的单元格
        for (int i = 0; i < formattingNum; i++) {
            ConditionalFormatting cf = (((SheetConditionalFormatting) sheetConditionalFormatting).getConditionalFormattingAt(i));

            CellRangeAddress[] ranges = cf.getFormattingRanges();
            List<RowAndColRange> cellRangeAddressList = new ArrayList<>();
            // Only ranges[0] is read, and its rows and columns each become a two-element [first,
            // last] list of zero-based indexes; for example A2:C5 gives row [1, 4] and column [0,
            // 2].
            RowAndColRange rowAndColRange = new RowAndColRange();
            rowAndColRange.setRow(Arrays.asList(ranges[0].getFirstRow(), ranges[0].getLastRow()));
            rowAndColRange.setColumn(Arrays.asList(ranges[0].getFirstColumn(), ranges[0].getLastColumn()));
            cellRangeAddressList.add(rowAndColRange);
            // 解析条件格式的规则
            for (int j = 0; j < cf.getNumberOfRules(); j ++) {
                ConditionalFormattingRule rule = cf.getRule(j);
                // 条件格式的类型(值分析或自定义公式)
                ConditionType conditionType = rule.getConditionType();
                // 条件格式的比较运算符类型
                byte type = rule.getComparisonOperation();
                // 条件格式的文本筛选类型(包含)
                ConditionFilterType conditionFilterType = rule.getConditionFilterType();
                // 只处理值分析、自定义公式或筛选类型的条件格式
                if (conditionType.equals(ConditionType.CELL_VALUE_IS) || conditionType.equals(ConditionType.FORMULA)
                || conditionType.equals(ConditionType.FILTER)) {
                    String formula1 = rule.getFormula1();
                    String formula2 = rule.getFormula2();

                    // 判断是否为包含文本的条件格式
                    boolean isTextContains = conditionType.equals(ConditionType.FORMULA) && isFormatTextContains(formula1);
                    // A formula rule of the ISNUMBER(SEARCH(...)) shape is re-tagged
                    // CONTAINS_TEXT, which changes the name chosen in getConditionName and matters
                    // to the values only when formula1 is blank; other rules keep the filter type
                    // POI reported.
                    conditionFilterType = isTextContains ? ConditionFilterType.CONTAINS_TEXT : conditionFilterType;

                    SheetConditionFormat sheetConditionFormat = LuckySheetFactory.createConditionFormat();
                    sheetConditionFormat.setType("default");
                    // Example: a cell-value rule with operator 5 and formula1 10 becomes name
                    // greaterThan, a value list holding the cleaned 10, value type fixedText and
                    // the style read from the rule.
                    sheetConditionFormat.setConditionName(getConditionName(type, conditionFilterType));
                    sheetConditionFormat.setConditionValue(getConditionValue(formula1, formula2, conditionType, conditionFilterType));
                    sheetConditionFormat.setConditionValueType(getConditionValueType(conditionType));
                    sheetConditionFormat.setFormat(getConditionFormatStyle(workbook, rule));
                    // The same list object is set on every record built from this formatting
                    // block.
                    sheetConditionFormat.setCellrange(cellRangeAddressList);
                    sheetConditionFormatList.add(sheetConditionFormat);
                }
            }
        }

        // 添加配置到luckySheet工作表
        luckySheet.setLuckysheet_conditionformat_save(sheetConditionFormatList);

    }

    /**
     * 获取条件格式样式
     * @param workbook 条件格式的工作薄
     * @param rule 条件格式的规则
     * @return 条件格式样式
     */
    private static ConditionFormatStyle getConditionFormatStyle(XSSFWorkbook workbook, ConditionalFormattingRule rule) {
        ConditionFormatStyle conditionFormatStyle = new ConditionFormatStyle();

        // 设置单元格颜色
        PatternFormatting patternFormatting = rule.getPatternFormatting();

        // Without pattern formatting the cell colour defaults to white; with it, the fill
        // background colour is cast to XSSFColor and passed with the workbook to CalUtil.getColor.
        if (patternFormatting != null) {
            XSSFColor bgColor = (XSSFColor) patternFormatting.getFillBackgroundColorColor();
            conditionFormatStyle.setCellColor(CalUtil.getColor(workbook, bgColor));
        } else {
            conditionFormatStyle.setCellColor("#ffffff");
        }

        // 设置字体颜色和是否加粗
        FontFormatting fontFormatting = rule.getFontFormatting();

        if (fontFormatting != null) {
            XSSFColor fontColor = (XSSFColor) (XSSFColor) fontFormatting.getFontColor();
            // If font formatting exists but has no colour, textColor stays unset instead of taking
            // the black default of the else branch, while bold is still written as 1 or 0.
            if (fontColor != null) {
                conditionFormatStyle.setTextColor(CalUtil.getColor(workbook, fontColor));
            }
            conditionFormatStyle.setTextBold(fontFormatting.isBold() ? "1" : "0");
        } else {
            conditionFormatStyle.setTextColor("#000000");
            conditionFormatStyle.setTextBold("0");
        }

        return conditionFormatStyle;
    }

    /**
     * 获取conditionValueType
     * @param conditionType 条件格式的类型(值分析或自定义公式)
     * @return conditionValueType
     */
    private static String getConditionValueType(ConditionType conditionType) {
        // Cell-value and filter rules both map to fixedText; only formula rules map to formula.
        return conditionType.equals(ConditionType.FORMULA) ? "formula" : "fixedText";
    }

    /**
     * 获取conditionValue
     * @param formula1 公式1
     * @param formula2 公式2
     * @param conditionType 条件格式的类型(值分析或自定义公式)
     * @param conditionFilterType 文本筛选的具体类型
     * @return conditionValue
     */
    private static List<String> getConditionValue(String formula1, String formula2, ConditionType conditionType, ConditionFilterType conditionFilterType) {
        // The list holds at most two entries: the cleaned formula1 or a duplicate/unique marker,
        // then formula2; with blank formulas and any other filter type it stays empty.
        List<String> conditionValue = new ArrayList<>();

        if (StringUtils.isNotBlank(formula1)) {
            conditionValue.add(StringUtil.cleanExcelImportFormulaValue(formula1));
        } else {
            // With a blank formula1, a duplicate-values filter adds 0 and a unique-values filter
            // adds 1 as the first entry.
            if (conditionFilterType.equals(ConditionFilterType.DUPLICATE_VALUES)) {
                conditionValue.add("0");
            }
            if (conditionFilterType.equals(ConditionFilterType.UNIQUE_VALUES)) {
                conditionValue.add("1");
            }
        }

        if (StringUtils.isNotBlank(formula2)) {
            // Unlike formula1, formula2 is not cleaned; on a formula rule it gains a leading =
            // only when missing, so B1 becomes =B1 and =B1 stays, while a cell-value rule keeps B1
            // as is.
            conditionValue.add(conditionType.equals(ConditionType.FORMULA)
                    ? formula2.startsWith("=") ? formula2 : "=" + formula2
                    : formula2);
        }

        return conditionValue;
    }

    /**
     * 获取conditionName
     * @param type 比较运算符类型
     * @param conditionFilterType 文本筛选的具体类型
     * @return conditionName
     */
    private static String getConditionName(byte type, ConditionFilterType conditionFilterType) {

        // type is POI's comparison operator byte: 0 no comparison, 1 between, 2 not between, and 3
        // to 8 equal through less-or-equal; 2 and any unlisted value reach default and give an
        // empty name.
        switch (type) {
            // 自定义公式
            case 0:
                // With no comparison operator, the name is looked up by filter type in the
                // constant map, which is where a re-tagged CONTAINS_TEXT rule gets its name.
                return ExcelImportConstant.CONDITION_FORMAT_CELL_RULE_TYPE.get(conditionFilterType);
            // 介于
            case 1:
                // The null check comes first so that a rule without a filter type yields
                // betweenness instead of calling equals on null.
                if (conditionFilterType == null) {
                    return "betweenness";
                } else {
                    return conditionFilterType.equals(ConditionFilterType.CONTAINS_TEXT) ? "textContains" : "betweenness";
                }
            // 等于
            case 3:
                return "equal";
            // 不等于
            case 4:
                return "notEqual";
            // 大于
            case 5:
                return "greaterThan";
            // 小于
            case 6:
                return "lessThan";
            // 大于或等于
            case 7:
                return "greaterOrEqual";
            // 小于或等于
            case 8:
                return "lessOrEqual";
            default:
                return "";
        }

    }

    /**
     * 判断是否为条件格式的文本包含
     * @param formula 公式
     * @return 是否为条件格式的文本包含
     */
    public static boolean isFormatTextContains(String formula) {
        if (formula == null) {
            return false;
        }
        // Only the bare ISNUMBER(SEARCH(...)) shape counts: ISNUMBER(SEARCH("a",A1)) matches,
        // while the same text with a leading = or trailing spaces does not.
        return formula.startsWith("ISNUMBER(SEARCH(") && formula.endsWith("))");
    }

    /**
     * 判断是否为文本包含
     * @param formula 公式
     * @return 是否为文本包含
     */
    public static boolean isTextContains(String formula) {
        if (formula == null) {
            return false;
        }
        // Same test for the NOT(ISERROR(SEARCH(...))) shape; as above, null gives false and a
        // leading = prevents a match.
        return formula.startsWith("NOT(ISERROR(SEARCH(") && formula.endsWith("))");
    }

}
