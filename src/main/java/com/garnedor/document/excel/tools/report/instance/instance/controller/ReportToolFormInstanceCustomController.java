/*
 * Exposes report-instance operations as POST endpoints under /excel/report/instance/custom. Each
 * method passes its one argument unchanged to ReportToolFormInstanceCustomService and returns the
 * service's result as is, so all behaviour, validation and error handling live in the service. The
 * first five endpoints read a JSON request body and return an ApiResponse wrapper. The last four
 * have no @RequestBody, so Spring binds their parameter objects from query or form parameters, and
 * they return a bare JSONArray, JSONObject or String. Every method carries an AuditLog annotation
 * that records its event description, grade and type; the class-level AuditLog supplies the module
 * name.
 */
package com.garnedor.document.excel.tools.report.instance.instance.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.report.instance.instance.service.ReportToolFormInstanceCustomService;
import com.garnedor.document.excel.tools.report.instance.instance.vo.CopyReportInfoParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.GenerateReportConstructParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.GenerateReportConstructResultVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.GenerateReportParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.GenerateReportResultVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.MongoQueryBaseParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.MongoQueryJsonObjectParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.MongoQueryParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.ReportToolFormBaseParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.ReportToolFormInstanceBaseVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.ReportToolFormInstanceQueryResultVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.SaveReportInfoParamVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 实例的自定义操作 前端控制器
 * </p>
 *
 */
@RestController("excel.tools.report.instance.instance.controller.ReportToolFormInstanceCustomController")
@AuditLog(moduleName = "报告工具报表")
@RequestMapping("/excel/report/instance/custom")
public class ReportToolFormInstanceCustomController {

    @Resource
    private ReportToolFormInstanceCustomService reportToolFormInstanceCustomService;

    /**
     * 根据businessId获取报告详情
     *
     * @param reportToolFormBaseParamVo 基础查询条件
     * @return ReportToolFormInstanceQueryResultVo
     */
    @AuditLog(moduleName = "报告工具报表", eventDesc = "获取报告详情", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("/getReportInfo")
    public ApiResponse<ReportToolFormInstanceQueryResultVo> getReportInfo(@RequestBody ReportToolFormBaseParamVo reportToolFormBaseParamVo) {
        // @RequestBody is required by default, so Spring rejects a request with no body before
        // this line runs and the service never sees a null argument from this path.
        return reportToolFormInstanceCustomService.getReportInfo(reportToolFormBaseParamVo);
    }

    /**
     * 保存报告信息
     *
     * @param saveReportInfoVo 保存的信息
     * @return ReportToolFormInstanceBaseVo
     */
    @AuditLog(moduleName = "报告工具报表", eventDesc = "保存报告详情", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/saveReportInfo")
    public ApiResponse<ReportToolFormInstanceBaseVo> saveReportInfo(@RequestBody SaveReportInfoParamVo saveReportInfoVo) {
        // Like getReportInfo, this adds no checks of its own; whatever the service puts in the
        // ApiResponse, success or failure, goes back to the caller unchanged.
        return reportToolFormInstanceCustomService.saveReportInfo(saveReportInfoVo);
    }

    /**
     * 生成报告
     *
     * @param reportVo 生成报告的传递值
     * @return 生成后的结果数据
     */
    @AuditLog(moduleName = "报告工具报表", eventDesc = "生成报告", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/generateReport")
    public ApiResponse<GenerateReportResultVo> generateReport(@RequestBody GenerateReportParamVo reportVo) {
        // Takes a different parameter type from generateReportConstruct, so a client must send the
        // body shape that matches the endpoint it calls.
        return reportToolFormInstanceCustomService.generateReport(reportVo);
    }

    /**
     * 生成报告-构建结构
     *
     * @param reportVo 生成报告的传递值
     * @return 生成后的结果数据
     */
    @AuditLog(moduleName = "报告工具报表", eventDesc = "生成报告-构建结构", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/generateReportConstruct")
    public ApiResponse<GenerateReportConstructResultVo> generateReportConstruct(@RequestBody GenerateReportConstructParamVo reportVo) {
        // Uses its own parameter and result types, separate from generateReport, and is audited as
        // an UPDATE event in the same way.
        return reportToolFormInstanceCustomService.generateReportConstruct(reportVo);
    }

    /**
     * 复制实例
     *
     * @param copyReportInfo 复制实例所需的参数
     * @return ReportToolFormInstanceBaseVo
     */
    @AuditLog(moduleName = "报告工具报表", eventDesc = "报告复制", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("/copyReportInfo")
    public ApiResponse<ReportToolFormInstanceBaseVo> copyReportInfo(@RequestBody CopyReportInfoParamVo copyReportInfo) {
        // Passes the copy parameters straight through; the new record's content and identity are
        // decided entirely by the service.
        return reportToolFormInstanceCustomService.copyReportInfo(copyReportInfo);
    }

    /**
     * 多sheet加载数据
     *
     * @param param sheet的加载参数
     * @return 数据
     */
    @AuditLog(moduleName = "报表模板", eventDesc = "多sheet加载数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/reportFormLoadUrlJson")
    public JSONArray reportFormLoadUrlJson(MongoQueryBaseParamVo param) {
        // Without @RequestBody, Spring fills the parameter's fields from query-string or form
        // parameters, so a JSON body would leave them unset. The JSONArray is written as the
        // response directly, with no ApiResponse wrapper around it.
        return reportToolFormInstanceCustomService.reportFormLoadUrlJson(param);
    }

    /**
     * 多sheet加载数据
     *
     * @param param sheet的加载参数
     * @return 数据
     */
    @AuditLog(moduleName = "报表模板", eventDesc = "多sheet加载数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/reportFormLoadSheetUrlJson")
    public JSONObject reportFormLoadSheetUrlJson(MongoQueryJsonObjectParamVo param) {
        // Binds from request parameters like reportFormLoadUrlJson, but takes
        // MongoQueryJsonObjectParamVo and returns a single JSONObject rather than an array.
        return reportToolFormInstanceCustomService.reportFormLoadSheetUrlJson(param);
    }

    /**
     * 多sheet加载数据(返回字符串)
     *
     * @param param sheet的加载参数
     * @return 数据
     */
    @AuditLog(moduleName = "报表模板", eventDesc = "多sheet加载数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/reportFormLoadUrlStr")
    public String reportFormLoadUrlStr(MongoQueryBaseParamVo param) {
        // A String returned from a RestController is written as the response body text itself, so
        // the caller receives whatever text the service builds, with no wrapper.
        return reportToolFormInstanceCustomService.reportFormLoadUrlStr(param);
    }

    /**
     * 多sheet加载数据(返回字符串)
     *
     * @param param sheet的加载参数
     * @return 数据
     */
    @AuditLog(moduleName = "报表模板", eventDesc = "多sheet加载数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/reportFormLoadSheetUrlStr")
    public String reportFormLoadSheetUrlStr(MongoQueryParamVo param) {
        // Takes MongoQueryParamVo where reportFormLoadUrlStr takes MongoQueryBaseParamVo, so the
        // two String endpoints accept different parameter sets.
        return reportToolFormInstanceCustomService.reportFormLoadSheetUrlStr(param);
    }
}
