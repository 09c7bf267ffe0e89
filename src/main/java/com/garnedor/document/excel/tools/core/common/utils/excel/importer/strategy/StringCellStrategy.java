/*
 * Converts a POI string cell into the cell model's value and its ct holder. setCellValue picks one
 * of three forms: formatted rich text becomes a list of styled inline runs, unformatted text with
 * a line feed becomes one run per line, and any other text is stored directly as the value. Both
 * run-producing paths pass each piece of text to setLineTextFont, which copies font properties
 * through ExcelImportConstant lookups and appends to the shared list in text order.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.strategy;

import com.garnedor.document.excel.tools.core.common.utils.CalUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelImportConstant;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.factory.LuckySheetFactory;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellInlineText;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FontUnderline;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Component;

/**
 * 字符串类型单元格策略
 *
 */
@Component()
public class StringCellStrategy extends AbstractCellDataValueStrategy {

    @Override
    public boolean supports(CellType type) {
        return type == CellType.STRING;
    }

    @Override
    public void setCellValue(XSSFWorkbook workbook, XSSFCell cell, CellData cellData) {
        // 获取单元格富文本值
        XSSFRichTextString richTextString = cell.getRichStringCellValue();
        // The format is set before branching so all three outcomes carry it; cellData.getV() and
        // its ct must already be non-null or this throws NullPointerException.
        cellData.getV().getCt().setFa("General");

        // Formatting runs take priority: a formatted cell that also contains line feeds keeps its
        // runs and never reaches setTextString.
        if (richTextString.hasFormatting()) {
            // 存在文本格式
            List<CellInlineText> list = new ArrayList<>();
            setRichTextString(workbook, richTextString, cell.getCellStyle(), list);
            cellData.getV().getCt().setS(list);
            cellData.getV().getCt().setT("inlineStr");
        } else {
            // 不存在文本格式
            String value = cell.getStringCellValue();
            if (value.contains("\n")) {
                // 换行
                List<CellInlineText> list = new ArrayList<>();
                setTextString(workbook, value, cell.getCellStyle(), list);
                cellData.getV().getCt().setS(list);
                cellData.getV().getCt().setT("inlineStr");
            } else {
                // Only this branch fills v; the two inline branches leave v untouched and carry
                // the text in the s list instead.
                cellData.getV().setV(value);
                cellData.getV().getCt().setT("s");
            }

        }
    }

    /**
     *
     * 配置文本格式
     *
     * @param richTextString：文本
     * @param cellStyle：样式
     * @param list:返回值
     */
    private static void setRichTextString(XSSFWorkbook workbook, XSSFRichTextString richTextString, XSSFCellStyle cellStyle, List<CellInlineText> list) {
        //单元格值
        String stringCellValue = richTextString.getString();
        //循环获取每一个片段样式
        for (int i = 0; i < richTextString.numFormattingRuns(); i++) {
            //片段文本长度
            int onceLength = richTextString.getLengthOfFormattingRun(i);
            //i 出现的下标
            int onceIndex = richTextString.getIndexOfFormattingRun(i);
            //截取该片段文本
            String textStr = stringCellValue.substring(onceIndex, onceIndex + onceLength);
            //根据下标i获取该段的字体
            XSSFFont firstFont = richTextString.getFontOfFormattingRun(i);
            // A run with no font of its own falls back to the cell style's font; if both are
            // missing, the run is emitted with text only.
            if (firstFont == null && cellStyle != null) {
                firstFont = cellStyle.getFont();
            }
            setLineTextFont(workbook, list, textStr, firstFont);
        }
    }

    /**
     *
     * 配置文本换行
     * @param richTextString：文本
     * @param cellStyle：样式
     * @param list：返回值
     */
    private static void setTextString(XSSFWorkbook workbook, String richTextString, XSSFCellStyle cellStyle, List<CellInlineText> list) {
        // String.split drops trailing empty pieces, so "a\nb" gives two pieces but "a\n" gives
        // only "a".
        String[] split = richTextString.split("\n");
        for (int i = 0; i < split.length; i++) {
            // A line feed is put back on every piece except the last, so "a\nb" becomes runs "a\n"
            // and "b", which join back into the original text.
            if(i<split.length-1){
                split[i]=split[i]+"\n";
            }
            // There is no null check on cellStyle in this path, so it must be non-null; every line
            // gets the same font.
            XSSFFont firstFont = cellStyle.getFont();
            setLineTextFont(workbook, list, split[i], firstFont);
        }
    }

    /**
     *
     * 配置文本所有样式
     *
     * @param workbook：工作簿
     * @param list：返回值
     * @param substring：文本
     * @param firstFont：字体
     */
    private static void setLineTextFont(XSSFWorkbook workbook, List<CellInlineText> list, String substring, XSSFFont firstFont) {
        CellInlineText cellInlineText = LuckySheetFactory.createInlineText();
        // With a null font only the text is set, and every style field stays as createInlineText
        // left it.
        if (firstFont != null) {
            cellInlineText.setFf(ExcelImportConstant.FONT_NAME.get(firstFont.getFontName()));
            cellInlineText.setBl(ExcelImportConstant.BORD.get(firstFont.getBold()));
            cellInlineText.setIt(ExcelImportConstant.FONT_ITALIC.get(firstFont.getItalic()));
            // POI reports underline as a byte; FontUnderline.valueOf turns it into the enum used
            // as the lookup key.
            cellInlineText.setUn(ExcelImportConstant.UNDERLINE.get(FontUnderline.valueOf(firstFont.getUnderline())));
            cellInlineText.setCl(ExcelImportConstant.STRIKE.get(firstFont.getStrikeout()));
            cellInlineText.setFs(firstFont.getFontHeightInPoints());
            XSSFColor xssfColor = firstFont.getXSSFColor();
            // Colour is set only when the font has an explicit XSSFColor; CalUtil converts it
            // using the workbook, which is why the workbook is passed through every helper.
            if (xssfColor != null) {
                cellInlineText.setFc(CalUtil.getColor(workbook,xssfColor));
            }
        }
        cellInlineText.setV(substring);
        list.add(cellInlineText);
    }
}
