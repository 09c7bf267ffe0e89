/*
 * Declares the seal-library table and form operations: paged queries with or without a default
 * sort or user conditions, deletion by a list of ids, loading one record by id, and saving a
 * record. Every result comes wrapped in an ApiResponse, and paged results come in a
 * ReportSealLibraryPageVO that carries the rows, total count and a code.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.dto.ReportSealLibraryQueryCondition;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model.ReportSealLibrary;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.vo.ReportSealLibraryPageVO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.List;

/**
 * HussarService supplies the generic page, getById, removeByIds and saveOrUpdate calls that the
 * implementation builds on.
 */
public interface ReportSealLibraryService extends HussarService<ReportSealLibrary> {

    /**
     * 带条件分页查询所有记录
     *
     * @param page 分页条件
     * @return 当前条件下的分页列表
     */
    ApiResponse<ReportSealLibraryPageVO> hussarQueryPage(Page<ReportSealLibrary> page);

    /**
     * 带条件分页查询所有记录，指定排序字段（默认不分组）
     *
     * @param page 分页条件
     * @return 当前条件下的分页列表
     */
    ApiResponse<ReportSealLibraryPageVO> hussarQueryREPORT_SEAL_LIBRARYSort_1Page(Page<ReportSealLibrary> page);

    /**
     * 带条件分页查询所有记录，对查询字段按用户配置条件查询，指定排序字段（默认不分组）
     *
     * @param queryCondition    查询条件
     * @return 当前条件下的分页列表
     */
    ApiResponse<ReportSealLibraryPageVO> hussarQueryqueryConditionREPORT_SEAL_LIBRARYSort_1Page(ReportSealLibraryQueryCondition queryCondition);

    /**
     * 删除
     */
    ApiResponse<Boolean> flagDelete(List<String> ids);

    /**
     * 删除
     */
    ApiResponse<Boolean> del(List<String> ids);

    /**
     * 表单查询
     */
    ApiResponse<ReportSealLibrary> formQuery(String id);

    /**
     * 新增或修改
     */
    ApiResponse<String> insertOrUpdate(ReportSealLibrary reportSealLibrary);
}
