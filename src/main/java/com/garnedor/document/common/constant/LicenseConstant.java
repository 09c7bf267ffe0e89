/*
 * Holds the module code and the message shown when license validation fails.
 */
package com.garnedor.document.common.constant;

/**
 * 许可证常量类
 */
public class LicenseConstant {

    public static final String DOCUMENT_CODE = "a775d647e0f64fdd8ad6db742f091ae4";

    public static final String DOCUMENT_ERROR_MSG = "授权验证失败，请申请智能报告模块授权！";
}
