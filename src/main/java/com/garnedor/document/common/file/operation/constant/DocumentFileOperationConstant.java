/*
 * String constants for content file storage: a relative path prefix, a stored file suffix, and the
 * SimpleDateFormat pattern that the file service uses to build a date folder.
 */
package com.garnedor.document.common.file.operation.constant;

public class DocumentFileOperationConstant {
    /**
     * 文档文件存储相对路径前缀
     */
    public static final String DOCUMENT_CONTENT_FILE_PATH_PREFIX = "//.document-store//contentFile//";

    /**
     * 文档文件存储后缀
     */
    public static final String DOCUMENT_CONTENT_FILE_SUFFIX = ".wcd";

    /**
     * 文档文件存储日期路径格式
     */
    public static final String DOCUMENT_CONTENT_FILE_DATE_PATH_FORMAT = "yyyy/MM/dd";
}
