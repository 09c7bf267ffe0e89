/*
 * Holds the string and number constants that a reporting module shares: result codes with
 * messages, report and template status flags, request and response key names, database column
 * names, configuration keys, file suffixes, URL prefixes and the two halves of a data-source
 * placeholder. Each constant packs a raw value, a Chinese description and an int code. All three
 * are fixed at construction and read only through the getters. Status and result constants mostly
 * carry a code equal to their numeric value, while key-name constants carry code 0. Values repeat
 * across constants, so a value alone does not identify a constant.
 */
package com.garnedor.document.excel.tools.core.common.reportEnum;

/**
 * 入参返回等状态枚举
 */
public enum ReportStatusEnum {

  /**
   * Result codes start here. RETURN_CODE_ONE and RETURN_CODE_ZERO both report a non-failing
   * outcome, and each negative code from -1 to -10 names one failure, such as -7 for a connection
   * error or -9 for a report not yet generated.
   */
  RETURN_CODE_ONE(
      "1", "成功", 1
  ),
  /**
   * Status flags from different domains reuse the same strings. "2" is a cancelled template here
   * but the editing state in REPORT_FLOW_STATUS_EDIT, and "1" means a cancelled report, an
   * effective template and success alike. Compare against the constant of the right domain, not
   * the raw string.
   */
  REPORT_TEMPLATE_STATUS_CANCEL("2", "模板作废状态：已作废", 2),
  REPORT_CANCEL_STATUS_CANCEL("1", "报告作废状态：已作废", 1),
  REPORT_CANCEL_STATUS_NORMAL("0", "报告作废状态：未作废", 0),
  REPORT_FLOW_STATUS_EDIT(
          "2", "报告编制状态", 2
  ),
  TEMPLATE_EFFECT_STATUS_EFFECT(
          "1", "模板生效状态，已生效", 1
  ),
  RETURN_CODE_ZERO(
          "0", "正常", 0
  ),
  RETURN_CODE_MINUS_ONE(
          "-1", "失败", -1
  ),
  /**
   * -2 marks a statement rejected as SQL injection and -3 a malformed one. -4 and -5 both concern
   * the placeholder input: it must not be an array and must be a JSON object.
   */
  RETURN_CODE_MINUS_TWO(
          "-2", "禁止SQL注入", -2
  ),
  RETURN_CODE_MINUS_THREE(
          "-3", "SQL语句格式有误", -3
  ),
  RETURN_CODE_MINUS_FOUR(
          "-4", "占位符格不应该为数组", -4
  ),
  RETURN_CODE_MINUS_FIVE(
          "-5", "占位符格有误，应为json对象", -5
  ),
  RETURN_CODE_MINUS_SIX(
          "-6", "SQL执行失败", -6
  ),
  RETURN_CODE_MINUS_SEVEN(
          "-7", "连接错误",-7
  ),
  RETURN_CODE_MINUS_EIGHT(
          "-8", "尚未维护模板",-8
  ),
  RETURN_CODE_MINUS_NINE(
          "-9", "报告尚未生成",-9
  ),
  RETURN_CODE_MINUS_TEN(
          "-10", "入参格式有误",-10
  ),
  /**
   * These two codes sit in the 10000 range instead of continuing the negative series. Their value
   * strings still parse to the same number as their code, e.g. "10002" and 10002.
   */
  RETURN_CODE_EMPTY_REPORT(
          "10002", "获取PDF路径的报告尚未生成",10002
  ),
  RETURN_CODE_EMPTY_PDF(
          "10003", "PDF尚未生成",10003
  ),
  /**
   * URL prefixes are wrapped in slashes, so joining one with a file name needs no extra separator:
   * "/pdfFile/" plus "a.pdf" gives "/pdfFile/a.pdf".
   */
  URL_REPORT_IMG("/reportImg/","报告图片url", 0),
  URL_REPORT_PDF("/pdfFile/","报告PDFurl", 0),
  /**
   * Upper-case snake values such as COMMISSION_ID, TYPE, REPORT_ID and CREATE_TIME are database
   * column names, while the camelCase ones are request or response keys. The same field can appear
   * in both forms, e.g. createTime against CREATE_TIME.
   */
  PARAM_BATCH_GENERATE_DATABASE_COMMISSION_ID(
          "COMMISSION_ID", "批量生成报告的报告表的委托单ID字段", 0
  ),
  PARAM_REPORT_PRINT_TYPE(
          "type", "打印日志的类型", 0
  ),
  /**
   * The print-log type value is "1" for print and "2" for export, matched by codes 1 and 2.
   * PARAM_REPORT_PRINT_TYPE names the key "type" under which that value travels.
   */
  PARAM_REPORT_PRINT_TYPE_PRINT(
          "1", "打印", 1
  ),
  PARAM_REPORT_PRINT_TYPE_EXPORT(
          "2", "导出", 2
  ),
  PARAM_REPORT_PRINT_DATABASE_REPORT_ID(
          "REPORT_ID", "打印日志的报告ID", 0
  ),
  PARAM_REPORT_PRINT_DATABASE_TYPE(
          "TYPE", "打印日志的类型", 0
  ),
  PARAM_REPORT_PRINT_TIMES(
          "times", "打印日志的剩余打印次数", 0
  ),
  PARAM_REPORT_PRINT_CREATE_NAME(
          "createName", "打印日志的创建人名称", 0
  ),
  PARAM_REPORT_PRINT_CREATE_TIME(
          "createTime", "打印日志的创建时间", 0
  ),
  PARAM_REPORT_PRINT_EXPORT_QTY(
          "exportQty", "打印日志的导出次数", 0
  ),
  PARAM_REPORT_PRINT_PRINT_LOG_LIST(
          "printLogList", "打印日志的日志信息列表", 0
  ),
  PARAM_REPORT_PRINT_ID(
          "id", "打印日志的ID", 0
  ),
  PARAM_PDF_PATH_FILE_PATH(
          "filePath", "获取PDF路径的文件路径", 0
  ),
  PARAM_REPORT_FLOW_LOG_PROCESS_KEY(
          "processKey", "流程信息的流程键", 0
  ),
  PARAM_REPORT_FLOW_LOG_NODE_INFO(
          "nodeInfo", "流程信息的节点信息", 0
  ),
  PARAM_REPORT_FLOW_LOG_TASK_DEFINITION_KEY(
          "taskDefinitionKey", "流程信息的流程日志定义key", 0
  ),
  PARAM_REPORT_FLOW_LOG_TASK_DEFINITION_NAME(
          "taskDefinitionName", "流程信息的流程日志定义value", 0
  ),
  PARAM_REPORT_FLOW_LOG_TASK_DONE(
          "done", "流程信息的已完成动作", 0
  ),
  PARAM_REPORT_FLOW_LOG_TASK_SEND_USER(
          "sendUser", "流程信息的发送人", 0
  ),
  PARAM_REPORT_FLOW_LOG_TASK_ASSIGNEE(
          "assignee", "流程信息的处理人", 0
  ),
  PARAM_REPORT_FLOW_LOG_TASK_START_TIME(
          "startTime", "流程信息的处理开始时间", 0
  ),
  PARAM_REPORT_FLOW_LOG_TASK_USER_NAME(
          "userName", "流程信息的用户信息", 0
  ),
  PARAM_REPORT_FLOW_LOG_TASK_CREATE_NAME(
          "createName", "流程信息的创建人名称", 0
  ),
  PARAM_REPORT_FLOW_LOG_TASK_FLOW_NODE(
          "flowNode", "流程信息的流程节点", 0
  ),
  PARAM_REPORT_FLOW_LOG_TASK_CREATE_TIME(
          "createTime", "流程信息的创建时间", 0
  ),
  PARAM_REPORT_FLOW_LOG_TASK_FLOW_LOG_LIST(
          "flowLogList", "流程信息的流程信息列表", 0
  ),
  PARAM_BATCH_GENERATE_REPORT_SAMPLE_ID_LIST(
          "sampleIdList", "批量生成报告的样品ID列表", 0
  ),
  PARAM_BATCH_GENERATE_REPORT_SAMPLE_ID(
          "sampleId", "批量生成报告的样品ID", 0
  ),
  PARAM_TASK_ID(
          "taskId", "批量生成的任务ID", 0
  ),
  PARAM_BATCH_TASK_ID(
          "batchTaskId", "批量生成的批量任务ID", 0
  ),
  PARAM_REPORT_DATA_IS_PRINT(
          "isPrint", "是否为打印状态", 0
  ),
  PARAM_REPORT_SEAL_PATH(
          "sealPath", "印章路径", 0
  ),
  PARAM_REPORT_SEAL_INFO(
          "sealInfo", "印章路径", 0
  ),
  PARAM_REPORT(
          "report", "委托单ID", 0
  ),
  PARAM_HTTP(
          "http", "HTTP", 0
  ),
  /**
   * File suffixes include the leading dot, unlike PARAM_REPORT_JSON's "json", so appending
   * PARAM_PDF to "name" gives "name.pdf" directly.
   */
  PARAM_JSON(
          ".json", "json文件的后缀", 0
  ),
  PARAM_PDF(
          ".pdf", "pdf文件的后缀", 0
  ),
  PARAM_PNG(
          ".png", "png文件的后缀", 0
  ),
  DEFAULT_DATA_SOURCE_TEMPLATE_ID(
          "0", "默认数据源的模板ID", 0
  ),
  /**
   * Both default template IDs carry code 0 even though this value is "3", so here the code cannot
   * stand in for the value.
   */
  DEFAULT_DATA_SOURCE_FORM_TEMPLATE_ID(
          "3", "默认数据源的模板ID", 0
  ),
  TRUE_STRING(
          "true", "字符串格式的true", 0
  ),
  PARAM_REPORT_JSON(
          "json", "JSON", 0
  ),
  PARAM_REPORT_DEL_PARAMETER(
          "delParameter", "待删除参数", 0
  ),
  PARAM_REPORT_PARAMETER_LIST(
          "parameterList", "参数列表", 0
  ),
  PARAM_REPORT_PARAMETER_BEGIN(
          "begin", "参数开始行", 0
  ),
  PARAM_REPORT_PARAMETER_END(
          "end", "参数结束行", 0
  ),
  PARAM_REPORT_PROGRAMME_ID(
          "programmeId", "图章方案ID", 0
  ),
  PARAM_REPORT_OPEN_COMPONENT_INSERT(
          "openComponentInsert", "是否开启组件嵌套", 0
  ),
  PARAM_REPORT_PROPERTY_NAME_LIST(
          "propertyNameList", "数据名集合", 0
  ),
  /**
   * These keys name the base, extend, signature-image and QR-code-image parts of a data source.
   * PARAM_REPORT_DATA_SOURCE_BASE_EXTEND_TYPE says which of base or extend applies.
   */
  PARAM_REPORT_DATA_SOURCE_BASE_DATA(
          "baseData", "数据源的基础数据源", 0
  ),
  PARAM_REPORT_DATA_SOURCE_EXTEND_DATA(
          "extendData", "数据源的扩展数据源", 0
  ),
  PARAM_REPORT_DATA_SOURCE_SIGN_IMG_DATA(
          "signImgData", "数据源的图片数据源", 0
  ),
  PARAM_REPORT_DATA_SOURCE_QR_CODE_IMG_DATA(
          "qrCodeImgData", "数据源的二维码图片数据源", 0
  ),
  PARAM_REPORT_COMP_INSERT_POINT_INFO(
          "compInsertPointInfo", "组件插入点信息", 0
  ),
  PARAM_REPORT_IS_COMPONENT_INSERT(
          "isComponentInsert", "是否开启组件嵌套", 0
  ),
  PARAM_REPORT_INSERT_POINT_LIST(
          "insertPointList", "组件插入点数组", 0
  ),
  PARAM_REPORT_RECORD_FRAGMENT_LIST(
          "recordFragmentList", "动态实验记录片段数组", 0
  ),
  PARAM_REPORT_DYNAMICRCCOMP_LIST(
          "dynamicRCCompList", "横向扩展组件数组", 0
  ),
  PARAM_REPORT_DATA_SOURCE_BASE_EXTEND_TYPE(
          "baseExtendType", "数据源的基础或扩展类型", 0
  ),
  PARAM_REPORT_PARAMETER_IS_REPETITIVE_DATA(
          "isRepetitiveData", "参数是否为重复数据", 0
  ),
  PARAM_REPORT_PRE_DATA(
          "preData", "报告获取的数据", 0
  ),
  PARAM_REPORT_RECORD_FRAGMENT_DATA(
          "recordFragmentData", "动态实验记录片段数据", 0
  ),
  PARAM_REPORT_ID(
          "reportId", "报告ID", 0
  ),
  PARAM_REPORT_NO(
          "reportNo", "报告编号", 0
  ),
  PARAM_RECORD_ID(
          "recordId", "实验记录ID", 0
  ),
  PARAM_RECORD_NO(
          "recordNo", "实验记录编号", 0
  ),
  PARAM_TEMPLATE_CELL_PROPERTY_DATA(
          "templateCellPropertyData", "模板单元格数据名数据", 0
  ),
  PARAM_INSTANCE_CELL_PROPERTY_DATA(
          "instanceCellPropertyData", "实例单元格数据名数据", 0
  ),
  PARAM_REPORT_SOURCE_PARAM(
          "param", "数据源参数", 0
  ),
  PARAM_ATTACHMENT_FILE_NAME(
          "fileName", "附件的文件名称", 0
  ),
  PARAM_ATTACHMENT_ID(
          "attachmentId", "附件ID", 0
  ),
  PARAM_ATTACHMENT_FILE_ID(
          "fileId", "附件的文件ID", 0
  ),
  PARAM_ATTACHMENT_FILE_LIST(
          "fileList", "附件的文件列表", 0
  ),
  /**
   * Several constants share the value "id": the attachment key, the template database key and the
   * data-source ID. A map read with any of them returns the same entry.
   */
  PARAM_ATTACHMENT_FILE_KEY(
          "id", "附件主键id", 0
  ),
  PARAM_ATTACHMENT_FILE_LOCAL_PATH(
          "localPath", "附件的本地磁盘存储路径", 0
  ),
  PARAM_ATTACHMENT_FILE_PATH(
          "filePath", "附件的存储路径", 0
  ),
  PARAM_ATTACHMENT_FILE_CREATE_ID(
          "createId", "附件的创建人id", 0
  ),
  PARAM_ATTACHMENT_FILE_TYPE(
          "type", "附件类型", 0
  ),
  PARAM_ATTACHMENT_FILE_ADD_LIST(
          "addList", "新增的附件列表", 0
  ),
  PARAM_ATTACHMENT_FILE_DEL_FILE_IDS(
          "delFileIds", "删除的附件ids", 0
  ),
  PARAM_CELL_PORPERTY_ID(
          "propertyId", "数据名id", 0
  ),
  PARAM_CELL_PORPERTY_NAME(
          "propertyName", "数据名的名称", 0
  ),
  PARAM_CELL_PORPERTY_CELL_ID(
          "cellId", "数据名的单元格id", 0
  ),
  PARAM_CELL_PORPERTY_PARENT_ID(
          "parentId", "数据名父级ID", 0
  ),
  PARAM_REPORT_IS_REGENERATE(
          "isRegenerate", "是否为重新生成", 0
  ),
  PARAM_BUSINESS_ID(
          "businessId", "业务主键字段名称", 0
  ),
  PARAM_TEMPLATE_ID(
          "templateId", "模板主键字段名称", 0
  ),
  PARAM_TEMPLATE_DATABASE_ID(
          "id", "模板数据库主键ID字段名称", 0
  ),
  PARAM_TEMPLATE_DATABASE_STATUS(
          "STATUS", "模板数据库状态字段名称", 0
  ),
  PARAM_TEMPLATE_TYPE_ID(
          "typeId", "模板大类名称", 0
  ),
  PARAM_TEMPLATE_OPEN_COMPONENT_INSERT(
          "openComponentInsert", "组件嵌套开关", 0
  ),
  PARAM_TEMPLATE_PORPERTY_NAME_LIST(
          "propertyNameList", "数据名列表", 0
  ),
  PARAM_TEMPLATE_CODE(
          "code", "模版编号名称", 0
  ),
  PARAM_TEMPLATE_NAME(
          "name", "模板名称", 0
  ),
  PARAM_TEMPLATE_HISTORY_ID(
          "historyId", "模板的历史记录id", 0
  ),
  PARAM_TEMPLATE_SAVE_FILES_LIST(
          "saveFilesList", "模板历史记录保存的附件列表数据", 0
  ),
  PARAM_TEMPLATE_SAVE_SOURCE_LIST(
          "saveDataSourceList", "模板历史记录保存的数据源列表数据", 0
  ),
  PARAM_COMMISSION_ID(
          "commissionId", "委托单ID", 0
  ),
  PARAM_HISTORY_REPORT_ID(
          "historyReportId", "历史记录ID", 0
  ),
  PARAM_DICT_TYPE(
          "dictType", "字典Type", 0
  ),
  PARAM_HISTORY_JSON(
          "json", "json", 0
  ),
  PARAM_CONFIRM_PRINT_BASE64STR(
          "base64Str", "确认打印的base64Str", 0
  ),
  PARAM_CONFIRM_PRINT_IMGZIPBLOB(
          "imgZipBlob", "确认打印的imgZipBlob", 0
  ),
  PARAM_TEMPLATE_DATA(
          "templateData", "模板数据字段名称", 0
  ),
  PARAM_SOURCE_REST_DATA(
          "data", "rest返回data字段", 0
  ),
  PARAM_SOURCE_URL(
          "url", "URL", 0
  ),
  /**
   * Data-source type names are all lower or camel case except "JavaScript", which a case-sensitive
   * match must spell exactly as written.
   */
  PARAM_SOURCE_TYPE(
          "type", "数据源类型", 0
  ),
  PARAM_SOURCE_TYPE_REST(
          "rest", "rest数据源", 0
  ),
  PARAM_SOURCE_TYPE_BASE(
          "base", "base数据源", 0
  ),
  PARAM_SOURCE_TYPE_EXTEND(
          "extend", "extend数据源", 0
  ),
  PARAM_SOURCE_TYPE_COMP_INSERT_POINT(
          "compInsertPoint", "组件插入点", 0
  ),
  PARAM_SOURCE_TYPE_RECORD_FRAGMENT(
          "recordFragment", "动态实验记录片段", 0
  ),
  PARAM_SOURCE_TYPE_DYNAMICRCCOMP(
          "dynamicRCComp", "横向扩展组件", 0
  ),
  PARAM_SOURCE_TYPE_SQL(
          "sql", "sql数据源", 0
  ),
  PARAM_SOURCE_TYPE_SINGLECOMP(
          "singleComp", "单一组件", 0
  ),
  PARAM_SOURCE_TYPE_JAVA_SCRIPT(
          "JavaScript", "JavaScript代码块", 0
  ),
  PARAM_SOURCE_CONTENT(
          "content", "数据源内容", 0
  ),
  PARAM_SOURCE_INPARAMETER(
          "inParameter", "数据源入参", 0
  ),
  PARAM_SOURCE_NAME(
          "name", "模板数据源名称", 0
  ),
  PARAM_SOURCE_DYNAMICRCCOMP_RANGE(
          "dynamicRCCompRange", "横向扩展组件选区", 0
  ),
  PARAM_SOURCE_ID(
          "id", "ID", 0
  ),
  PARAM_SOURCE_DATA_TYPE(
          "dataType", "数据类型", 0
  ),
  PARAM_ACCESS_METHOD(
          "accessMethod", "访问方式字段名称", 0
  ),
  PARAM_SOURCE_EXAMPLE_PARAMETER(
          "exampleParameter", "示例参数", 0
  ),
  PARAM_SOURCE_EXAMPLE_EXAMPLE_DATA(
          "exampleData", "示例数据", 0
  ),
  PARAM_REPORT_HISTORY_LIST(
          "historyList", "历史记录列表", 0
  ),
  PARAM_REPORT_HISTORY_CREATE_TIME(
          "createTime", "创建时间", 0
  ),
  PARAM_REPORT_HISTORY_DATABASE_CREATE_TIME(
          "CREATE_TIME", "创建时间", 0
  ),
  PARAM_REPORT_HISTORY_CREATE_NAME(
          "createName", "创建人名称", 0
  ),
  PARAM_REPORT_HISTORY_TYPE(
          "type", "历史记录类型", 0
  ),
  PARAM_REPORT_HISTORY_ID(
          "historyReportId", "历史报告ID", 0
  ),
  /**
   * Signature-image keys use lower snake case, one each for the editor, the reviewer and the
   * issuer.
   */
  PARAM_REPORT_SEAL_IMG_SIGN_EDIT(
          "img_sign_edit", "编制人签名图片", 0
  ),
  PARAM_REPORT_SEAL_IMG_SIGN_REVIEW(
          "img_sign_review", "审核人签名图片", 0
  ),
  PARAM_REPORT_SEAL_IMG_SIGN_ISSUE(
          "img_sign_issue", "签发人签名图片", 0
  ),
  PARAM_REPORT_LIST(
          "reportList", "报告信息列表", 0
  ),
  /**
   * Configuration keys. filesavepath.path.reportImg is a full dotted property path, while the
   * others are single segments.
   */
  YML_REPORT_SAVE_SERVER_FLAG(
          "report-save-to-server", "是否存入数据库名称", 0
  ),
  YML_FILE_SAVE_PATH_PATH_REPORT_IMG(
          "filesavepath.path.reportImg", "报告图片存储地址", 0
  ),
  YML_REPORT_TEMPLATE_FILE_PATH(
          "reportTemplate", "报告模板存储路径名称", 0
  ),
  YML_REPORT_JSON_FILE_PATH(
          "reportJson", "报告数据存储路径名称", 0
  ),
  REPORT_COMPONENT_TEMPLATE_FILE_PATH(
          "reportJson", "组件模板存储路径名称", 0
  ),
  REPORT_IMG(
          "reportImg", "报告图片url", 0
  ),
  /**
   * The value leaves out the leading letter, so a substring match finds it in both "Windows" and
   * "windows", as the description notes.
   */
  CURRENT_OPERATING_SYSTEM_WINDOWS(
          "indows", "当前系统状态：Windows（w可能为大写也可能为小写）", 0
  ),
  DEFAULT_REST_DATA_SOURCE(
          "", "", 0
  ),
  /**
   * The REST request methods are lower case. SOURCE_REST_REQUEST_ERROR's "error" marks a failed
   * connection rather than a method.
   */
  SOURCE_REST_REQUEST_GET(
          "get", "get请求", 0
  ),
  SOURCE_REST_REQUEST_POST(
          "post", "post请求", 0
  ),
  SOURCE_REST_REQUEST_ERROR(
          "error", "连接出错", 0
  ),
  /**
   * The first half is written with regex escapes, so its Java literal becomes \#\{\[ and it only
   * makes sense to a regular-expression API. "]}" needs no escapes because an unmatched closing
   * bracket and brace are literal in a Java regex. Together they enclose a name, as in #{[name]}.
   */
  SOURCE_PLACEHOLDER_FIRST_HALF(
          "\\#\\{\\[", "数据源占位符前半部分", 0
  ),
  SOURCE_PLACEHOLDER_SECOND_HALF(
          "]}", "数据源占位符后半部分", 0
  );

  /**
   * 取值
   */
  private final String value;

  /**
   * 描述
   */
  private final String description;

  /**
   * 数值编码
   */
  private final int code;

  /**
   * Enum constructors are implicitly private, so the constants above are the only instances. Each
   * constant fixes its three fields once, here.
   */
  ReportStatusEnum(String value, String description, int code) {
    this.value = value;
    this.description = description;
    this.code = code;
  }

  /**
   * Returns the raw string a constant stands for: a key, column name, suffix, path or status
   * value.
   */
  public String getValue() {
    return value;
  }

  /**
   * Returns the Chinese description, which is for people only. Some descriptions repeat across
   * different values, e.g. both default template IDs.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Code 0 is shared by RETURN_CODE_ZERO, REPORT_CANCEL_STATUS_NORMAL and every key-name constant,
   * so a code of 0 alone does not mean a normal status.
   */
  public int getCode() {
    return code;
  }
}
