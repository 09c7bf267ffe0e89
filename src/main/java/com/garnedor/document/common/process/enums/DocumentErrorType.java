package com.garnedor.document.common.process.enums;

/**
 * 文档错误类型
 */
public enum  DocumentErrorType {
    /**不支持的功能类型*/
    UNSUPPORTED,
    /**数据不符合要求*/
    DATA_INVALID,
    /**DOCX、数据集或者数据流解析失败*/
    PARSE_ERROR,
    /**系统内部错误*/
    SYSTEM_ERROR

}
