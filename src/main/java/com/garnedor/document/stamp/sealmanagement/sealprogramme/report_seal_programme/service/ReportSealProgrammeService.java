/*
 * Declares the service contract for seal programme rows: it adds paged queries and a delete by ids
 * to the platform's base service for ReportSealProgramme. Every query method returns a
 * ReportSealProgrammePageVO wrapped in ApiResponse, so callers read results and status the same
 * way across all variants.
 */
package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dto.ReportSealProgrammeReportSealProgrammedataset1;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgramme;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.vo.ReportSealProgrammePageVO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.List;

/**
 * 盖章方案主表 服务类
 *
 **/
public interface ReportSealProgrammeService extends HussarService<ReportSealProgramme> {

    /**
     * Takes a MyBatis-Plus Page typed to ReportSealProgramme as its paging request.
     */
    ApiResponse<ReportSealProgrammePageVO> hussarQueryPage(Page<ReportSealProgramme> page);

    /**
     * Ids arrive as strings, not Long, and the Boolean result is carried inside ApiResponse.
     */
    ApiResponse<Boolean> del(List<String> ids);

    /**
     * Same signature as hussarQueryPage, offered as a separate _order_custom entry point.
     */
    ApiResponse<ReportSealProgrammePageVO> hussarQueryPage_order_custom(Page<ReportSealProgramme> page);

    ApiResponse<ReportSealProgrammePageVO> hussarQueryREPORT_SEAL_PROGRAMMESort_1Page(Page<ReportSealProgramme> oldPage);

    ApiResponse<ReportSealProgrammePageVO> hussarQueryREPORT_SEAL_PROGRAMMESort_1Page_order_custom(Page<ReportSealProgramme> oldPage);

    /**
     * This pair takes a ReportSealProgrammeReportSealProgrammedataset1 object instead of a Page,
     * so any paging values must come from that object.
     */
    ApiResponse<ReportSealProgrammePageVO> hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page(ReportSealProgrammeReportSealProgrammedataset1 reportSealProgrammeReportSealProgrammedataset1);

    ApiResponse<ReportSealProgrammePageVO> hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page_order_custom(ReportSealProgrammeReportSealProgrammedataset1 reportSealProgrammeReportSealProgrammedataset1);

}
