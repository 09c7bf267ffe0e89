/*
 * REST endpoints for the seal library table, each delegating straight to ReportSealLibraryService
 * and returning its ApiResponse unchanged. Every endpoint carries an AuditLog annotation, so calls
 * are recorded under the 印章库 module with an event description and type. The paging endpoints take
 * a MyBatis-Plus Page in the body. The delete endpoints take ids as request parameters, and the
 * form endpoints read or write a single ReportSealLibrary.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.dto.ReportSealLibraryQueryCondition;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model.ReportSealLibrary;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service.ReportSealLibraryService;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.vo.ReportSealLibraryPageVO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Gives the bean an explicit name instead of the default one derived from the class name.
 */
@RestController(value = "edreport.sealmanagement.seallibrary.report_seal_library.ReportSealLibraryController")
@AuditLog(moduleName = "印章库")
@RequestMapping("/edreport/sealManagement/sealLibrary/REPORT_SEAL_LIBRARY")
public class ReportSealLibraryController {

    private static final Logger logger = LoggerFactory.getLogger(ReportSealLibraryController.class);
    @Autowired
    private ReportSealLibraryService reportSealLibraryService;

    /**
     * Pages over the table using the Page settings, such as current page and size, bound from the
     * JSON body.
     */
    @AuditLog(moduleName="印章库", eventDesc="表格查询",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,evnetType = AuditEventType.QUERY)
    @PostMapping("hussarQueryPage")
    public ApiResponse<ReportSealLibraryPageVO> hussarQueryPage(@RequestBody Page<ReportSealLibrary> page) {
        return reportSealLibraryService.hussarQueryPage(page);
    }

    /**
     * Same request shape as hussarQueryPage. Which ordering or filter it applies is decided by the
     * service method of the same name.
     */
    @AuditLog(moduleName="印章库", eventDesc="表格查询",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,evnetType = AuditEventType.QUERY)
    @PostMapping("hussarQueryREPORT_SEAL_LIBRARYSort_1Page")
    public ApiResponse<ReportSealLibraryPageVO> hussarQueryREPORT_SEAL_LIBRARYSort_1Page(@RequestBody Page<ReportSealLibrary> page) {
        return reportSealLibraryService.hussarQueryREPORT_SEAL_LIBRARYSort_1Page(page);
    }

    /**
     * Takes a ReportSealLibraryQueryCondition body rather than a Page and hands it to the service
     * unchanged.
     */
    @AuditLog(moduleName="印章库", eventDesc="表格查询",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,evnetType = AuditEventType.QUERY)
    @PostMapping("hussarQueryqueryConditionREPORT_SEAL_LIBRARYSort_1Page")
    public ApiResponse<ReportSealLibraryPageVO> hussarQueryqueryConditionREPORT_SEAL_LIBRARYSort_1Page(@RequestBody ReportSealLibraryQueryCondition queryCondition) {
        return reportSealLibraryService.hussarQueryqueryConditionREPORT_SEAL_LIBRARYSort_1Page(queryCondition);
    }

    /**
     * Spring binds repeated ids parameters, or one comma-separated value, into the array.
     * Arrays.asList wraps it as a fixed-size list backed by that array.
     */
    @AuditLog(moduleName="印章库", eventDesc="批量删除",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,evnetType = AuditEventType.DELETE)
    @PostMapping("flagDelete")
    public ApiResponse<Boolean> flagDelete(@RequestParam("ids") String[] ids) {
        return reportSealLibraryService.flagDelete(Arrays.asList(ids));
    }

    /**
     * Audited as a physical delete, separate from flagDelete above; ids are bound the same way.
     */
    @AuditLog(moduleName="印章库", eventDesc="批量物理删除",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,evnetType = AuditEventType.DELETE)
    @PostMapping("del")
    public ApiResponse<Boolean> del(@RequestParam("ids") String[] ids) {
        return reportSealLibraryService.del(Arrays.asList(ids));
    }

    /**
     * Loads one record by the id query parameter, which is required, so Spring rejects a request
     * without it before this runs.
     */
    @AuditLog(moduleName="印章库", eventDesc="表单查询",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,evnetType = AuditEventType.QUERY)
    @GetMapping("formQuery")
    public ApiResponse<ReportSealLibrary> formQuery(@RequestParam("id") String id) {
        return reportSealLibraryService.formQuery(id);
    }

    /**
     * One endpoint serves both create and update, and the service decides which from the posted
     * entity.
     */
    @AuditLog(moduleName="印章库", eventDesc="新增或修改",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,evnetType = AuditEventType.INSERT)
    @PostMapping("insertOrUpdate")
    public ApiResponse<String> insertOrUpdate(@RequestBody ReportSealLibrary reportSealLibrary) {
        return reportSealLibraryService.insertOrUpdate(reportSealLibrary);
    }
}
