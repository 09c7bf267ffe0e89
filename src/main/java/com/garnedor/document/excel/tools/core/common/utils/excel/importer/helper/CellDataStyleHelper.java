/*
 * Copies a cell's POI style onto CellData.v: number format, fill colour, font, alignment, rotation
 * and wrapping. The data-format step runs first and may set ct.t to "d". Horizontal alignment runs
 * later and, for GENERAL cells, chooses right, centre or left from that ct.t.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper;

import com.garnedor.document.excel.tools.core.common.utils.CalUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelImportConstant;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.factory.LuckySheetFactory;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;

import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FontUnderline;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CellDataStyleHelper {

    // cellDataStyle
    public static void setCellDataStyle(XSSFWorkbook workbook,XSSFCell cell, CellData cellData) {

        // 【2】                  格式样式
        XSSFCellStyle cellStyle = cell.getCellStyle();
        // With no style, none of the style fields are set and the cell keeps whatever the factory
        // and the value step left.
        if (cellStyle == null) {
            return;
        }

        // 样式
        // 数据格式
        setDataFormat(cellStyle, cellData);
        // 背景色（填充色）fillForegroundXSSFColor、fillBackgroundXSSFColor
        setBackgroundColor(workbook,cellStyle, cellData);
        // 字体
        setFont(workbook,cellStyle, cellData);
        // ht 水平对齐的类型
        setHorizontalAlignment(cellStyle, cellData);
        // vt 垂直对齐类型
        setVerticalAlignment(cellStyle,cellData);
        // tr 旋转的角度
        setRotation(cellStyle, cellData);
        // wrapText 自动换行
        setWrapText(cellStyle, cellData);
    }
    // 自动换行
    private static void setWrapText(XSSFCellStyle cellStyle, CellData cellData) {
        // Both branches look up WRAP with the current wrap flag, so the result is always
        // WRAP.get(getWrapText()).
        if (cellStyle.getWrapText()) {
            cellData.getV().setTb(ExcelImportConstant.WRAP.get(cellStyle.getWrapText()));
        } else {
            cellData.getV().setTb(ExcelImportConstant.WRAP.get(false));
        }
    }
    //旋转角度
    private static void setRotation(XSSFCellStyle cellStyle, CellData cellData) {
        // tr is 0 only when rotation is 0, and 3 otherwise; the raw rotation is kept in rt. For
        // example, a rotation of 45 gives tr 3 and rt 45, while 0 gives tr 0 and rt 0.
        cellData.getV().setTr(cellStyle.getRotation() == 0 ?0:3);
        cellData.getV().setRt(cellStyle.getRotation());
    }

    //垂直对齐
    private static void setVerticalAlignment(XSSFCellStyle cellStyle, CellData cellData) {
        // A null vertical alignment falls back to the mapping for CENTER.
        VerticalAlignment verticalAlignment = cellStyle.getVerticalAlignment();
        if (verticalAlignment == null) {
            cellData.getV().setVt(ExcelImportConstant.V_AL_TYPE.get(VerticalAlignment.CENTER));
        } else {
            cellData.getV().setVt(ExcelImportConstant.V_AL_TYPE.get(verticalAlignment));
        }
    }

    private static void setHorizontalAlignment(XSSFCellStyle cellStyle, CellData cellData) {
        // A null alignment maps as LEFT. GENERAL depends on the value type. Every other alignment
        // is looked up directly.
        HorizontalAlignment alignment = cellStyle.getAlignment();
        if (alignment == null) {
            cellData.getV().setHt(ExcelImportConstant.H_AL_TYPE.get(HorizontalAlignment.LEFT));
        } else if (alignment == HorizontalAlignment.GENERAL) {
            setGeneralHorizontalAlignment(cellData);
        } else {
            cellData.getV().setHt(ExcelImportConstant.H_AL_TYPE.get(alignment));
        }
    }
    //通用水平对齐
    public static void setGeneralHorizontalAlignment(CellData cellData) {
        // 获取单元格值类型
        String t = LuckySheetFactory.getGeneral(cellData);
        // 1 右对齐
        if (LuckySheetFactory.isRightCellValue(t)) {
            // Worked cases: t "n" or "d" gives RIGHT, t "b" gives CENTER, and any other t,
            // including an empty one, gives LEFT.
            cellData.getV().setHt(ExcelImportConstant.H_AL_TYPE.get(HorizontalAlignment.RIGHT));
        } else if (LuckySheetFactory.isCenterCellValue(t)) {
            // 2 居中
            cellData.getV().setHt(ExcelImportConstant.H_AL_TYPE.get(HorizontalAlignment.CENTER));
        } else {
            // 3 左对齐
            cellData.getV().setHt(ExcelImportConstant.H_AL_TYPE.get(HorizontalAlignment.LEFT));
        }
    }

    private static void setFont(XSSFWorkbook workbook,XSSFCellStyle cellStyle, CellData cellData) {
        // Without a font, none of ff, bl, it, un, cl, fs or fc are set.
        XSSFFont font = cellStyle.getFont();
        if (font == null) {
            return;
        }
        // ff 字体
        cellData.getV().setFf(ExcelImportConstant.FONT_NAME.get(font.getFontName()));
        // bl 是否粗体
        cellData.getV().setBl(ExcelImportConstant.BORD.get(font.getBold()));
        // it 是否斜体
        cellData.getV().setIt(ExcelImportConstant.FONT_ITALIC.get(font.getItalic()));
        // un 下划线
        cellData.getV().setUn(ExcelImportConstant.UNDERLINE.get(FontUnderline.valueOf(font.getUnderline())));
        // cl 删除线
        cellData.getV().setCl(ExcelImportConstant.STRIKE.get(font.getStrikeout()));
        // fs 字号
        cellData.getV().setFs(font.getFontHeightInPoints());
        // fc 字体颜色
        XSSFColor xssfColor = font.getXSSFColor();
        // fc is written only when the font has an explicit colour; otherwise it keeps its previous
        // value.
        if (xssfColor != null){
            cellData.getV().setFc(CalUtil.getColor(workbook,xssfColor));
        }
    }

    //设置背景色
    private static void setBackgroundColor(XSSFWorkbook workbook,XSSFCellStyle cellStyle, CellData cellData) {
        // fillForegroundXSSFColor 前景色
        XSSFColor fillForegroundXSSFColor = cellStyle.getFillForegroundXSSFColor();
        // fillBackgroundXSSFColor 背景色
        XSSFColor fillBackgroundXSSFColor = cellStyle.getFillBackgroundXSSFColor();

        // NO_FILL takes the background colour and SOLID_FOREGROUND takes the foreground colour.
        // Any other pattern leaves bg unset, as does a null colour in either branch.
        FillPatternType fillPattern = cellStyle.getFillPattern();
        if (fillPattern.equals(FillPatternType.NO_FILL)) {
            //使用背景
            if (fillBackgroundXSSFColor == null) {
                return;
            }
            cellData.getV().setBg(CalUtil.getColor(workbook,fillBackgroundXSSFColor));

        } else if (fillPattern.equals(FillPatternType.SOLID_FOREGROUND) ) {
            // 【3】【3】xssfColor
            if (fillForegroundXSSFColor == null) {
                return;
            }
            // 【3】【3】cellData.V.bg
            cellData.getV().setBg(CalUtil.getColor(workbook,fillForegroundXSSFColor));
        }
    }

    /**
     * When a format string exists it is stored as fa and ct.t is left unchanged.
     */
    private static void setDataFormat(XSSFCellStyle cellStyle, CellData cellData) {
        ///拿到DataFormatString
        String dataFormatString = cellStyle.getDataFormatString();

        // With no format string, the numeric format index is looked up in DATE_MAP. A hit supplies
        // the format and marks the cell as type "d", which later right-aligns a GENERAL cell. A
        // miss leaves fa unset.
        if (dataFormatString == null) {
            if (ExcelImportConstant.DATE_MAP.get(cellStyle.getDataFormat()) == null) {
                return;
            } else {
                dataFormatString = ExcelImportConstant.DATE_MAP.get(cellStyle.getDataFormat());
                cellData.getV().getCt().setT("d");
            }
        }
        cellData.getV().getCt().setFa(dataFormatString);
    }
}
