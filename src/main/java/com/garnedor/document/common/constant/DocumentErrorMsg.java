package com.garnedor.document.common.constant;

/**
 * 公共常量类
 */
public class DocumentErrorMsg {
    /**
     * 文档 Id 为空
     */
    public static final String DOC_ID_NULL_MSG = "文档id不能为空！";

    /**
     * 不支持的报告类型
     */
    public static final String DOC_TYPE_NULL_MSG = "不支持的报告类型！";

    /**
     * 保存失败
     */
    public static final String DOC_SAVE_FAIL = "保存失败，未传递保存参数！";
}
