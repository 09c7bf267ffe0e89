/*
 * Parameter keys and labels that come from the front end: an id list, a report id, and the add and
 * OFFLINE markers.
 */
package com.garnedor.document.excel.tools.core.common.constants;

/**
 * 前端传入参数常量
 */
public class FrontendParamsConstants {
    /**
     * id列表
     */
    public static final String IDS = "ids";

    /**
     * 报告id
     */
    public static final String REPORT_ID = "reportId";

    /**
     * 新增label
     */
    public static final String OFFLINE_ADD = "add";

    public static final String OFFLINE = "OFFLINE";


}
