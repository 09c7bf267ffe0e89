/*
 * Groups the fill, font and border formatting of a conditional formatting rule into one value that
 * RuleKey uses for its equality and hashing. Both equals and hashCode delegate to the formatting
 * objects' own methods, and a section that is null on both sides counts as equal.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.entity;

import java.util.Objects;

import org.apache.poi.ss.usermodel.BorderFormatting;
import org.apache.poi.ss.usermodel.FontFormatting;
import org.apache.poi.ss.usermodel.PatternFormatting;

/**
 * <p>
 * 条件格式样式键对象
 * 封装填充、字体及边框格式，支持哈希与相等比较
 * </p>
 */
public class RuleStyleKey {

    private final PatternFormatting patternFormatting;

    private final FontFormatting fontFormatting;

    private final BorderFormatting borderFormatting;

    public RuleStyleKey(PatternFormatting patternFormatting, FontFormatting fontFormatting,
        BorderFormatting borderFormatting) {
        this.patternFormatting = patternFormatting;
        this.fontFormatting = fontFormatting;
        this.borderFormatting = borderFormatting;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RuleStyleKey that = (RuleStyleKey) o;
        // Compares the same three fields as hashCode, so the two stay consistent.
        return Objects.equals(patternFormatting, that.patternFormatting) && Objects.equals(fontFormatting, that.fontFormatting) && Objects.equals(borderFormatting, that.borderFormatting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(patternFormatting, fontFormatting, borderFormatting);
    }
}
