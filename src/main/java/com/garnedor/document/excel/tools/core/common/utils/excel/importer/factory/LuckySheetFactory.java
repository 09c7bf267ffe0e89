/*
 * Builds model objects for the importer with their nested parts already created, and provides
 * small predicates used when aligning and bordering cells. createCellData sets up a value holder
 * and a ct object, so later helpers can call getV().getCt() without null checks. createBorderStyle
 * turns a POI border colour and line style into a BorderInfoStyle, or returns null when nothing
 * would be drawn. getGeneral and the two alignment predicates work together: getGeneral never
 * returns null, so its result can be passed straight to the predicates.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.factory;

import com.garnedor.document.excel.tools.core.common.utils.CalUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelImportConstant;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.border.BorderInfo;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.border.BorderInfoStyle;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.border.BorderInfoValue;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellComment;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataCt;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataValue;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellInlineText;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.SheetConditionFormat;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class LuckySheetFactory {

    // luckySheet
    public static LuckySheet createLuckySheet(String sheetName) {
        // The name comes straight from the POI sheet name. Colour starts as an empty string rather
        // than null.
        LuckySheet luckySheet = new LuckySheet();
        luckySheet.setName(sheetName);
        luckySheet.setColor("");
        return luckySheet;
    }

    // cellData
    public static CellData createCellData() {
        // Both v and its ct are created here. CellDataStyleHelper.setDataFormat calls
        // getV().getCt().setT and setFa without checks, so a CellData built any other way must
        // also have them.
        CellData cellData = new CellData();
        CellDataValue v =  new CellDataValue();
        v.setCt(new CellDataCt());
        cellData.setV(v);
        return cellData;
    }

    // 行内文本
    public static CellInlineText createInlineText() {
        return new CellInlineText();
    }

    // 评论
    public static CellComment createComment() {
        return new CellComment();
    }

    // 条件格式
    public static SheetConditionFormat createConditionFormat() {
        // Both range lists start empty, so callers can add to them directly.
        SheetConditionFormat conditionFormat = new SheetConditionFormat();
        conditionFormat.setCellrange(new ArrayList<>());
        conditionFormat.setConditionRange(new ArrayList<>());
        return conditionFormat;
    }

    // 边框
    public static BorderInfo createBorder() {
        BorderInfo border = new BorderInfo();
        // Borders are recorded per cell. The value starts empty, with every side unset, so
        // hasBorderStyle reports false until a side is assigned.
        border.setRangeType("cell");
        border.setValue(new BorderInfoValue());
        return border;
    }

    // 边框点
    public static BorderInfoStyle createBorderStyle(XSSFWorkbook workbook,XSSFColor borderColor, BorderStyle borderStyle) {
        // xssfColor 为空时不生成 style
        if (borderColor == null) {
            // A missing colour yields no style at all, even when a visible line style is given.
            return null;
        }
        BorderInfoStyle style = new BorderInfoStyle();

        // 线条样式是否能设置颜色
        if (borderColor.isAuto()) {
            // An automatic colour always becomes black, even when the line style is NONE or null.
            style.setColor("rgb(0,0,0)");
        } else if (borderStyle != null && !borderStyle.equals(BorderStyle.NONE)) {
            // A non-automatic colour is resolved only for a visible line; with NONE or null the
            // colour stays unset.
            style.setColor(CalUtil.getColor(workbook,borderColor));
        }

        // A null line style is looked up as NONE. Any style missing from BORDER_TYPE gives a null
        // style.
        if (borderStyle == null) {
            style.setStyle(ExcelImportConstant.BORDER_TYPE.get(BorderStyle.NONE));
        } else {
            style.setStyle(ExcelImportConstant.BORDER_TYPE.get(borderStyle));
        }

        // style、color 都为空时
        if (StringUtils.isBlank(style.getColor()) && (style.getStyle() == null || style.getStyle() == 0)) {
            return null;
        }
        return style;
    }

    //是否有边框
    public static boolean hasBorderStyle(BorderInfo border) {
        // True as soon as any one of the four sides holds a style. getValue() must be non-null,
        // which createBorder guarantees.
        return border.getValue().getT() != null ||
                border.getValue().getR() != null ||
                border.getValue().getB() != null ||
                border.getValue().getL() != null;
    }

    //是否需要右对齐
    public static boolean isRightCellValue(String t) {
        // t must not be null; getGeneral returns an empty string instead of null. "d" is also the
        // type setDataFormat assigns when it finds a date format.
        return t.equals("n") || t.equals("d");
    }

    //是否需要居中对齐
    public static boolean isCenterCellValue(String t) {
        // Only the exact type "b" is centred.
        return t.equals("b");
    }

    //返回 ct 的类型 t
    public static String getGeneral(CellData cellData) {
        // Each missing level (v, ct or t) gives an empty string. That string fails both alignment
        // predicates, so a cell with no known type ends up left-aligned.
        CellDataValue v = cellData.getV();
        if (v == null) {
            return "";
        }
        CellDataCt ct = v.getCt();
        if (ct == null) {
            return "";
        }

        String t = v.getCt().getT();
        if (t == null) {
            return "";
        }
        return t;
    }
}
