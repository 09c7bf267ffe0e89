/*
 * Exposes two seal library queries that take a free-form JSON map and pass it unchanged to
 * ReportSealLibraryCustomService, returning its map-shaped response. Both calls are audit logged
 * under the 印章库 module.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.controller;

import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service.ReportSealLibraryCustomService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 电子章库自定义接口
 * </p>
 */
@RestController
@AuditLog(moduleName="印章库")
@RequestMapping("/edreport/sealManagement/sealLibrary/custom")
public class ReportSealLibraryCustomController {

    @Autowired
    private ReportSealLibraryCustomService reportSealLibraryCustomService;

    /**
     *  查询系统内所有印章库名称列表
     *
     * @param param 查询参数
     */
    @AuditLog(moduleName = "印章库", eventDesc = "获取全部的印章名称", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("getAllSealLibraryNameList")
    public ApiResponse<Map<String, Object>> getAllSealLibraryNameList(@RequestBody Map<String, Object> param) {
        // The map's keys are not checked here, so whatever the service reads from param defines
        // the accepted filters.
        return reportSealLibraryCustomService.getAllSealLibraryNameList(param);
    }

    /**
     * 根据印章类型获取印章，单位id，印章名称相似度
     *
     * @param param 查询参数
     */
    @AuditLog(moduleName = "印章库", eventDesc = "根据印章类型获取印章", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("getSealLibraryListBySealType")
    public ApiResponse<Map<String, Object>> getSealLibraryListBySealType(@RequestBody Map<String, Object> param) {
        // SealManageCommonServiceImpl calls this same service method internally and expects the
        // result map to carry the list under the key sealList.
        return reportSealLibraryCustomService.getSealLibraryListBySealType(param);
    }

    /**
     * Returns its argument unchanged, null included, and has no other effect.
     */
    public static String try_(String s) {
        return s;
    }
}
