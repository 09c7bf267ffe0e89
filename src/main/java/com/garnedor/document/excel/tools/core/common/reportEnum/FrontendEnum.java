/*
 * Fixed set of messages for missing or empty request parameters. Each constant pairs the parameter
 * name it concerns (or the literal string "null" when none applies) with a Chinese description and
 * an int code. The three getters only return those stored values.
 */
package com.garnedor.document.excel.tools.core.common.reportEnum;

/**
 * @description: 枚举参数
 */
public enum FrontendEnum {
    /**
     * 返回内容为空
     */
    RETURN_NULL("null", "前端传参为空",404),
    /**
     * 返回内容为空
     */
    RETURN_ID_NULL("null", "调用该接口的参数为空-请排查是否主键传参为空",404),
    /**
     * 返回内容为空
     */
    RETURN_NULL_TEMPLATE_ID("templateId", "前端传参-报告模板主键传参为空",0),
    /**
     * 返回内容为空
     */
    RETURN_NULL_TEMPLATE_COMPONENT_ID("templateComponentId", "前端传参-报告模板组件主键传参为空",0),

    /**
     * 返回内容为空
     */
    RETURN_NULL_REPORT_ID("reportId", "前端传参-报告主键传参为空",0),
    /**
     * 返回内容为空
     */
    RETURN_NULL_REPORT_ID_OR_TEMPLATE_ID("reportId or templateId", "前端传参-报告主键或报告模板主键传参不能都为空",0),
    /**
     * 返回内容为空
     */
    RETURN_NULL_REPORTS_ID("reportIdList", "前端传参-报告主键集合传参为空",0),
    /**
     * 返回内容为空
     */
    RETURN_NULL_SR_OR_ER("er or sr", "前端传参-开始行索引或结束行索引传参为空",0),

    /**
     * 返回内容为空
     */
    RETURN_NULL_REPORTS_PATH("reportPathMap", "前端传参-报告路径集合为空",0),

    /**
     * 返回内容为空
     */
    RETURN_NULL_FILE("imgZipBlob", "前端传参-文件传参为空",404),

    /**
     * 返回内容为空
     */
    RETURN_NULL_FILE_PDF_PATH("pdfPath", "前端传参-文件pdf路径传参为空",404),

    /**
     * 返回内容为空
     */
    RETURN_NULL_TEMPLATE_DATA_SOURCE_ID("id", "前端传参-报告模板数据源主键传参为空",0),
    /**
     * 返回内容为空
     */
    RETURN_NULL_SNAPSHOT("snapshot", "未查询到报告信息",0),
    /**
     * 返回报告ID为空
     */
    RETURN_NULL_SNAPSHOT_ID("snapshotId", "报告ID不能为空",0);
    private final String value;
    private final String description;
    /**
     * Holds either 404 or 0 across the constants. Four of them carry 404: RETURN_NULL,
     * RETURN_ID_NULL, RETURN_NULL_FILE and RETURN_NULL_FILE_PDF_PATH.
     */
    private final int code;

    /**
     * Arguments come in the order value, description, code, the same order used by each constant
     * above.
     */
    FrontendEnum(String value, String description,int code) {
        this.value = value;
        this.description = description;
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }
}
