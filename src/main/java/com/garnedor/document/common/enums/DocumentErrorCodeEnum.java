/*
 * Pairs each document error with a numeric code and a message that the user sees. The 900x codes
 * cover failures while importing a file, and 7001 means the document data is missing. Both fields
 * are set only by the constructor.
 */
package com.garnedor.document.common.enums;

/**
 * 错误代码枚举
 */
public enum DocumentErrorCodeEnum {

    FILE_NOT_HUSSAR(9001, "文件格式不正确，必须为 .document 文件！"),
    FILE_NOT_UNZIP(9002, "文件解压失败！"),
    FILE_NOT_CREATE(9003, "存储导入文件发生异常！"),
    FILE_NOT_IMPORT(9004, "处理导入文件发生异常！"),
    FILE_IO(9005, "文件IO操作异常！"),

    REPORT_NOT_EXIT(7001, "文档数据不存在！"),

    /**
     * This semicolon ends the constant list, so any new constant goes above it.
     */
    ;
    /**
     * 错误代码
     */
    private int code;

    /**
     * 错误消息
     */
    private String message;

    DocumentErrorCodeEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
