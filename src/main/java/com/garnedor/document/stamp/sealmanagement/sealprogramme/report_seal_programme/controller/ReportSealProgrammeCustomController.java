/*
 * Exposes four audited POST endpoints under the custom path that forward save, lookup-by-id,
 * list-by-report-type and assembly requests to the custom service. Each endpoint takes an untyped
 * JSON map and passes it on unchanged. The controller adds no validation, so the service decides
 * which keys are required and what types they hold.
 */
package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.controller;

import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dto.ReportSealProgrammeInfo;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgramme;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service.ReportSealProgrammeCustomService;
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
import org.springframework.web.bind.annotation.RestController;

@RestController("edreport.sealmanagement.sealprogramme.report_seal_programme.ReportSealProgrammeCustomController")
@AuditLog(moduleName = "印章方案")
@RequestMapping("/edreport/sealManagement/sealProgramme/custom")
public class ReportSealProgrammeCustomController {

    /**
     * Injected by Spring into the field; it is the only collaborator and the only state this
     * controller has.
     */
    @Autowired
    private ReportSealProgrammeCustomService reportSealProgrammeCustomService;

    /**
     * 保存印章方案
     */
    @AuditLog(moduleName = "印章方案", eventDesc = "保存印章方案", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("saveSealProgramme")
    public ApiResponse<Map<String, Object>> saveSealProgramme(@RequestBody Map<String, Object> param) {
        // The body is bound as a plain Map, so keys and value types are unchecked here, and JSON
        // numbers arrive as Integer, Long or Double depending on their form, as Jackson decides.
        return reportSealProgrammeCustomService.saveSealProgramme(param);
    }

    /**
     * 根据印章方案ID获取印章方案
     */
    @AuditLog(moduleName = "印章方案", eventDesc = "根据印章方案ID获取印章方案", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("getSealProgrammeInfoById")
    public ApiResponse<ReportSealProgrammeInfo> getSealProgrammeInfoById(@RequestBody Map<String, Object> param) {
        // Returns the service's ReportSealProgrammeInfo, wrapped in ApiResponse, without
        // inspecting it.
        return reportSealProgrammeCustomService.getSealProgrammeInfoById(param);
    }

    /**
     * 根据业务类型查询印章方案
     */
    @AuditLog(moduleName = "印章方案", eventDesc = "根据业务类型查询印章方案", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("getSealProgrammeListByReportType")
    public ApiResponse<List<ReportSealProgramme>> getSealProgrammeListByReportType(@RequestBody Map<String, Object> param) {
        return reportSealProgrammeCustomService.getSealProgrammeListByReportType(param);
    }

    /**
     * 组装印章方案
     */
    @AuditLog(moduleName = "印章方案", eventDesc = "组装印章方案", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("getSealProgrammeListAssembly")
    public ApiResponse<Map<String, Object>> getSealProgrammeListAssembly(@RequestBody Map<String, Object> param) {
        // The same pass-through as the save endpoint, but audited as a query rather than an
        // update.
        return reportSealProgrammeCustomService.getSealProgrammeListAssembly(param);
    }

    /**
     * Returns its argument as is, null included, with no conversion.
     */
    public static String if_(String s) {
        return s;
    }
}
