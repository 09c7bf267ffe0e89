/*
 * Shared literals: defaults for a blank document (name, A4, portrait), common map keys such as
 * templateId, id and businessId, small numeric codes as String, Integer and Long, and defaults for
 * language, version and dataset match.
 */
package com.garnedor.document.excel.tools.core.common.constants;

public class CommonConstants {
    /**
     * 空文档名称
     */
    public static final String REPORT_EMPTY_NAME = "无标题文档";

    /**
     * 空文档纸张大小
     */
    public static final String REPORT_EMPTY_PAGE_SIZE = "A4";

    /**
     * 空文档纸张方向
     */
    public static final String REPORT_EMPTY_PAGE_ORIENTATION = "portrait";

    /**
     * 否
     */
    public static final String NO = "0";

    /**
     * 模板ID
     */
    public static final String TEMPLATE_ID = "templateId";

    public static final String ID = "id";

    /**
     * 业务ID
     */
    public static final String BUSINESS_ID = "businessId";

    /**
     * S_0 holds the same string as NO, so either one matches a "0" code when compared with equals.
     */
    public static final String S_0 = "0";

    public static final String S_1 = "1";

    public static final String S_2 = "2";

    public static final String S_3 = "3";

    public static final String S_4 = "4";

    /**
     * These are boxed Integer values, so compare them with equals rather than ==.
     */
    public static final Integer I_0 = 0;

    public static final Integer I_1 = 1;


    public static final String COMMON_BASE_INFO = "baseInfo";

    public static final String COMMON_CONFIG_INFO = "configInfo";

    public static final Long L_1 = 1L;

    public static final String METHOD_GET = "get";

    public static final String DEFAULT_LANGUAGE = "zhCN";

    public static final String DEFAULT_VERSION = "0.7.0";

    /**
     * TemplateParameterAnalysisUtil sets this as the match of every condition it builds from a
     * template filter.
     */
    public static final String DEFAULT_DATASET_MATCH = "AND";

    public static final String PREFIX_ELN = "eln_";
}
