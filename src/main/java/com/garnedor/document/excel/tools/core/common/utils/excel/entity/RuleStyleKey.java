/*
 * Bundles a conditional formatting rule's pattern, font and border formatting objects so that
 * RuleKey can include them in its equality and hash. The objects are stored as given, and any of
 * the three may be null. equals and hashCode delegate to those objects' own equals and hashCode,
 * so two keys match only as far as those implementations consider the formatting objects equal.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.entity;

import java.util.Objects;

import org.apache.poi.ss.usermodel.BorderFormatting;
import org.apache.poi.ss.usermodel.FontFormatting;
import org.apache.poi.ss.usermodel.PatternFormatting;

/**
 * <p>规则样式信息，主要包括条件格式中应用的填充、字体、边框信息。
 * 在RuleKey中作为一个成员，用于比较两条规则的样式是否一致。
 * </p>
 */
public class RuleStyleKey {
    /**
     * 填充样式、前景背景色等信息（PatternFormatting）
     */
    private final PatternFormatting patternFormatting;
    /**
     * 字体样式、颜色、斜体、粗体等信息（FontFormatting）
     */
    private final FontFormatting fontFormatting;
    /**
     * 边框样式、颜色等信息（BorderFormatting）
     */
    private final BorderFormatting borderFormatting;

    /**
     * <p>构造函数</p>
     *
     * @param patternFormatting   填充样式对象
     * @param fontFormatting      字体样式对象
     * @param borderFormatting    边框样式对象
     */
    public RuleStyleKey(
            PatternFormatting patternFormatting,
            FontFormatting fontFormatting,
            BorderFormatting borderFormatting) {
        // Only the references are kept, and nothing is read from the formatting objects at
        // construction time.
        this.patternFormatting = patternFormatting;
        this.fontFormatting = fontFormatting;
        this.borderFormatting = borderFormatting;
    }

    /**
     * <p>重写equals方法用于比较两个RuleStyleKey是否相同。
     * 依次比较 PatternFormatting、FontFormatting、BorderFormatting 对象。
     * </p>
     *
     * @param o 比较对象
     * @return true表示相同样式，false表示不同样式
     */
    @Override
    public boolean equals(Object o) {
        if (null == o || getClass() != o.getClass()) {
            return false;
        }
        RuleStyleKey that = (RuleStyleKey) o;
        // A null entry matches only null, via Objects.equals. Non-null entries are compared with
        // their own equals implementation.
        return Objects.equals(patternFormatting, that.patternFormatting)
                && Objects.equals(fontFormatting, that.fontFormatting)
                && Objects.equals(borderFormatting, that.borderFormatting);
    }

    /**
     * <p>重写hashCode方法，确保相同样式能得到相同hash值</p>
     *
     * @return hash值
     */
    @Override
    public int hashCode() {
        // Hashes the same three objects that equals compares, in the same order.
        return Objects.hash(patternFormatting, fontFormatting, borderFormatting);
    }

}
