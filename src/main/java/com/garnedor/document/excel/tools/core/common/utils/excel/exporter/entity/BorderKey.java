/*
 * Captures the four border line styles and four border colors of a cell style as an immutable
 * value, so border appearances can be compared and hashed by content. Both constructors replace a
 * missing color with ColorHelper.getDefaultColor(). Both equals and hashCode reduce each color to
 * its ARGB hex string, so equal keys always produce equal hashes. getBorderKeyStyle builds a key
 * in which only the chosen sides carry a given style and color, and the other sides get NONE and
 * the default color.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.entity;

import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ColorHelper;

import java.util.Objects;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * <p>
 * 边框样式键对象
 * 封装边框样式及颜色，支持哈希与相等比较
 * </p>
 */
public class BorderKey {

    private final BorderStyle borderTop;

    private final BorderStyle borderBottom;

    private final BorderStyle borderLeft;

    private final BorderStyle borderRight;

    private final XSSFColor topBorderColor;

    private final XSSFColor bottomBorderColor;

    private final XSSFColor leftBorderColor;

    private final XSSFColor rightBorderColor;

    /**
     * A null style yields no borders and the default color on every side, the same key as a style
     * whose borders are NONE and whose colors are unset or equal the default.
     */
    public BorderKey(XSSFCellStyle style) {
        XSSFColor defaultColor = ColorHelper.getDefaultColor();
        if (style == null) {
            this.borderTop = BorderStyle.NONE;
            this.borderBottom = BorderStyle.NONE;
            this.borderLeft = BorderStyle.NONE;
            this.borderRight = BorderStyle.NONE;
            this.topBorderColor = defaultColor;
            this.bottomBorderColor = defaultColor;
            this.leftBorderColor = defaultColor;
            this.rightBorderColor = defaultColor;
        } else {
            this.borderTop = style.getBorderTop();
            this.borderBottom = style.getBorderBottom();
            this.borderLeft = style.getBorderLeft();
            this.borderRight = style.getBorderRight();
            // An unset side color falls back to the default, so a style with no color and one
            // explicitly set to the default color produce equal keys.
            this.topBorderColor = style.getTopBorderXSSFColor() == null ? defaultColor :
                style.getTopBorderXSSFColor();
            this.bottomBorderColor = style.getBottomBorderXSSFColor() == null ? defaultColor :
                style.getBottomBorderXSSFColor();
            this.leftBorderColor = style.getLeftBorderXSSFColor() == null ? defaultColor :
                style.getLeftBorderXSSFColor();
            this.rightBorderColor = style.getRightBorderXSSFColor() == null ? defaultColor :
                style.getRightBorderXSSFColor();
        }
    }

    /**
     * Border styles are stored exactly as passed, including null; only the colors are defaulted.
     * Colors are matched to fields by parameter name, so the seventh argument fills the right
     * side.
     */
    public BorderKey(BorderStyle top, BorderStyle bottom, BorderStyle left, BorderStyle right,
        XSSFColor topColor, XSSFColor bottomColor, XSSFColor rightColor, XSSFColor leftColor) {
        this.borderTop = top;
        this.borderBottom = bottom;
        this.borderLeft = left;
        this.borderRight = right;
        XSSFColor defaultColor = ColorHelper.getDefaultColor();
        this.topBorderColor = topColor == null ? defaultColor : topColor;
        this.bottomBorderColor = bottomColor == null ? defaultColor : bottomColor;
        this.leftBorderColor = leftColor == null ? defaultColor : leftColor;
        this.rightBorderColor = rightColor == null ? defaultColor : rightColor;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so an instance of a subclass never equals a BorderKey.
        if (o == null || getClass() != o.getClass()) return false;
        BorderKey borderKey = (BorderKey) o;
        // Border styles are enum constants, so == is enough. Colors go through colorEquals, so two
        // distinct XSSFColor objects with the same ARGB value count as equal.
        return borderTop == borderKey.borderTop && borderBottom == borderKey.borderBottom &&
            borderLeft == borderKey.borderLeft && borderRight == borderKey.borderRight &&
            colorEquals(topBorderColor, borderKey.topBorderColor) && colorEquals(bottomBorderColor,
            borderKey.bottomBorderColor) && colorEquals(leftBorderColor, borderKey.leftBorderColor) &&
            colorEquals(rightBorderColor, borderKey.rightBorderColor);
    }

    @Override
    public int hashCode() {
        // Hashes the same ARGB hex strings that colorEquals compares, keeping hashCode consistent
        // with equals. A null color hashes as null, mirroring colorEquals treating two nulls as
        // equal.
        String topHex = topBorderColor != null ? topBorderColor.getARGBHex() : null;
        String bottomHex = bottomBorderColor != null ? bottomBorderColor.getARGBHex() : null;
        String leftHex = leftBorderColor != null ? leftBorderColor.getARGBHex() : null;
        String rightHex = rightBorderColor != null ? rightBorderColor.getARGBHex() : null;

        return Objects.hash(borderTop, borderBottom, borderLeft, borderRight, topHex, bottomHex,
            leftHex, rightHex);
    }

    @Override
    public String toString() {
        return "BorderKey{" + "borderTop=" + borderTop + ", borderBottom=" + borderBottom + ", " +
            "borderLeft=" + borderLeft + ", borderRight=" + borderRight + ", topBorderColor=" +
            topBorderColor + ", bottomBorderColor=" + bottomBorderColor + ", leftBorderColor=" +
            leftBorderColor + ", rightBorderColor=" + rightBorderColor + '}';
    }

    /**
     * Example: top and bottom true, left and right false, with THIN and a red color, gives THIN
     * red top and bottom borders. Left and right get NONE with the default color, so unselected
     * sides match a style that has no border there.
     */
    public static BorderKey getBorderKeyStyle(boolean top, boolean left, boolean right,
        boolean bottom, BorderStyle borderStyle, XSSFColor borderColor) {
        XSSFColor blackColor = ColorHelper.getDefaultColor();
        // the constructor takes the right color before the left color
        return new BorderKey(top ? borderStyle : BorderStyle.NONE, bottom ? borderStyle :
            BorderStyle.NONE, left ? borderStyle : BorderStyle.NONE, right ? borderStyle :
            BorderStyle.NONE, top ? borderColor : blackColor, bottom ? borderColor : blackColor,
            right ? borderColor : blackColor, left ? borderColor : blackColor);
    }

    /**
     * <p>
     * 方法描述：颜色相等性判断
     * 参数：[c1, c2]
     * 返回值：boolean
     * </p>
     */
    private boolean colorEquals(XSSFColor c1, XSSFColor c2) {
        // Two nulls are equal and exactly one null is unequal. Otherwise the colors are compared
        // by ARGB hex text, not by object identity.
        if (c1 == null && c2 == null) return true;
        if (c1 == null || c2 == null) return false;

        String argb1 = c1.getARGBHex();
        String argb2 = c2.getARGBHex();

        return Objects.equals(argb1, argb2);
    }

    /**
     * <p>
     * 方法描述：颜色哈希码计算
     * 参数：[color]
     * 返回值：String
     * </p>
     */
    private String colorHashCode(XSSFColor color) {
        return color == null ? null : color.getARGBHex();
    }

    public BorderStyle getBorderTop() {
        return borderTop;
    }

    public BorderStyle getBorderBottom() {
        return borderBottom;
    }

    public BorderStyle getBorderLeft() {
        return borderLeft;
    }

    public BorderStyle getBorderRight() {
        return borderRight;
    }

    public XSSFColor getTopBorderColor() {
        return topBorderColor;
    }

    public XSSFColor getBottomBorderColor() {
        return bottomBorderColor;
    }

    public XSSFColor getLeftBorderColor() {
        return leftBorderColor;
    }

    public XSSFColor getRightBorderColor() {
        return rightBorderColor;
    }
}
