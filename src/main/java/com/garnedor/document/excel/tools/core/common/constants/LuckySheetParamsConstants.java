/*
 * Property names and selectors for reading sheet cells and their embedded HTML: image attributes
 * and the base64 data URI prefix, the cell keys v, m, mc and cgid, custom range fields with start
 * row sr and end row er, config and border keys, and the radio and checkbox list validation types.
 */
package com.garnedor.document.excel.tools.core.common.constants;

/**
 * CONFIG_BORDER_INFO here and BORDER in LuckySheetConstants hold the same string, borderInfo. The
 * two img selectors are CSS attribute selectors that match img elements carrying src or
 * data-mce-src.
 */
public class LuckySheetParamsConstants {
    /**
     * src
     */
    public static final String SRC = "src";
    /**
     * data-mce-src
     */
    public static final String DATA_MCE_SRC = "data-mce-src";

    /**
     * base64图片前缀
     */
    public static final String DATA_IMAGE = "data:image";

    /**
     * base64
     */
    public static final String BASE64 = "base64";

    /**
     * images
     */
    public static final String IMAGES = "images";

    /**
     * htmlData
     */
    public static final String HTML_DATA = "htmlData";

    /**
     * 单元格cgid
     */
    public static final String Cell_CGID = "cgid";

    /**
     * 获取单元格数据的值
     */
    public static final String Cell_V = "v";

    /**
     * 获取单元格数据的显示值
     */
    public static final String Cell_M = "m";

    /**
     * 带src属性的img选择器
     */
    public static final String Cell_V_HTML_IMG_SRC = "img[src]";

    /**
     * 带data-mce-src属性的img选择器
     */
    public static final String Cell_V_HTML_IMG_DATA_MCE_SRC = "img[data-mce-src]";

    /**
     * 自定义区域
     */
    public static final String CUSTOM_RANGE = "customRange";


    /**
     * 自定义区域列表
     */
    public static final String CUSTOM_RANGE_LIST = "list";

    /**
     * 名称
     */
    public static final String CUSTOM_RANGE_LIST_NAME = "name";

    /**
     * 开始行号
     */
    public static final String CUSTOM_RANGE_LIST_SR = "sr";

    /**
     * 结束行号
     */
    public static final String CUSTOM_RANGE_LIST_ER = "er";

    /**
     * index
     */
    public static final String INDEX = "index";

    /**
     * data
     */
    public static final String DATA = "data";

    /**
     * 合并单元格
     */
    public static final String Cell_MC = "mc";

    /**
     * config
     */
    public static final String CONFIG = "config";

    /**
     * borderInfo
     */
    public static final String CONFIG_BORDER_INFO = "borderInfo";

    /**
     * load
     */
    public static final String LOAD = "load";
    /**
     * 单选值
     */
    public static final String DATA_VALIDATION_TYPE_RADIO_LIST = "radiolist";

    /**
     * 多选值
     */
    public static final String DATA_VALIDATION_TYPE_CHECKBOX_LIST = "checkboxlist";

    /**
     * The data validation key is value1, a different string from the radiolist and checkboxlist
     * type names above.
     */
    public static final String DATA_VALIDATION_VALUE = "value1";

}
