/*
 * Collects fixed values shared by the parser: defaults for language, version, multi-image line
 * type, rich-text cell image id, row height and report column width, plus the key names and values
 * used for template, data set and source-type entries. Every member is a compile-time constant, so
 * Java copies each value into the classes that read it, and those classes must be rebuilt after a
 * value changes.
 */
package com.garnedor.document.excel.tools.core.parser.constants;

public class CommonConstants {

    /**
     * 默认语言
     */
    public  static final String DEFAULT_LANGUAGE="zhCN";

    /**
     * excel默认版本 默认芯云0.7
     */
    public  static final String DEFAULT_VERSION ="0.7.0";

    /**
     * excel 默认多图行类型
     */
    public static final String DEFAULT_MULTI_IMG_LINE_TYPE ="text";
    /**
     * 工作表默认
     */
    public static final String DEFAULT_RICH_TEXT_CELL_IMAGE_ID = "d";
    /**
     * 常用的：数字1
     */
    public static final int I_1 = 1;
    /**
     * 普通工作表 默认行高
     */
    public static final double DEFAULT_ROW_HEIGHT = 25D;
    /**
     * 报表默认列宽
     */
    public static final double DEFAULT_COL_WEIGHT_REPORT = 88D;
    /**
     * 模板key：template
     */
    public static final String CUSTOM_KEY_TEMPLATE = "template";
    /**
     * 数据集key：dataSet
     */
    public static final String CUSTOM_KEY_DATA_SET = "dataSet";
    /**
     * eln模板前缀
     */
    public static final String TEMPLATE_PREFIX_ELN = "eln_";
    /**
     * excel数据源类型值：excel
     */
    public static final String CUSTOM_KEY_EXCEL_SOURCE_TYPE_VALUE = "excel";
    /**
     * word数据源类型值：word
     */
    public static final String CUSTOM_KEY_WORD_SOURCE_TYPE_VALUE = "word";

    /**
     * excel数据源类型key：sourceType
     */
    public static final String CUSTOM_KEY_EXCEL_SOURCE_TYPE_KYE = "sourceType";
    /**
     * excel数据源数据集key：sourceDataSetId
     */
    public static final String CUSTOM_KEY_EXCEL_SOURCE_DATA_SET_KEY = "sourceDataSetId";
}
