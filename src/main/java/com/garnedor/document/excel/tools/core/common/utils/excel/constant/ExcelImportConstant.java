/*
 * Static reverse tables that map POI font, alignment, wrap, date format, border and
 * conditional-format values back to the codes and names of the sheet JSON. Several tables are
 * many-to-one, so an export after an import may not restore the original POI value. The font and
 * border tables come from ExcelExportConstant, whose static block has run before the forEach calls
 * read its fields, because reading them starts that class's initialisation.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.constant;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.ConditionFilterType;
import org.apache.poi.ss.usermodel.FontUnderline;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * 导入 excel 使用的常量：POI 取值与表格数据中的编号、名称的对应关系。
 */
public class ExcelImportConstant {

    /**
     * 是否粗体 → bl
     */
    public static final Map<Boolean, Integer> BORD = new HashMap<>();

    /**
     * 是否斜体 → it
     */
    public static final Map<Boolean, Integer> FONT_ITALIC = new HashMap<>();

    /**
     * 是否删除线 → cl
     */
    public static final Map<Boolean, Integer> STRIKE = new HashMap<>();

    /**
     * 下划线类型 → un
     */
    public static final Map<FontUnderline, Integer> UNDERLINE = new HashMap<>();

    /**
     * 字体名称 → ff；未列出的字体为 null
     */
    public static final Map<String, Integer> FONT_NAME = new HashMap<>();

    /**
     * 水平对齐 → ht（"0" 居中，"1" 左，"2" 右）
     */
    public static final Map<HorizontalAlignment, String> H_AL_TYPE = new HashMap<>();

    /**
     * 垂直对齐 → vt（"0" 居中，"1" 上，"2" 下）
     */
    public static final Map<VerticalAlignment, String> V_AL_TYPE = new HashMap<>();

    /**
     * 是否自动换行 → tb（"2" 换行，"1" 溢出）
     */
    public static final Map<Boolean, String> WRAP = new HashMap<>();

    /**
     * 内置日期格式编号 → 格式
     */
    public static final Map<Short, String> DATE_MAP = new HashMap<>();

    /**
     * POI 线型 → 边框线型编号
     */
    public static final Map<BorderStyle, Integer> BORDER_TYPE = new HashMap<>();

    /**
     * 条件格式的筛选类型 → 条件名称；无筛选类型（自定义公式）为 null 键
     */
    public static final Map<ConditionFilterType, String> CONDITION_FORMAT_CELL_RULE_TYPE = new HashMap<>();

    static {
        // For bold, italic and strikethrough alike, true gives 1 and false gives 0.
        BORD.put(true, 1);
        BORD.put(false, 0);
        FONT_ITALIC.put(true, 1);
        FONT_ITALIC.put(false, 0);
        STRIKE.put(true, 1);
        STRIKE.put(false, 0);

        // Only these five underline kinds have a code; any other kind gives null.
        UNDERLINE.put(FontUnderline.NONE, 0);
        UNDERLINE.put(FontUnderline.SINGLE, 1);
        UNDERLINE.put(FontUnderline.DOUBLE, 2);
        UNDERLINE.put(FontUnderline.SINGLE_ACCOUNTING, 3);
        UNDERLINE.put(FontUnderline.DOUBLE_ACCOUNTING, 4);

        // Inverts ff_IntegerToName, so Calibri gives 13; because those names are all different, no
        // entry is overwritten.
        ExcelExportConstant.ff_IntegerToName.forEach((index, name) -> FONT_NAME.put(name, index));

        // GENERAL, FILL and JUSTIFY collapse to left, and CENTER_SELECTION and DISTRIBUTED
        // collapse to centre. ReportCellStyleHelper.alignment turns "1" back into LEFT, so a
        // JUSTIFY cell comes back as LEFT after a round trip.
        H_AL_TYPE.put(HorizontalAlignment.GENERAL, "1");
        H_AL_TYPE.put(HorizontalAlignment.LEFT, "1");
        H_AL_TYPE.put(HorizontalAlignment.FILL, "1");
        H_AL_TYPE.put(HorizontalAlignment.JUSTIFY, "1");
        H_AL_TYPE.put(HorizontalAlignment.CENTER, "0");
        H_AL_TYPE.put(HorizontalAlignment.CENTER_SELECTION, "0");
        H_AL_TYPE.put(HorizontalAlignment.DISTRIBUTED, "0");
        H_AL_TYPE.put(HorizontalAlignment.RIGHT, "2");

        // JUSTIFY and DISTRIBUTED collapse to "0" and are read back as CENTER.
        V_AL_TYPE.put(VerticalAlignment.TOP, "1");
        V_AL_TYPE.put(VerticalAlignment.CENTER, "0");
        V_AL_TYPE.put(VerticalAlignment.JUSTIFY, "0");
        V_AL_TYPE.put(VerticalAlignment.DISTRIBUTED, "0");
        V_AL_TYPE.put(VerticalAlignment.BOTTOM, "2");

        // ReportCellStyleHelper.textBeak wraps only on "2", so both of these values survive a
        // round trip unchanged.
        WRAP.put(true, "2");
        WRAP.put(false, "1");

        // Keys are Short, so a lookup must pass a short; a boxed Integer 14 never equals Short 14
        // and would find nothing.
        DATE_MAP.put((short) 14, "yyyy/m/d");
        DATE_MAP.put((short) 15, "d-mmm-yy");
        DATE_MAP.put((short) 16, "d-mmm");
        DATE_MAP.put((short) 17, "mmm-yy");
        DATE_MAP.put((short) 18, "h:mm AM/PM");
        DATE_MAP.put((short) 19, "h:mm:ss AM/PM");
        DATE_MAP.put((short) 20, "h:mm");
        DATE_MAP.put((short) 21, "h:mm:ss");
        DATE_MAP.put((short) 22, "yyyy/m/d h:mm");
        DATE_MAP.put((short) 31, "yyyy年m月d日");
        DATE_MAP.put((short) 57, "yyyy年m月");
        DATE_MAP.put((short) 58, "m月d日");

        // Inverts ExcelExportConstant.bord, so THICK gives 13 and NONE gives 0.
        ExcelExportConstant.bord.forEach((index, style) -> BORDER_TYPE.put(style, index));

        // HashMap allows a null key, which stands for rules without a filter type.
        // DUPLICATE_VALUES and UNIQUE_VALUES both give duplicateValue, so which of the two was set
        // is lost.
        CONDITION_FORMAT_CELL_RULE_TYPE.put(null, "formula");
        CONDITION_FORMAT_CELL_RULE_TYPE.put(ConditionFilterType.CONTAINS_TEXT, "textContains");
        CONDITION_FORMAT_CELL_RULE_TYPE.put(ConditionFilterType.DUPLICATE_VALUES, "duplicateValue");
        CONDITION_FORMAT_CELL_RULE_TYPE.put(ConditionFilterType.UNIQUE_VALUES, "duplicateValue");
    }
}
