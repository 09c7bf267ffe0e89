/*
 * Server-side string constants: path segments for report images and uploads, a yyyy-MM-dd date
 * pattern, parameter keys for inspection items, cell rules and the data source id used to sync
 * data, and the attachment name used when exporting Excel.
 */
package com.garnedor.document.excel.tools.core.common.constants;

public class BackendParamsConstants {
    /**
     * 图片文件路径
     */
    public static final String REPORT_IMG = "reportImg";

    /**
     * 上传路径
     */
    public static final String UPLOADS = "uploads";

    /**
     * 日期格式
     */
    public static final String yyyy_MM_DD = "yyyy-MM-dd";

    /**
     * 巡检项列表参数
     */
    public static final String INSPECTION_ITEMS_LIST_PARAM = "inspectionItemsList";

    /**
     * 权限参数
     */
    public static final String REPORT_CELL_LIST_RULES = "reportCellRules";

    /**
     * 用于同步数据dataSourceId
     */
    public static final String REPORT_TEMPLATE_DATA_SOURCE_SYNC_DATA_ID = "syncDataTemplateDataSourceId";

    /**
     * 导出excel附件文件名
     */
    public static final String EXPORT_EXCEL_ZIP_FILE_PATH_NAME = "附件";
}
