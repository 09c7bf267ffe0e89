/*
 * Fixed set of outcome messages for processing, list query, save, import and report generation
 * steps, built the same way as FrontendEnum. Each constant holds a value naming the related field
 * (such as reportId or fileId) or the string "null", a Chinese description and a code, and the
 * getters just return them.
 */
package com.garnedor.document.excel.tools.core.common.reportEnum;

public enum ResultEnum {
    /**
     * 处理失败
     */
    RETURN_DEAL_ERROR("null", "处理失败",1),
    /**
     * 列表查询失败
     */
    RETURN_QUERY_LIST_ERROR("null", "列表查询失败",0),

    /**
     * 返回成功
     */
    RETURN_QUERY_LIST_SUCCESS("null", "列表查询成功",1),
    /**
     * 保存失败
     */
    RETURN_SAVE_ERROR("null", "保存失败",0),
    /**
     * 写入文件成功
     */
    RETURN_SAVE_FILE_DATA_SUCCESS("null", "写入至文件成功",1),
    /**
     * 存入Mongo成功
     */
    RETURN_SAVE_MONGO_DATA_SUCCESS("null", "存入Mongo数据库成功",1),
    /**
     * 存入Mysql成功
     */
    RETURN_SAVE_DB_DATA_SUCCESS("null", "存入Mysql数据库成功",1),

    /**
     * 返回内容为空
     */
    RETURN_DB_DATA_NULL_REPORT_ERROR("reportId", "当前数据库不存在当前报告的数据，请排查报告主键参数传参是否正确",0),

    /**
     * 返回内容为空
     */
    RETURN_DB_DATA_NULL_TEMPLATE_ERROR("templateId", "当前数据库不存在当前报告模板的数据，请排查报告模板主键参数传参是否正确",0),

    /**
     * 返回内容为空
     */
    RETURN_DB_DATA_NULL_TEMPLATE_COMPONENT_ERROR("templateComponentId", "当前数据库不存在当前报告模板组件的数据，请排查报告模板主键参数传参是否正确",0),

    /**
     * 返回内容为空
     */
    RETURN_DB_DATA_NULL_JSON_DATA_ERROR("jsonData", "当前数据库不存在当前报告模板的jsonData数据，请排查报告模板主键参数在数据库中的jsonData",0),

    /**
     * 返回内容为空
     */
    RETURN_DB_DATA_NULL_REPORTS_ERROR("reportIdList", "当前数据库不存在报告的数据，请排查报告主键集合参数传参是否正确",0),

    /**
     * 返回内容为空
     */
    RETURN_DB_DATA_NULL_OSS_FILE_ID_ERROR("fileId", "当前下载的文件的文件主键不在oss，请排查oss的文件信息表或者文件服务器是否存在该文件",0),

    /**
     * 导入文件失败
     */
    RETURN_IMPORT_FILE_ERROR("import file error","导入文件失败",0),

    /**
     * 生成报告成功
     */
    RETURN_GENERATE_STATEMENT_SUCCESS("generate statement success","生成报告成功",0);

    /**
     * Names the field or topic the message refers to. Many constants store the four-character
     * string "null" here rather than a Java null, so getValue never returns null.
     */
    private final String value;
    private final String description;
    /**
     * Only 0 or 1 appear among the constants. The code is set per constant in its declaration and
     * is not derived from the constant's name or description.
     */
    private final int code;

    ResultEnum(String value, String description, int code) {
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
