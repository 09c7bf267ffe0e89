/*
 * Forms a cell-style key from the destination workbook's identity, a FontKey, a BorderKey, and the
 * style's number format, alignment, fill and wrap setting. The caller builds the font and border
 * keys beforehand, and they are compared through their own value-based equals. Fill colors are
 * compared and hashed by ARGB hex. They are dropped when the fill pattern is NO_FILL, so styles
 * that differ only in unused fill colors share a key.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.entity;

import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ColorHelper;

import java.util.Objects;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * <p>
 * 样式键对象
 * 封装单元格样式属性，用于生成缓存键
 * </p>
 */
public class StyleKey {

    private final int workbookHash;

    private final FontKey fontKey;

    private final short dataFormat;

    private final HorizontalAlignment alignment;

    private final VerticalAlignment verticalAlignment;

    private final BorderKey borderKey;

    private final XSSFColor fillBackgroundColorColor;

    private final XSSFColor fillForegroundColorColor;

    private final FillPatternType fillPattern;

    private final boolean wrapText;

    /**
     * <p>
     * 方法描述：构造样式键
     * 参数：[destWorkbook, style, fontKey, borderKey]
     * 返回值：无
     * </p>
     */
    public StyleKey(XSSFWorkbook destWorkbook, CellStyle style, FontKey fontKey,
        BorderKey borderKey) {
        // Uses the identity hash, the same scheme FontKey uses, so a StyleKey and its FontKey
        // refer to the workbook in the same way.
        this.workbookHash = System.identityHashCode(destWorkbook);
        this.fontKey = fontKey;
        this.borderKey = borderKey;
        // A null style is treated as centered, unfilled, unwrapped content with format 0. Its fill
        // colors are the default color, not null.
        if (style == null) {
            this.dataFormat = 0;
            this.alignment = HorizontalAlignment.CENTER;
            this.verticalAlignment = VerticalAlignment.CENTER;
            this.fillBackgroundColorColor = ColorHelper.getDefaultColor();
            this.fillForegroundColorColor = ColorHelper.getDefaultColor();
            this.fillPattern = FillPatternType.NO_FILL;
            this.wrapText = false;
        } else {
            this.dataFormat = style.getDataFormat();
            this.alignment = style.getAlignment();
            this.verticalAlignment = style.getVerticalAlignment();
            // With no fill the colors have no visible effect, so they are stored as null. Two
            // unfilled styles with different leftover colors then produce equal keys.
            if (style.getFillPattern() == FillPatternType.NO_FILL) {
                this.fillBackgroundColorColor = null;
                this.fillForegroundColorColor = null;
            } else {
                // The cast requires a style whose fill colors are XSSFColor instances; any other
                // Color implementation makes it throw ClassCastException.
                this.fillBackgroundColorColor = (XSSFColor) style.getFillBackgroundColorColor();
                this.fillForegroundColorColor = (XSSFColor) style.getFillForegroundColorColor();
            }
            this.fillPattern = style.getFillPattern();
            this.wrapText = style.getWrapText();
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StyleKey styleKey = (StyleKey) o;
        // Colors are compared by ARGB hex, and null is equal only to null.
        boolean backgroundColorEquals = areColorsEqual(this.fillBackgroundColorColor, styleKey.fillBackgroundColorColor);
        boolean foregroundColorEquals = areColorsEqual(this.fillForegroundColorColor, styleKey.fillForegroundColorColor);
        if (workbookHash != styleKey.workbookHash) return false;
        if (dataFormat != styleKey.dataFormat) return false;
        if (alignment != styleKey.alignment) return false;
        if (verticalAlignment != styleKey.verticalAlignment) return false;
        if (fillPattern != styleKey.fillPattern) return false;
        if (wrapText != styleKey.wrapText) return false;
        // Font and border parts compare by value, so separately built FontKey or BorderKey
        // instances with the same attributes still match.
        if (!Objects.equals(fontKey, styleKey.fontKey)) return false;
        if (!Objects.equals(borderKey, styleKey.borderKey)) return false;
        return backgroundColorEquals && foregroundColorEquals;
    }

    @Override
    public int hashCode() {

        // Hashes the hex text, which matches areColorsEqual. A null color hashes as 0.
        int bgColorHash = fillBackgroundColorColor != null ? Objects.hash(fillBackgroundColorColor.getARGBHex()) : 0;
        int fgColorHash = fillForegroundColorColor != null ? Objects.hash(fillForegroundColorColor.getARGBHex()) : 0;

        return Objects.hash(workbookHash, fontKey, dataFormat, alignment, verticalAlignment, borderKey, bgColorHash, fgColorHash, fillPattern, wrapText);

    }

    @Override
    public String toString() {
        return "StyleKey{" + "workbookHash=" + workbookHash + ", fontKey=" + fontKey + ", dataFormat=" + dataFormat + ", alignment=" + alignment + ", verticalAlignment=" + verticalAlignment + ", borderKey=" + borderKey + ", fillBackgroundColorColor=" + fillBackgroundColorColor + ", fillForegroundColorColor=" + fillForegroundColorColor + ", fillPattern=" + fillPattern + ", wrapText=" + wrapText + '}';
    }

    private boolean areColorsEqual(XSSFColor color1, XSSFColor color2) {
        if (color1 == color2) return true;
        if (color1 == null || color2 == null) return false;
        return Objects.equals(color1.getARGBHex(), color2.getARGBHex());
    }
}
