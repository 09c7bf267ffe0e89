/*
 * Static lookup tables that turn the codes and names of the sheet JSON into POI border styles,
 * font names, RGB triples and comparison operators, plus defaults for the formula text style and
 * the active sheet. They are filled once in the static block. ExcelImportConstant builds its
 * reverse maps from bord and ff_IntegerToName, so a code changed here also changes import results.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.constant;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.ComparisonOperator;

/**
 * 导出 excel 使用的常量：表格数据中的编号、名称与 POI 取值的对应关系。
 */
public class ExcelExportConstant {

    /**
     * 边框线型编号 → POI 线型
     */
    public static final Map<Integer, BorderStyle> bord = new HashMap<>();

    /**
     * 字体编号 → 字体名称；13 为默认字体
     */
    public static final Map<Integer, String> ff_IntegerToName = new HashMap<>();

    /**
     * 颜色名称 → "r,g,b"
     */
    public static final Map<String, String> fc_FontColor = new HashMap<>();

    /**
     * 条件格式名称 → POI 比较运算符
     */
    public static final JSONObject cfComparisonOperation = new JSONObject();

    /**
     * 未传入时使用的公式文本样式
     */
    public static final JSONObject formulaTextStyle = new JSONObject();

    /**
     * 未传入时选中的 sheet 页
     */
    public static final String exportActiveIndex = "0";

    static {
        // Codes 0–13 each map to a different style, which lets ExcelImportConstant invert the map
        // without collisions. An unknown code gives null from get.
        bord.put(0, BorderStyle.NONE);
        bord.put(1, BorderStyle.THIN);
        bord.put(2, BorderStyle.HAIR);
        bord.put(3, BorderStyle.DOTTED);
        bord.put(4, BorderStyle.DASHED);
        bord.put(5, BorderStyle.DASH_DOT);
        bord.put(6, BorderStyle.DASH_DOT_DOT);
        bord.put(7, BorderStyle.DOUBLE);
        bord.put(8, BorderStyle.MEDIUM);
        bord.put(9, BorderStyle.MEDIUM_DASHED);
        bord.put(10, BorderStyle.MEDIUM_DASH_DOT);
        bord.put(11, BorderStyle.MEDIUM_DASH_DOT_DOT);
        bord.put(12, BorderStyle.SLANTED_DASH_DOT);
        bord.put(13, BorderStyle.THICK);

        // The names are all different too, so the inverse name-to-code map keeps one entry per
        // font.
        ff_IntegerToName.put(0, "Times New Roman");
        ff_IntegerToName.put(1, "Arial");
        ff_IntegerToName.put(2, "Tahoma");
        ff_IntegerToName.put(3, "Verdana");
        ff_IntegerToName.put(4, "微软雅黑");
        ff_IntegerToName.put(5, "宋体");
        ff_IntegerToName.put(6, "黑体");
        ff_IntegerToName.put(7, "楷体");
        ff_IntegerToName.put(8, "仿宋");
        ff_IntegerToName.put(9, "新宋体");
        ff_IntegerToName.put(10, "华文新魏");
        ff_IntegerToName.put(11, "华文行楷");
        ff_IntegerToName.put(12, "华文隶书");
        ff_IntegerToName.put(13, "Calibri");

        // Values are decimal r,g,b triples separated by commas; Red, for example, is 255,0,0.
        fc_FontColor.put("Black", "0,0,0");
        fc_FontColor.put("White", "255,255,255");
        fc_FontColor.put("Red", "255,0,0");
        fc_FontColor.put("Lime", "0,255,0");
        fc_FontColor.put("Blue", "0,0,255");
        fc_FontColor.put("Yellow", "255,255,0");
        fc_FontColor.put("Aqua", "0,255,255");
        fc_FontColor.put("Fuchsia", "255,0,255");
        fc_FontColor.put("Silver", "192,192,192");
        fc_FontColor.put("Gray", "128,128,128");
        fc_FontColor.put("Maroon", "128,0,0");
        fc_FontColor.put("Olive", "128,128,0");
        fc_FontColor.put("Green", "0,128,0");
        fc_FontColor.put("Purple", "128,0,128");
        fc_FontColor.put("Teal", "0,128,128");
        fc_FontColor.put("Navy", "0,0,128");

        // Only these four condition names have an operator, and any other name gives null.
        cfComparisonOperation.put("greaterThan", ComparisonOperator.GT);
        cfComparisonOperation.put("lessThan", ComparisonOperator.LT);
        cfComparisonOperation.put("betweenness", ComparisonOperator.BETWEEN);
        cfComparisonOperation.put("equal", ComparisonOperator.EQUAL);

        // The default formula style is a light grey font (fc) with it set to 1, which the import
        // tables treat as italic. CheckParamHelper returns this object itself when no style is
        // passed.
        formulaTextStyle.put("fc", "#cccccc");
        formulaTextStyle.put("it", 1);
    }
}
