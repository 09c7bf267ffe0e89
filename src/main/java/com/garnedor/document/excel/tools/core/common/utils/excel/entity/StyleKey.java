/*
 * Captures the attributes of a cell style that decide whether two styles look alike: number
 * format, alignment, text wrapping, fill colors and fill pattern. It also holds an already built
 * FontKey and BorderKey, plus an identity hash of the destination workbook. Callers build the
 * FontKey and BorderKey first and pass them in, and equals defers to those keys' own equals. Fill
 * colors are held both as the short index and as XSSFColor, and the color objects are compared by
 * their RGB bytes in areColorsEqual.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.entity;

import java.util.Objects;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * <p>单元格样式信息维护</p>
 */
public class StyleKey {
    /**
     * 目标工作簿的哈希值。
     */
    private final int workbookHash;
    /**
     * 字体键，用于存储字体的相关信息。
     */
    private final FontKey fontKey;
    /**
     * 数据格式，表示单元格中数据的显示格式。
     */
    private final short dataFormat;
    /**
     * 水平对齐方式，指定单元格内容的水平布局。
     */
    private final HorizontalAlignment alignment;
    /**
     * 垂直对齐方式，指定单元格内容的垂直布局。
     */
    private final VerticalAlignment verticalAlignment;
    /**
     * 边框键，用于存储边框样式及颜色信息。
     */
    private final BorderKey borderKey;

    /**
     * 填充背景颜色。
     */
    private final XSSFColor fillBackgroundColorColor;
    /**
     * 填充背景颜色（short 类型）。
     * {@link org.apache.poi.hssf.util.HSSFColor}
     */
    private final short fillBackgroundColor;

    /**
     * 填充前景颜色（XSSF 版本），用于存储前景颜色的详细信息。
     */
    private final XSSFColor fillForegroundColorColor;
    /**
     * 填充前景颜色（short 类型）。
     * {@link org.apache.poi.hssf.util.HSSFColor}
     */
    private final short fillForegroundColor;

    /**
     * 填充模式，指定单元格的填充样式。
     */
    private final FillPatternType fillPattern;
    /**
     * 是否换行，指示单元格内容是否需要换行显示。
     */
    private final boolean wrapText;

    /**
     * 构造函数，根据提供的参数创建 StyleKey 对象。
     *
     * @param destWorkbook        目标工作簿
     * @param style               单元格样式
     * @param fontKey             字体键信息
     * @param borderKey           边框键信息
     */
    public StyleKey(XSSFWorkbook destWorkbook, CellStyle style, FontKey fontKey, BorderKey borderKey) {
        // Unlike FontKey and RuleKey, which call hashCode, this uses System.identityHashCode. The
        // value therefore reflects the workbook object's identity regardless of any hashCode
        // override.
        this.workbookHash = System.identityHashCode(destWorkbook);
        this.fontKey = fontKey;
        this.dataFormat = style.getDataFormat();
        this.alignment = style.getAlignment();
        this.verticalAlignment = style.getVerticalAlignment();
        this.borderKey = borderKey;

        // These casts require a style whose fill colors are XSSFColor or null. Any other Color
        // implementation throws ClassCastException here.
        this.fillBackgroundColorColor = (XSSFColor) style.getFillBackgroundColorColor();
        this.fillBackgroundColor = style.getFillBackgroundColor();
        this.fillForegroundColorColor = (XSSFColor) style.getFillForegroundColorColor();
        this.fillForegroundColor = style.getFillForegroundColor();
        this.fillPattern = style.getFillPattern();
        this.wrapText = style.getWrapText();
    }

    /**
     * 比较两个 StyleKey 对象是否相等。
     *
     * @param o 比较对象
     * @return 如果两个对象相等，返回 true；否则返回 false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StyleKey styleKey = (StyleKey) o;

        // A null color object matches only null. Otherwise areColorsEqual decides, and it returns
        // false when the other side is null.
        boolean backgroundColorEquals = fillBackgroundColorColor == null ?
                styleKey.fillBackgroundColorColor == null :
                areColorsEqual(fillBackgroundColorColor, styleKey.fillBackgroundColorColor);

        boolean foregroundColorEquals = fillForegroundColorColor == null ?
                styleKey.fillForegroundColorColor == null :
                areColorsEqual(fillForegroundColorColor, styleKey.fillForegroundColorColor);

        // Both the short color indexes and the color objects must agree. fontKey and borderKey may
        // be null and are compared with Objects.equals.
        return workbookHash == styleKey.workbookHash &&
                dataFormat == styleKey.dataFormat &&
                alignment == styleKey.alignment &&
                verticalAlignment == styleKey.verticalAlignment &&
                fillBackgroundColor == styleKey.fillBackgroundColor &&
                fillForegroundColor == styleKey.fillForegroundColor &&
                backgroundColorEquals &&
                foregroundColorEquals &&
                fillPattern == styleKey.fillPattern &&
                wrapText == styleKey.wrapText &&
                Objects.equals(fontKey, styleKey.fontKey) &&
                Objects.equals(borderKey, styleKey.borderKey);
    }

    /**
     * 生成 StyleKey 对象的哈希码。
     *
     * @return 哈希码
     */
    @Override
    public int hashCode() {
        // When a color object exists, its own hashCode is used. Otherwise the short index is
        // hashed in its place: with no background color object and index 64, backgroundColorHash
        // is Short.hashCode(64), which is 64.
        int backgroundColorHash = fillBackgroundColorColor != null ?
                fillBackgroundColorColor.hashCode() :
                Objects.hashCode(fillBackgroundColor);
        int foregroundColorHash = fillForegroundColorColor != null ?
                fillForegroundColorColor.hashCode() :
                Objects.hashCode(fillForegroundColor);

        return Objects.hash(workbookHash, fontKey, dataFormat, alignment,
                verticalAlignment, fillBackgroundColor, borderKey, backgroundColorHash,
                foregroundColorHash, fillPattern, wrapText);
    }

    public int getWorkbookHash() {
        return workbookHash;
    }

    public FontKey getFontKey() {
        return fontKey;
    }

    public short getDataFormat() {
        return dataFormat;
    }

    public HorizontalAlignment getAlignment() {
        return alignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public BorderKey getBorderKey() {
        return borderKey;
    }

    public XSSFColor getFillBackgroundColorColor() {
        return fillBackgroundColorColor;
    }

    public short getFillBackgroundColor() {
        return fillBackgroundColor;
    }

    public XSSFColor getFillForegroundColorColor() {
        return fillForegroundColorColor;
    }

    public short getFillForegroundColor() {
        return fillForegroundColor;
    }

    public FillPatternType getFillPattern() {
        return fillPattern;
    }

    public boolean isWrapText() {
        return wrapText;
    }

    /**
     * 比较两个颜色是否相同。
     *
     * @param color1 颜色1
     * @param color2 颜色2
     * @return 如果颜色相同，返回 true；否则返回 false
     */
    private boolean areColorsEqual(XSSFColor color1, XSSFColor color2) {
        // The same reference, including both null, is equal; exactly one null is not.
        if (color1 == color2) return true;
        if (color1 == null || color2 == null) return false;

        // Only the RGB bytes are compared. deepEquals compares array contents and treats two null
        // arrays as equal.
        byte[] rgb1 = color1.getRGB();
        byte[] rgb2 = color2.getRGB();
        return Objects.deepEquals(rgb1, rgb2);
    }

}
