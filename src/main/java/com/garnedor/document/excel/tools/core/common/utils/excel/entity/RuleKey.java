/*
 * Identifies a conditional formatting rule by destination workbook hash, rule type, its two
 * formulas, and a RuleStyleKey built from its pattern, font and border formatting. The formulas
 * are stored only after fixFormula has rewritten source-sheet references to the target sheet,
 * covering the quoted, unquoted, 3D-range and INDIRECT text forms. createAdaptedRule creates a
 * matching rule in a target sheet's conditional formatting. deepCopyRule then takes that returned
 * rule and copies the fill, font and border settings onto it. buildTextContainsFormula builds a
 * standalone text-search formula and reads none of the key's fields.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.entity;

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
 * <p>存储一条条件格式规则的关键属性，
 * 包括规则类型、两个条件公式，
 * 以及与该规则相关的样式信息。该类用于判断两条规则是否相同，
 * 或进行规则的迁移/复制。
 * </p>
 */
public class RuleKey {
    /**
     * 目标Workbook的hash值，主要用于判重。
     */
    private final int workbookHash;
    /**
     * 条件公式1，如果是单元格比较规则、公式规则则不为空
     */
    private final String formula1;
    /**
     * 条件公式2，如果是范围比较规则（如between）则可能有第二公式
     */
    private final String formula2;
    /**
     * 条件规则类型 (如 CELL_VALUE_IS, FORMULA, etc.)
     */
    private final ConditionType ruleType;
    /**
     * 条件格式的样式键
     */
    private final RuleStyleKey ruleStyleKey;

    /**
     * <p>构造函数，用于根据源规则及目标位置信息构建RuleKey。</p>
     * <p>在构建时会对formula1、formula2进行跨表引用修正，
     * 以保证最终写入目标表格时公式能正确引用。</p>
     *
     * @param destWorkbook  目标Workbook
     * @param srcRule       源ConditionalFormattingRule规则
     * @param sourceSheet   源Sheet名
     * @param targetSheet   目标Sheet名
     */
    public RuleKey(XSSFWorkbook destWorkbook, ConditionalFormattingRule srcRule, String sourceSheet, String targetSheet) {
        // The workbook hash comes from hashCode, as in FontKey, so keys for different destination
        // workbooks do not compare equal unless their hashes coincide.
        this.workbookHash = destWorkbook.hashCode();

        // 在构造RuleKey时，顺便对formula进行跨表引用修正
        this.formula1 = fixFormula(srcRule.getFormula1(), sourceSheet, targetSheet);
        // formula2 may be null. fixFormula passes null straight through, and Objects.equals in
        // equals treats two nulls as equal.
        this.formula2 = fixFormula(srcRule.getFormula2(), sourceSheet, targetSheet);
        this.ruleType = srcRule.getConditionType();
        // Style comparison is handed to RuleStyleKey, which holds the formatting objects
        // themselves rather than values read from them.
        this.ruleStyleKey = new RuleStyleKey(srcRule.getPatternFormatting(), srcRule.getFontFormatting(), srcRule.getBorderFormatting());
    }

    /**
     * <p>重写equals方法，用于判断两个规则是否相同</p>
     *
     * @param o 比较对象
     * @return true表示相同，false表示不同
     */
    @Override
    public boolean equals(Object o) {
        if (null == o || getClass() != o.getClass()) {
            return false;
        }
        RuleKey ruleKey = (RuleKey) o;
        // All five fields must match, and the ruleStyleKey part relies on RuleStyleKey.equals.
        // hashCode below hashes the same five fields.
        return workbookHash == ruleKey.workbookHash &&
                Objects.equals(formula1, ruleKey.formula1) &&
                Objects.equals(formula2, ruleKey.formula2) &&
                Objects.equals(ruleType, ruleKey.ruleType) &&
                Objects.equals(ruleStyleKey, ruleKey.ruleStyleKey);
    }

    /**
     * <p>重写hashCode方法，确保相同的RuleKey能得到相同的hash值</p>
     *
     * @return hash值
     */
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
     * <p>将公式中对源Sheet的引用修正为目标Sheet的引用，
     * 若多处引用均需修改，则同时进行替换。</p>
     *
     * @param formula          原始公式字符串
     * @param sourceSheetName  源Sheet名称
     * @param targetSheetName  目标Sheet名称
     * @return 修正后的公式字符串
     */
    public static String fixFormula(String formula, String sourceSheetName, String targetSheetName) {
        // A null formula, such as a missing second formula, is returned unchanged.
        if (formula == null) {
            return null;
        }
        // 把 'sourceSheetName'! 换成 'targetSheetName'!
        String fixed = formula.replace("'" + sourceSheetName + "'!", "'" + targetSheetName + "'!");
        // The quoted form must go first: "'Src'!" contains "Src'!", not "Src!", so this unquoted
        // pass would miss it. Example: "Src!A1+'Src'!B1" with Src to Dst gives "Dst!A1+'Dst'!B1".
        // An unquoted name matches only when it is not preceded by a name character (Unicode letters too).
        fixed = fixed.replaceAll("(?U)(?<![\\w.])" + Pattern.quote(sourceSheetName) + "!",
                Matcher.quoteReplacement(targetSheetName + "!"));
        // Rewrites the first sheet of a 3D reference. The name followed by ':' is changed only
        // when the lookahead finds another sheet name ending in '!', or text ending in a quote and
        // '!'. Examples: "SUM(Src:Other!A1)" becomes "SUM(Dst:Other!A1)", and "'Src:Other'!A1"
        // becomes "'Dst:Other'!A1", because a quote is not a name character.
        fixed = fixed.replaceAll("(?U)(?<![\\w.])" + Pattern.quote(sourceSheetName) + ":(?=[\\w.]+!|[^'!]+'!)",
                Matcher.quoteReplacement(targetSheetName + ":"));
        // Replaces the source name where it starts a string argument of INDIRECT, for example
        // INDIRECT("Src"&"!A1") becomes INDIRECT("Dst"&"!A1"). This is a plain prefix match, so
        // any such string that begins with the source name is rewritten.
        fixed = fixed.replace("INDIRECT(\"" + sourceSheetName, "INDIRECT(\"" + targetSheetName);
        return fixed;
    }

    /**
     * <p>构建一个检查单元格范围是否包含指定文本的公式</p>
     * <p>使用SEARCH()函数判断单元格文本中是否包含给定子串，返回数字，再ISNUMBER包裹返回布尔值。</p>
     *
     * @param value      要检查的目标文本
     * @param cellRange  单元格区域A1表示法，如E2 或 "A1:B2"
     * @return 构建后的公式字符串
     */
    public String buildTextContainsFormula(String value, String cellRange) {
        // Value and range are concatenated exactly as given. For example, value "abc" with range
        // "A1:B2" gives ISNUMBER(SEARCH("abc", A1:B2)). SEARCH returns a position or an error, and
        // ISNUMBER turns that into TRUE or FALSE.
        return "ISNUMBER(SEARCH(\"" + value + "\", " + cellRange + "))";
    }

    /**
     * <p>创建一条新的条件格式规则，根据源规则的条件类型创建匹配的规则，
     * 并对公式进行跨表引用修正。</p>
     *
     * @param srcRule       源规则
     * @param targetScf     目标SheetConditionalFormatting对象，用于创建新规则
     * @param sourceSheet   源Sheet名
     * @param targetSheet   目标Sheet名
     * @return 新创建的ConditionalFormattingRule
     */
    public ConditionalFormattingRule createAdaptedRule(
            ConditionalFormattingRule srcRule,
            SheetConditionalFormatting targetScf, String sourceSheet, String targetSheet) {
        // 根据源规则类型创建同样类型的新规则，并修正公式
        ConditionType conditionType = srcRule.getConditionType();
        // Only CELL_VALUE_IS keeps its comparison operator and second formula. Every other type,
        // FORMULA included, is rebuilt as a formula rule from formula1 alone. The formulas are
        // derived again from srcRule rather than taken from this key, so they match the key only
        // when the same sheet names are passed here as to the constructor.
        if (conditionType.equals(ConditionType.CELL_VALUE_IS)) {
            // 简单条件格式，如 "if cell > 5" 等
            return targetScf.createConditionalFormattingRule(
                    srcRule.getComparisonOperation(),
                    fixFormula(srcRule.getFormula1(), sourceSheet, targetSheet),
                    fixFormula(srcRule.getFormula2(), sourceSheet, targetSheet));
        } else if (conditionType.equals(ConditionType.FORMULA)) {
            // 公式型条件格式
            return targetScf.createConditionalFormattingRule(
                    fixFormula(srcRule.getFormula1(), sourceSheet, targetSheet));
        }
        // 其他类型按公式型处理
        return targetScf.createConditionalFormattingRule(
                fixFormula(srcRule.getFormula1(), sourceSheet, targetSheet));
    }

    /**
     * <p>深度复制规则的样式到新创建的规则中</p>
     *
     * @param srcRule   源规则
     * @param newRule   新规则
     * @return 复制完成后的新规则
     */
    public ConditionalFormattingRule deepCopyRule(ConditionalFormattingRule srcRule, ConditionalFormattingRule newRule) {
        // 复制PatternFormatting中具体属性一一进行赋值，尤其是颜色和填充模式
        if (null != srcRule.getPatternFormatting()) {
            // 创建新的PatternFormatting
            PatternFormatting newPattern = newRule.createPatternFormatting();

            // 设置背景色、前景色：先按short索引设置，再按Color对象设置
            newPattern.setFillBackgroundColor(srcRule.getPatternFormatting().getFillBackgroundColor());
            newPattern.setFillForegroundColor(srcRule.getPatternFormatting().getFillForegroundColor());
            // After the indexed colors, the Color objects are set for the same two slots, so the
            // Color values are the ones applied last.
            newPattern.setFillBackgroundColor(srcRule.getPatternFormatting().getFillBackgroundColorColor());
            newPattern.setFillForegroundColor(srcRule.getPatternFormatting().getFillForegroundColorColor());

            // 设置填充图案
            short fillPattern = srcRule.getPatternFormatting().getFillPattern();
            // 如果与默认值相同则无需设定
            if (fillPattern != FillPatternType.NO_FILL.getCode()) {
                // The fill pattern is written only when the source has something other than
                // NO_FILL. Otherwise the new formatting keeps whatever pattern it was created
                // with.
                newPattern.setFillPattern(fillPattern);
            }
        }

        // 复制FontFormatting
        if (null != srcRule.getFontFormatting()) {
            // Only the font color, bold, italic and underline type are carried over. Other font
            // settings of the source rule are not copied.
            FontFormatting newFont = newRule.createFontFormatting();
            // 设定字体颜色
            newFont.setFontColor(srcRule.getFontFormatting().getFontColor());
            // 设定粗体斜体
            newFont.setFontStyle(srcRule.getFontFormatting().isBold(),
                    srcRule.getFontFormatting().isItalic());
            // 设定下划线类型
            newFont.setUnderlineType(srcRule.getFontFormatting().getUnderlineType());
        }

        // 复制BorderFormatting
        if (null != srcRule.getBorderFormatting()) {
            // Only the four border line styles are copied. Border colors are left as the newly
            // created formatting has them.
            BorderFormatting newBorder = newRule.createBorderFormatting();
            // 对各边分别设定
            newBorder.setBorderBottom(srcRule.getBorderFormatting().getBorderBottom());
            newBorder.setBorderTop(srcRule.getBorderFormatting().getBorderTop());
            newBorder.setBorderLeft(srcRule.getBorderFormatting().getBorderLeft());
            newBorder.setBorderRight(srcRule.getBorderFormatting().getBorderRight());
        }
        // Returns the same newRule instance it was given, now with formatting attached. Any
        // section that is absent in srcRule leaves newRule untouched.
        return newRule;
    }
}
