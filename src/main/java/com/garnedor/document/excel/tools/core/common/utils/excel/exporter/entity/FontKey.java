/*
 * Reduces a font to an immutable value made of its visible attributes plus the identity of the
 * destination workbook, so equal fonts in the same workbook compare and hash alike. The color is
 * held as its ARGB hex string rather than as an object. A null font or an unset color falls back
 * to fixed defaults, so a null font matches any font that carries those same default values.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.entity;

import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelExportConstant;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ColorHelper;

import java.util.Objects;

import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * <p>
 * 字体样式键对象
 * 封装字体样式属性，支持哈希与相等比较
 * </p>
 */
public class FontKey {

    private final int workbookHash;

    private final boolean bold;

    private final short fontHeight;

    private final String fontName;

    private final boolean italic;

    private final boolean strikeout;

    private final short typeOffset;

    private final byte underline;

    private final String colorHex;

    private final short fontHeightInPoints;

    /**
     * <p>
     * 方法描述：构造字体键
     * 参数：[destWorkbook, font]
     * 返回值：无
     * </p>
     */
    public FontKey(XSSFWorkbook destWorkbook, XSSFFont font) {
        // Uses the identity hash of the workbook object, so keys built for different workbook
        // instances compare unequal unless those hashes happen to coincide.
        this.workbookHash = System.identityHashCode(destWorkbook);
        if (font == null) {
            this.bold = false;
            // The value 200 is in twentieths of a point, which agrees with the 10 points stored
            // for fontHeightInPoints below.
            this.fontHeight = 200;
            this.fontName = ExcelExportConstant.ff_IntegerToName.get(13);
            this.italic = false;
            this.strikeout = false;
            this.typeOffset = Font.SS_NONE;
            this.underline = Font.U_NONE;
            this.colorHex = ColorHelper.getDefaultColor().getARGBHex();
            this.fontHeightInPoints = 10;
        } else {
            this.bold = font.getBold();
            this.fontHeight = font.getFontHeight();
            this.fontName = font.getFontName();
            this.italic = font.getItalic();
            this.strikeout = font.getStrikeout();
            this.typeOffset = font.getTypeOffset();
            this.underline = font.getUnderline();
            // Storing the hex string makes equal colors compare equal across distinct XSSFColor
            // instances. An unset color is recorded as the default color's hex.
            this.colorHex = font.getXSSFColor() == null ? ColorHelper.getDefaultColor()
                .getARGBHex() : font.getXSSFColor().getARGBHex();
            this.fontHeightInPoints = font.getFontHeightInPoints();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FontKey fontKey = (FontKey) o;
        // All ten fields take part here, the same ones fed to hashCode, so equal keys always hash
        // equally.
        return workbookHash == fontKey.workbookHash && bold == fontKey.bold && fontHeight ==
            fontKey.fontHeight && italic == fontKey.italic && strikeout == fontKey.strikeout &&
            typeOffset == fontKey.typeOffset && underline == fontKey.underline &&
            fontHeightInPoints == fontKey.fontHeightInPoints && Objects.equals(fontName,
            fontKey.fontName) && Objects.equals(colorHex, fontKey.colorHex);
    }

    @Override
    public int hashCode() {

        return Objects.hash(workbookHash, bold, fontHeight, fontName, italic, strikeout,
            typeOffset, underline, fontHeightInPoints, colorHex);

    }

    @Override
    public String toString() {
        return "FontKey{" + "workbookHash=" + workbookHash + ", bold=" + bold + ", fontHeight=" + fontHeight + ", fontName='" + fontName + '\'' + ", italic=" + italic + ", strikeout=" + strikeout + ", typeOffset=" + typeOffset + ", underline=" + underline + ", colorHex='" + colorHex + '\'' + ", fontHeightInPoints=" + fontHeightInPoints + '}';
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
