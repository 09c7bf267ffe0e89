/*
 * Exposes the seal programme table over HTTP as POST endpoints under one base path. Each endpoint
 * is recorded by the audit annotation, forwards its bound request body straight to the injected
 * service and returns that service's ApiResponse unchanged. The query endpoints come in pairs, a
 * plain form and an _order_custom form: the first four read a MyBatis-Plus Page from the JSON
 * body, while the last pair read the dataset1 DTO instead. One endpoint deletes rows in batch by
 * id. The controller keeps no per-request state, so the endpoints can be called in any order.
 */
package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dto.ReportSealProgrammeReportSealProgrammedataset1;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgramme;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service.ReportSealProgrammeService;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.vo.ReportSealProgrammePageVO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/*
*
* <p>主表 模型数据操作控制器</p>
* 
*/
@AuditLog(moduleName = "印章方案") 
@RestController("edreport.sealmanagement.sealprogramme.report_seal_programme.ReportSealProgrammeController")
@RequestMapping("/edreport/sealManagement/sealProgramme/REPORT_SEAL_PROGRAMME")
public class ReportSealProgrammeController {

    /**
     * Static, so one logger is shared across all requests handled by this controller.
     */
    private static final Logger logger = LoggerFactory.getLogger(ReportSealProgrammeController.class);

    /**
     * Filled in by Spring field injection after construction; a controller built with new outside
     * the container would leave it null.
     */
    @Autowired
    private ReportSealProgrammeService reportSealProgrammeService;

    /**
    * <p>表格查询 分页查询方法</p>
    */
    @AuditLog(moduleName = "印章方案", eventDesc = "表格查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("hussarQueryPage")
    public ApiResponse<ReportSealProgrammePageVO> hussarQueryPage(@RequestBody Page<ReportSealProgramme> page) {
        // The Page bound from the JSON body carries the paging request, such as current and size,
        // and is handed over without checks, so any range limits are whatever the service applies.
        return reportSealProgrammeService.hussarQueryPage(page);
    }

    /**
    * <p>删除表格数据方法</p>
    */
    @AuditLog(moduleName = "印章方案", eventDesc = "批量物理删除", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.DELETE)
    @PostMapping("del")
    public ApiResponse<Boolean> del(@RequestParam(value = "ids") String[] ids) {
        // The ids parameter is required, so Spring rejects a request without it before this runs,
        // and a single comma separated value such as ids=3,7 binds as two elements. Arrays.asList
        // wraps the array as a fixed-size list, so adding to or removing from it throws
        // UnsupportedOperationException.
        return reportSealProgrammeService.del(Arrays.asList(ids));
    }

    /**
    * <p>表格查询 分页查询方法/p>
    */
    @AuditLog(moduleName = "印章方案", eventDesc = "表格查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("hussarQueryPage_order_custom")
    public ApiResponse<ReportSealProgrammePageVO> hussarQueryPage_order_custom(@RequestBody Page<ReportSealProgramme> page) {
        // Takes the same Page input as hussarQueryPage but routes it to the service's
        // _order_custom variant; the controller itself changes nothing about ordering.
        return reportSealProgrammeService.hussarQueryPage_order_custom(page);
    }

    /**
     * <p>表格查询 分页查询方法</p>
     */
    @AuditLog(moduleName = "印章方案", eventDesc = "表格查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("hussarQueryREPORT_SEAL_PROGRAMMESort_1Page")
    public ApiResponse<ReportSealProgrammePageVO> hussarQueryREPORT_SEAL_PROGRAMMESort_1Page(@RequestBody Page<ReportSealProgramme> page) {
        // Pairs with the method below: both take the Page body and differ only in which service
        // method receives it.
        return reportSealProgrammeService.hussarQueryREPORT_SEAL_PROGRAMMESort_1Page(page);
        }

    /**
     * <p>表格查询 分页查询方法/p>
     */
    @AuditLog(moduleName = "印章方案", eventDesc = "表格查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("hussarQueryREPORT_SEAL_PROGRAMMESort_1Page_order_custom")
    public ApiResponse<ReportSealProgrammePageVO> hussarQueryREPORT_SEAL_PROGRAMMESort_1Page_order_custom(@RequestBody Page<ReportSealProgramme> page) {
        return reportSealProgrammeService.hussarQueryREPORT_SEAL_PROGRAMMESort_1Page_order_custom(page);
        }

    /**
     * <p>表格查询 分页查询方法</p>
     */
    @AuditLog(moduleName = "印章方案", eventDesc = "表格查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page")
    public ApiResponse<ReportSealProgrammePageVO> hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page(@RequestBody ReportSealProgrammeReportSealProgrammedataset1 reportSealProgrammedataset1) {
        // Unlike the Page endpoints, this binds the whole body to the dataset1 DTO, so any paging
        // values can only arrive inside that DTO.
        return reportSealProgrammeService.hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page(reportSealProgrammedataset1);
    }

    /**
     * <p>表格查询 分页查询方法/p>
     */
    @AuditLog(moduleName = "印章方案", eventDesc = "表格查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page_order_custom")
    public ApiResponse<ReportSealProgrammePageVO> hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page_order_custom(@RequestBody ReportSealProgrammeReportSealProgrammedataset1 reportSealProgrammedataset1) {
        // Ordered counterpart of the previous endpoint, forwarding the DTO unchanged.
        return reportSealProgrammeService.hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page_order_custom(reportSealProgrammedataset1);
    }

}
