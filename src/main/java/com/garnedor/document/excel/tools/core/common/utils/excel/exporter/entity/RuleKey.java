/*
 * Describes a conditional formatting rule as it will look after being copied from one sheet to
 * another, and offers helpers for that copy. The constructor first rewrites both formulas from the
 * source sheet name to the target sheet name with fixFormula, so the key reflects the rewritten
 * rule. It also wraps the rule's fill, font and border formatting in a RuleStyleKey.
 * createAdaptedRule builds the new rule on the target sheet from the same rewritten formulas, and
 * deepCopyRule then copies the formatting onto it.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.entity;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.BorderFormatting;
import org.apache.poi.ss.usermodel.ConditionType;
import org.apache.poi.ss.usermodel.ConditionalFormattingRule;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FontFormatting;
import org.apache.poi.ss.usermodel.PatternFormatting;
import org.apache.poi.ss.usermodel.SheetConditionalFormatting;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * <p>
 * 条件格式规则键对象
 * 封装条件格式规则及样式，支持哈希及相等判断
 * </p>
 */
public class RuleKey {

    private final int workbookHash;

    private final String formula1;

    private final String formula2;

    private final ConditionType ruleType;

    private final RuleStyleKey ruleStyleKey;

    /**
     * <p>
     * 方法描述：构造规则键
     * 参数：[destWorkbook, srcRule, sourceSheet, targetSheet]
     * 返回值：无
     * </p>
     */
    public RuleKey(XSSFWorkbook destWorkbook, ConditionalFormattingRule srcRule, String sourceSheet,
        String targetSheet) {
        // Uses the workbook's hashCode to separate keys for different destination workbooks. Both
        // destWorkbook and srcRule must be non-null.
        this.workbookHash = destWorkbook.hashCode();
        this.formula1 = fixFormula(srcRule.getFormula1(), sourceSheet, targetSheet);
        this.formula2 = fixFormula(srcRule.getFormula2(), sourceSheet, targetSheet);
        this.ruleType = srcRule.getConditionType();
        // Style equality is delegated to RuleStyleKey, which compares the formatting objects
        // through their own equals.
        this.ruleStyleKey = new RuleStyleKey(srcRule.getPatternFormatting(),
            srcRule.getFontFormatting(), srcRule.getBorderFormatting());
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RuleKey ruleKey = (RuleKey) o;

        // Compares the same fields as hashCode. Formulas are compared after rewriting, so rules
        // from differently named source sheets match once both point at the same target.
        return workbookHash == ruleKey.workbookHash && Objects.equals(formula1, ruleKey.formula1) &&
            Objects.equals(formula2, ruleKey.formula2) && Objects.equals(ruleType, ruleKey.ruleType) && Objects.equals(ruleStyleKey, ruleKey.ruleStyleKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(workbookHash, formula1, formula2, ruleType, ruleStyleKey);
    }

    public int getWorkbookHash() {
        return workbookHash;
    }

    public String getFormula1() {
        return formula1;
    }

    public String getFormula2() {
        return formula2;
    }

    public ConditionType getRuleType() {
        return ruleType;
    }

    public RuleStyleKey getRuleStyleKey() {
        return ruleStyleKey;
    }

    /**
     * Rewrites sheet references in four passes, with a null formula staying null. Example with
     * source Sheet1 and target Data: 'Sheet1'!A1 becomes 'Data'!A1, Sheet1!A1 becomes Data!A1, and
     * 'Sheet1:Sheet3'!A1 becomes 'Data:Sheet3'!A1.
     */
    public static String fixFormula(String formula, String sourceSheetName, String targetSheetName) {
        if (formula == null) {
            return null;
        }
        String fixed = formula.replace("'" + sourceSheetName + "'!", "'" + targetSheetName + "'!");
        // Handles unquoted references. The lookbehind skips a name preceded by a word character or
        // dot, so MySheet1!A1 is left alone. (?U) makes \w Unicode-aware for non-ASCII names.
        // Pattern.quote makes regex characters in the source name literal, and quoteReplacement
        // keeps $ or \ in the target name literal.
        fixed = fixed.replaceAll("(?U)(?<![\\w.])" + Pattern.quote(sourceSheetName) + "!",
                Matcher.quoteReplacement(targetSheetName + "!"));
        // Handles the start of a 3D range. It rewrites name: only when another sheet name follows
        // and ends in !, either bare or closing a quoted range with '!. So Sheet1:Sheet3!A1
        // becomes Data:Sheet3!A1, while Sheet1:B2 is not touched.
        fixed = fixed.replaceAll("(?U)(?<![\\w.])" + Pattern.quote(sourceSheetName) + ":(?=[\\w.]+!|[^'!]+'!)",
                Matcher.quoteReplacement(targetSheetName + ":"));
        // A plain text replacement for a sheet name at the start of an INDIRECT string literal. It
        // covers text such as INDIRECT("Sheet1"&"!A1"), which the earlier passes miss because no !
        // directly follows the name.
        fixed =
            fixed.replace("INDIRECT(\"" + sourceSheetName, "INDIRECT(\"" + targetSheetName);
        return fixed;
    }

    /**
     * 构建"单元格包含文本"的公式
     */
    public String buildTextContainsFormula(String value, String cellRange) {
        // 公式字符串中的双引号需要成对转义
        String escapedValue = value == null ? null : value.replace("\"", "\"\"");
        // 公式逻辑：判断单元格是否包含指定文本（不区分大小写）
        return "ISNUMBER(SEARCH(\"" + escapedValue + "\", " + cellRange + "))";
    }

    /**
     * 创建适配目标工作表的条件格式规则
     */
    public ConditionalFormattingRule createAdaptedRule(ConditionalFormattingRule srcRule,
        SheetConditionalFormatting targetScf, String sourceSheet, String targetSheet) {

        // 获取条件类型
        ConditionType conditionType = srcRule.getConditionType();

        // CELL_VALUE_IS keeps the comparison operator and both operands. Every other condition
        // type, FORMULA included, is rebuilt on the target from the rewritten formula1 alone.
        if (conditionType.equals(ConditionType.CELL_VALUE_IS)) {
            return targetScf.createConditionalFormattingRule(srcRule.getComparisonOperation(),
                fixFormula(srcRule.getFormula1(), sourceSheet, targetSheet), fixFormula(srcRule.getFormula2(), sourceSheet, targetSheet));
        } else if (conditionType.equals(ConditionType.FORMULA)) {
            return targetScf.createConditionalFormattingRule(fixFormula(srcRule.getFormula1(),
                sourceSheet, targetSheet));
        } else {
            return targetScf.createConditionalFormattingRule(fixFormula(srcRule.getFormula1(),
                sourceSheet, targetSheet));
        }
    }

    /**
     * 复制条件格式规则的填充、字体及边框样式到新规则
     */
    public ConditionalFormattingRule deepCopyRule(ConditionalFormattingRule srcRule,
        ConditionalFormattingRule newRule) {
        // 复制填充样式
        if (srcRule.getPatternFormatting() != null) {
            // Each formatting block is created only when the source rule has one, so the new rule
            // gains no fill, font or border section the source lacked.
            PatternFormatting newPattern = newRule.createPatternFormatting();
            newPattern.setFillBackgroundColor(srcRule.getPatternFormatting().getFillBackgroundColor());
            newPattern.setFillForegroundColor(srcRule.getPatternFormatting().getFillForegroundColor());                    // 复制填充颜色
            newPattern.setFillBackgroundColor(srcRule.getPatternFormatting().getFillBackgroundColorColor());
            newPattern.setFillForegroundColor(srcRule.getPatternFormatting().getFillForegroundColorColor());

            // 复制填充图案
            short fillPattern = srcRule.getPatternFormatting().getFillPattern();
            // NO_FILL is skipped, which leaves the new pattern's fill pattern as
            // createPatternFormatting set it.
            if (fillPattern != FillPatternType.NO_FILL.getCode()) {
                newPattern.setFillPattern(fillPattern);
            }
        }

        // 复制字体样式
        if (srcRule.getFontFormatting() != null) {
            // Only the font color, italic, bold and underline are carried over.
            FontFormatting newFont = newRule.createFontFormatting();
            newFont.setFontColor(srcRule.getFontFormatting().getFontColor());
            newFont.setFontStyle(srcRule.getFontFormatting().isItalic(), srcRule.getFontFormatting().isBold());
            newFont.setUnderlineType(srcRule.getFontFormatting().getUnderlineType());
        }

        // 复制边框样式
        if (srcRule.getBorderFormatting() != null) {
            // Only the four border line styles are copied.
            BorderFormatting newBorder = newRule.createBorderFormatting();
            newBorder.setBorderBottom(srcRule.getBorderFormatting().getBorderBottom());
            newBorder.setBorderTop(srcRule.getBorderFormatting().getBorderTop());
            newBorder.setBorderLeft(srcRule.getBorderFormatting().getBorderLeft());
            newBorder.setBorderRight(srcRule.getBorderFormatting().getBorderRight());
        }

        // Returns the same newRule object that was passed in, now carrying the copied formatting.
        return newRule;
    }
}
