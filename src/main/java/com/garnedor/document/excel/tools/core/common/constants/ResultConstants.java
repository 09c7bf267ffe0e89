package com.garnedor.document.excel.tools.core.common.constants;

/**
 * 统一信息
 */
public class ResultConstants {

    /**
     * 报告主键
     */
    public static final String REPORT_ID = "报告主键";
    /**
     * 无数据
     */
    public static final String NO_DATA = "无数据";

    /**
     * 输入错误
     */
    public static final String INPUT_ERROR = "输入错误";

    /**
     * 请从列表中选择一个选项
     */
    public static final String PLEASE_SELECT_FROM_THE_LIST = "请从列表中选择一个选项";
}
