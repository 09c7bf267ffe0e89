/*
 * Captures the four border line styles and four border colors of an XSSF cell style as an
 * immutable value, so that identical border setups compare equal and can serve as map keys. Styles
 * are compared by enum identity and colors by their ARGB hex text. hashCode hashes the same hex
 * strings, so equal keys also hash alike. A key comes from an existing XSSFCellStyle, from
 * explicit per-side values, or from the static factory, which turns per-side flags into a key and
 * gives absent sides NONE and the default color from ColorHelper.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.entity;

import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ColorHelper;

import java.util.Objects;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * <p>
 * 边框样式复制维护
 * 该类是处理 Excel 单元格边框样式的实体类，用于封装单元格四个方向（上、下、左、右）的边框样式和颜色信息。
 * 该类主要在处理 Excel 样式复制或比较时使用，通过该类对边框样式进行封装，以便于在程序中处理 Excel 文件中的样式。
 * 提供了比较和哈希码方法，用于支持边框样式之间的比较和缓存
 * </p>
 */
public class BorderKey {
    // 上边框样式
    private final BorderStyle borderTop;
    // 下边框样式
    private final BorderStyle borderBottom;
    // 左边框样式
    private final BorderStyle borderLeft;
    // 右边框样式
    private final BorderStyle borderRight;
    // 上边框颜色
    private final XSSFColor topBorderColor;
    // 下边框颜色
    private final XSSFColor bottomBorderColor;
    // 左边框颜色
    private final XSSFColor leftBorderColor;
    // 右边框颜色
    private final XSSFColor rightBorderColor;

    /**
     * <p>通过给定的样式构建对象</p>
     *
     * @param style 传入的样式对象
     */
    public BorderKey(XSSFCellStyle style) {
        // Each side's style and color are read straight from the cell style. A color can come back
        // null, and colorEquals and colorHashCode both accept null as a normal value.
        this.borderTop = style.getBorderTop();
        this.borderBottom = style.getBorderBottom();
        this.borderLeft = style.getBorderLeft();
        this.borderRight = style.getBorderRight();
        this.topBorderColor = style.getTopBorderXSSFColor();
        this.bottomBorderColor = style.getBottomBorderXSSFColor();
        this.leftBorderColor = style.getLeftBorderXSSFColor();
        this.rightBorderColor = style.getRightBorderXSSFColor();
    }

    /**
     * <p>通过给定的边框样式和颜色构建对象</p>
     *
     * @param borderTop 上边框样式
     * @param borderBottom 下边框样式
     * @param borderLeft 左边框样式
     * @param borderRight 右边框样式
     * @param topBorderColor 上边框颜色
     * @param bottomBorderColor 下边框颜色
     * @param rightBorderColor 右边框颜色
     * @param leftBorderColor 左边框颜色
     */
    public BorderKey(BorderStyle borderTop, BorderStyle borderBottom, BorderStyle borderLeft, BorderStyle borderRight, XSSFColor topBorderColor, XSSFColor bottomBorderColor, XSSFColor rightBorderColor, XSSFColor leftBorderColor) {
        // Values are stored exactly as given, with no null checks, so a null style or color
        // becomes part of the key. Note that the right color parameter comes before the left one.
        this.borderTop = borderTop;
        this.borderBottom = borderBottom;
        this.borderLeft = borderLeft;
        this.borderRight = borderRight;
        this.topBorderColor = topBorderColor;
        this.bottomBorderColor = bottomBorderColor;
        this.rightBorderColor = rightBorderColor;
        this.leftBorderColor = leftBorderColor;
    }

    /**
     * <p>比较两个边框样式是否相同</p>
     *
     * @param o 比较的对象
     * @return 如果样式相同返回 true，否则返回 false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (null == o || getClass() != o.getClass()) {
            return false;
        }
        BorderKey borderKey = (BorderKey) o;
        // Border styles are enum constants, so == is enough for them. Colors go through
        // colorEquals, so two distinct XSSFColor objects that give the same ARGB hex string count
        // as equal.
        return borderTop == borderKey.borderTop &&
                borderBottom == borderKey.borderBottom &&
                borderLeft == borderKey.borderLeft &&
                borderRight == borderKey.borderRight &&
                colorEquals(topBorderColor, borderKey.topBorderColor) &&
                colorEquals(bottomBorderColor, borderKey.bottomBorderColor) &&
                colorEquals(leftBorderColor, borderKey.leftBorderColor) &&
                colorEquals(rightBorderColor, borderKey.rightBorderColor);
    }

    /**
     * <p>计算边框样式及颜色的哈希码</p>
     *
     * @return 哈希码
     */
    @Override
    public int hashCode() {
        // The ARGB hex strings are hashed instead of the color objects, so keys that are equal
        // under equals also get the same hash. Null colors hash as null, which Objects.hash
        // accepts.
        return Objects.hash(
                borderTop, borderBottom, borderLeft, borderRight,
                colorHashCode(topBorderColor),
                colorHashCode(bottomBorderColor),
                colorHashCode(leftBorderColor),
                colorHashCode(rightBorderColor)
        );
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

    /**
     * <p>根据给定的边框样式和颜色创建 BorderKey 对象</p>
     *
     * @param hasTop 上边框是否存在
     * @param hasLeft 左边框是否存在
     * @param hasRight 右边框是否存在
     * @param hasBottom 下边框是否存在
     * @param borderStyle 边框样式
     * @param color 边框颜色
     * @return 返回 BorderKey 对象
     */
    public static BorderKey getBorderKeyStyle (boolean hasTop, boolean hasLeft,
                                               boolean hasRight, boolean hasBottom, BorderStyle borderStyle, XSSFColor color) {
        // Each flag picks both the style and the color for its side, in the constructor's top,
        // bottom, right, left color order. Example: hasTop true with THIN and color c gives top
        // THIN with c, and the other three sides get NONE with the default color.
        XSSFColor blackColor = ColorHelper.getDefaultColor();
        // 构造函数的颜色参数顺序为：上、下、右、左
        return new BorderKey(hasTop ? borderStyle : BorderStyle.NONE,
                hasBottom ? borderStyle : BorderStyle.NONE,
                hasLeft ? borderStyle : BorderStyle.NONE,
                hasRight ? borderStyle : BorderStyle.NONE,
                hasTop ? color : blackColor,
                hasBottom ? color : blackColor,
                hasRight ? color : blackColor,
                hasLeft ? color : blackColor);
    }

    /**
     * <p>比较两个颜色是否相同</p>
     *
     * @param c1 颜色 1
     * @param c2 颜色 2
     * @return 颜色是否相同
     */
    private boolean colorEquals(XSSFColor c1, XSSFColor c2) {
        // Null is a legal color here: two nulls match, but a null against a non-null color does
        // not.
        if (c1 == null && c2 == null) {
            return true;
        }
        if (c1 == null || c2 == null) {
            return false; // 一个为null，另一个不为null，颜色不同
        }
        // Only the ARGB hex text is compared, so color objects that differ in other ways but give
        // the same hex are treated as one color. If both hex values are null, they also match.
        String argb1 = c1.getARGBHex();
        String argb2 = c2.getARGBHex();
        // 如果ARGB相同，颜色一致
        return Objects.equals(argb1, argb2);
    }

    /**
     * <p>计算颜色对象的哈希码</p>
     *
     * @param color 颜色对象
     * @return 哈希码
     */
    private String colorHashCode(XSSFColor color) {
        // Returns the same hex string that colorEquals compares, which keeps hashCode consistent
        // with equals. A null color yields null.
        if (null == color) {
            return null;
        }
        return color.getARGBHex();
    }
}
