package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service;

import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dto.ReportSealProgrammeInfo;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgramme;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;
import java.util.Map;

/**
 * 盖章方案 自定义api
 */
public interface ReportSealProgrammeCustomService {


    /**
     * 保存方案
     *
     * @param queryParam
     * @return
     */
    ApiResponse<Map<String, Object>> saveSealProgramme(Map<String, Object> queryParam);


    /**
     * @param queryParam
     * @return com.garnedor.hussar.platform.core.base.apiresult.ApiResponse<ReportSealProgrammeInfo>
     * @description 编辑报告获取用户盖章方案
     */
    ApiResponse<ReportSealProgrammeInfo> getSealProgrammeInfoById(Map<String, Object> queryParam);


    /**
     * 根据 REPORT_TYPE_ID 获取 方案列表
     *
     * @param queryParam
     * @return
     */
    ApiResponse<List<ReportSealProgramme>> getSealProgrammeListByReportType(Map<String, Object> queryParam);


    /**
     * 根据 报告类型ids 获取 方案列表
     * ids 逗号隔开
     */
    ApiResponse<Map<String, Object>> getSealProgrammeListAssembly(Map<String, Object> queryParam);

}
