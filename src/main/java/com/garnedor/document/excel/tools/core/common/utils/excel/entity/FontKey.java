/*
 * Snapshots the attributes of an XSSFFont, together with a hash of the destination workbook, so
 * that fonts can be matched by value. The font color is reduced to its ARGB hex text, or null when
 * the font has no XSSF color. equals and hashCode cover the same ten fields, so equal keys hash
 * alike.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.entity;

import java.util.Objects;

import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * <p>
 * 字体维护实体，用于比较两个字体的属性是否相同。
 * 该类保存了 Excel 字体的相关样式，以便在比较时使用。
 * </p>
 */
public class FontKey {
    // 目标工作簿的哈希值
    private final int workbookHash;
    // 字体是否加粗
    private final boolean bold;
    // 字体高度
    private final short fontHeight;
    // 字体名称
    private final String fontName;
    // 字体是否为斜体
    private final boolean italic;
    // 字体是否有删除线
    private final boolean strikeout;
    // 字体类型偏移量
    private final short typeOffset;
    // 字体下划线类型
    private final byte underline;
    // 字体颜色（以 ARGB 十六进制形式表示）
    private final String colorHex;
    // 字体高度（以磅为单位）
    private final short fontHeightInPoints;

    /**
     * <p>
     * 构造函数，通过传入的目标工作簿和字体构建 FontKey 实例
     * </p>
     *
     * @param destWorkbook 目标工作簿
     * @param font         字体对象
     */
    public FontKey(XSSFWorkbook destWorkbook, XSSFFont font) {
        // The workbook's hashCode is used here. Keys built against different destination workbooks
        // therefore differ, unless their hash codes coincide.
        this.workbookHash = destWorkbook.hashCode();
        this.bold = font.getBold();
        this.fontHeight = font.getFontHeight();
        this.fontName = font.getFontName();
        this.italic = font.getItalic();
        this.strikeout = font.getStrikeout();
        this.typeOffset = font.getTypeOffset();
        this.underline = font.getUnderline();
        // 获取字体颜色（以 ARGB 十六进制形式）
        this.colorHex = font.getXSSFColor() == null ? null : font.getXSSFColor().getARGBHex();
        // Both the raw height and the point size are kept. In POI the raw height is in twentieths
        // of a point, so a raw height of 220 gives 11 points.
        this.fontHeightInPoints = font.getFontHeightInPoints();
    }

    /**
     * <p>
     * 重写 equals 方法用于比较两个 fontkey 是否一致
     * </p>
     *
     * @param o object 对象
     * @return 如果两个字体相同，为 true，否则为 false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FontKey fontKey = (FontKey) o;
        // Primitive fields are compared directly. The name and the color hex use Objects.equals,
        // so two fonts without a color (colorHex null) match each other.
        return workbookHash == fontKey.workbookHash && bold == fontKey.bold
                && fontHeight == fontKey.fontHeight && italic == fontKey.italic
                && strikeout == fontKey.strikeout && typeOffset == fontKey.typeOffset
                && underline == fontKey.underline && fontHeightInPoints == fontKey.fontHeightInPoints
                && Objects.equals(fontName, fontKey.fontName)
                && Objects.equals(colorHex, fontKey.colorHex);
    }

    /**
     * <p>
     * 重写 hashCode 方法，用于生成字体对象的哈希码
     * </p>
     *
     * @return 字体对象的哈希码
     */
    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so two equal keys land in the same hash
        // bucket.
        return Objects.hash(workbookHash, bold, fontHeight, fontName, italic, strikeout, typeOffset, underline, fontHeightInPoints, colorHex);
    }

    public int getWorkbookHash() {
        return workbookHash;
    }

    public boolean isBold() {
        return bold;
    }

    public short getFontHeight() {
        return fontHeight;
    }

    public String getFontName() {
        return fontName;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isStrikeout() {
        return strikeout;
    }

    public short getTypeOffset() {
        return typeOffset;
    }

    public byte getUnderline() {
        return underline;
    }

    public String getColorHex() {
        return colorHex;
    }

    public short getFontHeightInPoints() {
        return fontHeightInPoints;
    }
}
