/*
 * File format markers for exports: zip and xlsx carry a leading dot, pdf and json are bare format
 * names, and the Word entry is a full MIME type.
 */
package com.garnedor.document.excel.tools.core.common.constants;

public class FileTypeConstants {
    /**
     * zip后缀
     */
    public static final String ZIP_FILE_FORMAT = ".zip";

    /**
     * PDF文件格式
     */
    public static final String PDF_FILE_FORMAT = "pdf";

    /**
     * 导出word类型
     */
    public static final String DOC_FILE_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    /**
     * 导出json类型
     */
    public static final String JSON_FILE_TYPE = "json";
    /**
     * excel类型
     */
    public static final String EXCEL_FILE_TYPE = ".xlsx";
}
