/*
 * Declares the report template operations: saving, reading, copying and batch deleting templates,
 * listing a template's form parameters, building load data for a template or one of its sheets,
 * and adding blank or imported templates by code. The web-facing methods wrap their result in
 * ApiResponse, while the code-based lookups return entities, config holders or new ids directly.
 */
package com.garnedor.document.excel.tools.report.template.template.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplate;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam;
import com.garnedor.document.excel.tools.report.template.template.vo.QueryFormParameterListVo;
import com.garnedor.document.excel.tools.report.template.template.vo.ReportToolFromTemplateBaseVo;
import com.garnedor.document.excel.tools.report.template.template.vo.ReportToolFromTemplateConfigVo;
import com.garnedor.document.excel.tools.report.template.template.vo.ReportToolFromTemplateQueryResultVo;
import com.garnedor.document.excel.tools.report.template.template.vo.SaveReportToolFormTemplateParamVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;
import java.util.Map;

/**
 * @desc 报表模板自定义 service
 */
public interface ReportToolFormTemplateCustomService {

    ApiResponse<ReportToolFromTemplateBaseVo> saveReportFormTemplate(SaveReportToolFormTemplateParamVo saveReportToolFormTemplateParamVo);
    /**
     * Overloaded with the code-based getReportFormTemplateInfo further down: this one takes a base
     * VO and returns the fuller query result wrapped in ApiResponse, the other returns the bare
     * entity.
     */
    ApiResponse<ReportToolFromTemplateQueryResultVo> getReportFormTemplateInfo(ReportToolFromTemplateBaseVo reportToolFromTemplateBaseVo);

    ApiResponse<ReportToolFromTemplateBaseVo> copyReportFromTemplate(ReportToolFromTemplateBaseVo reportToolFromTemplateBaseVo);

    ApiResponse<Map<String, Object>> batchDelReportFormTemplateById(List<String> ids);

    ApiResponse<List<ReportToolFormTemplateParam>> getTemplateFormParameterList(QueryFormParameterListVo queryFormParameterListVo);

    /**
     * The Json and Str variants take the same id and randomKey and differ in what they return: a
     * JSONArray here, a JSONObject for the sheet variant, or a plain string.
     */
    JSONArray  reportFormLoadUrlJson(String id, String randomKey);

    JSONObject  reportFormLoadSheetUrlJson(String id, String randomKey);
    String reportFormLoadUrlStr(String id, String randomKey);

    /**
     * Besides id and randomKey, the sheet string variant takes openComponentInsert and
     * multiSheetFlag, the same string flags carried by the save and query VOs, plus a userKey.
     */
    String reportFormLoadSheetUrlStr(String id, String randomKey, String openComponentInsert, String multiSheetFlag, String userKey);

    /**
     * 判断是否是模板实例
     * @param id
     * @return
     */
    String reportFormLoadUrlStrIsInstance(String id);

    /**
     * 添加空白模板
     * @param code
     * @return
     */
    Long addEmptyFormTemplate(String code);

    /**
     * 添加导入模板
     * @param code
     * @return
     */
    Long addImportFormTemplate(String code, String templateJson);

    /**
     * 查询模板详情
     * @param code
     * @return
     */
    ReportToolFormTemplate getReportFormTemplateInfo(String code);

    /**
     * 查询模板配置内容
     * @param code
     * @return
     */
    ReportToolFromTemplateConfigVo getReportFormTemplateConfig(String code);

    /**
     * 通过code查询实体
     * @param code
     * @return
     */
    ReportToolFormTemplate getBase(Long code);
}
