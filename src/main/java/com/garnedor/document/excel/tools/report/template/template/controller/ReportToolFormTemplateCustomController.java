/*
 * Exposes report template operations as POST endpoints under /excel/report/template/custom, each
 * passing its input in one call to the injected ReportToolFormTemplateCustomService and returning
 * the result unchanged. The controller holds no state beyond that service and does no validation
 * of its own, so any checks on ids, grid keys or sheet names happen in the service. Each endpoint
 * has its own @AuditLog annotation on top of the class-level one, so every call is recorded under
 * its own event description. The first five endpoints return ApiResponse, while the sheet-loading
 * endpoints return bare fastjson values or strings.
 */
package com.garnedor.document.excel.tools.report.template.template.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateCustomService;
import com.garnedor.document.excel.tools.report.template.template.vo.QueryFormParameterListVo;
import com.garnedor.document.excel.tools.report.template.template.vo.ReportToolFromTemplateBaseVo;
import com.garnedor.document.excel.tools.report.template.template.vo.ReportToolFromTemplateQueryResultVo;
import com.garnedor.document.excel.tools.report.template.template.vo.SaveReportToolFormTemplateParamVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 报表模板自定义controller
 *
 */
@RestController
@AuditLog(moduleName = "报表模板")
@RequestMapping("/excel/report/template/custom")
public class ReportToolFormTemplateCustomController {

    /**
     * 自定义service
     */
    @Autowired
    private ReportToolFormTemplateCustomService reportFormTemplateCustomService;

    /**
     * 保存报表模板数据
     *
     * @param reportFormTemplateVo  用以保存数据
     * @return 报表模板结果
     */
    @AuditLog(moduleName = "报表模板", eventDesc = "保存报表模板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("/saveReportFormTemplate")
    public ApiResponse<ReportToolFromTemplateBaseVo> saveReportFormTemplate(@RequestBody SaveReportToolFormTemplateParamVo reportFormTemplateVo){
        // Spring binds the JSON request body into the parameter vo, and the base vo the service
        // builds goes back as is.
        return reportFormTemplateCustomService.saveReportFormTemplate(reportFormTemplateVo);
    }

    /**
     * 获取报表模板数据
     *
     * @param reportToolFromTemplateBaseVo  查询参数
     * @return 报表模板结果
     */
    @AuditLog(moduleName = "报表模板", eventDesc = "获取报表模板数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("/getReportFormTemplateInfo")
    public ApiResponse<ReportToolFromTemplateQueryResultVo> getReportFormTemplateInfo(@RequestBody ReportToolFromTemplateBaseVo reportToolFromTemplateBaseVo){
        // This endpoint takes the same base vo type that the save endpoint returns, so a client
        // can pass a save response straight back to fetch that template.
        return reportFormTemplateCustomService.getReportFormTemplateInfo(reportToolFromTemplateBaseVo);
    }

    /**
     * 报表模板复制
     *
     * @param reportToolFromTemplateBaseVo 要复制的模板
     * @return 报表模板结果
     */
    @AuditLog(moduleName = "报表模板", eventDesc = "报表模板复制", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/copyReportFromTemplate")
    public ApiResponse<ReportToolFromTemplateBaseVo> copyReportFromTemplate(@RequestBody ReportToolFromTemplateBaseVo reportToolFromTemplateBaseVo){
        // Copying also takes and returns the base vo: the input names the source template, and the
        // output is whatever the service reports for the copy.
        return reportFormTemplateCustomService.copyReportFromTemplate(reportToolFromTemplateBaseVo);
    }

    /**
     * 批量删除报表模板
     *
     * @param templateIds 模板id列表
     * @return 报表模板结果
     */
    @AuditLog(moduleName = "报表模板", eventDesc = "批量删除报表模板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("batchDelReportFormTemplateById")
    public ApiResponse<Map<String, Object>> batchDelReportFormTemplateById(@RequestBody List<String> templateIds){
        // The body is a bare JSON array of template id strings; an empty array arrives as an empty
        // list and is handed to the service without any check here.
        return reportFormTemplateCustomService.batchDelReportFormTemplateById(templateIds);
    }

    /**
     * 获取模板上的报表参数
     *
     * @param param 查询参数
     * @return List<ReportToolFormTemplateParam>
     */
    @AuditLog(moduleName = "报表模板", eventDesc = "获取模板上的报表参数", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/getTemplateFormParameterList")
    public ApiResponse<List<ReportToolFormTemplateParam>> getTemplateFormParameterList(@RequestBody QueryFormParameterListVo param){
        // The lookup criteria come in the JSON body as a QueryFormParameterListVo, and the
        // parameters come back as a list inside ApiResponse.
        return reportFormTemplateCustomService.getTemplateFormParameterList(param);
    }

    /**
     *
     * 多sheet加载数据
     *
     * @param gridKey 参数
     * @param configData 参数
     * @return 加载多sheet的数据源
     */
    @AuditLog(moduleName = "报表模板", eventDesc = "多sheet加载数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/reportFormLoadUrlJson")
    public JSONArray reportFormLoadUrlJson(@RequestParam String gridKey,@RequestParam(required = false) String configData){
        // configData is optional, so it reaches the service as null when the request omits it;
        // gridKey is required, and Spring rejects a request without it with a 400 before this
        // method runs. The JSONArray is written to the response as is, without an ApiResponse
        // wrapper.
        return reportFormTemplateCustomService.reportFormLoadUrlJson(gridKey,configData);
    }

    /**
     * 多sheet的子Sheet加载数据
     *
     * @param gridKey 参数
     * @param index 参数
     * @return 子sheet数据
     */
    @AuditLog(moduleName = "报表模板", eventDesc = "多sheet加载数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/reportFormLoadSheetUrlJson")
    public JSONObject reportFormLoadSheetUrlJson(@RequestParam String gridKey,@RequestParam String index){
        // Both gridKey and index are required; index stays a string and is passed through without
        // parsing, so any conversion to a sheet position happens in the service.
        return reportFormTemplateCustomService.reportFormLoadSheetUrlJson(gridKey,index);
    }

    /**
     * 多sheet加载数据
     *
     * @param gridKey  参数
     * @param configData 参数
     * @return 多sheet单独加载数据
     */
    @AuditLog(moduleName = "报表模板", eventDesc = "多sheet加载数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/reportFormLoadUrlStr")
    public String reportFormLoadUrlStr(@RequestParam String gridKey,@RequestParam(required = false) String configData){
        // Takes the same inputs as reportFormLoadUrlJson but returns the service's string result
        // directly as the response body.
        return reportFormTemplateCustomService.reportFormLoadUrlStr(gridKey,configData);
    }

    /**
     *  多sheet 子sheet添加数据
     *
     * @param gridKey 参数
     * @param index 参数
     * @param parentSheet  参数
     * @param oldSheetName 参数
     * @param newSheetName  参数
     * @return 子sheet页
     */
    @AuditLog(moduleName = "报表模板", eventDesc = "多sheet加载数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/reportFormLoadSheetUrlStr")
    public String reportFormLoadSheetUrlStr(@RequestParam String gridKey,@RequestParam String index,@RequestParam String parentSheet,
                                            @RequestParam String oldSheetName,@RequestParam String newSheetName){
        // All five parameters are required and are passed to the service in the order declared
        // here, so both signatures must be reordered together.
        return reportFormTemplateCustomService.reportFormLoadSheetUrlStr(gridKey, index,parentSheet,oldSheetName,newSheetName);
    }


}
