package com.garnedor.document.excel.tools.core.common.constants;

/**
 * 编号前缀常量
 */
public class EncodingPrefixConstants {
    /**
     * 报告模块前缀
     */
    public static final String REPORT_PREFIX = "REPORT";
}
