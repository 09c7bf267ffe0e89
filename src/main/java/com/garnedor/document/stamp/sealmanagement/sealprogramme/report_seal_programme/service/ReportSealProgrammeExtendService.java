package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dto.ReportSealProgrammeInfo;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgramme;

import java.util.List;
import java.util.Map;

/**
 * 盖章方案 扩展api
 */
public interface ReportSealProgrammeExtendService {


    /**
     * 保存方案 before
     *
     * @param queryParam
     */
    default void beforeSaveSealProgrammeExtend(Map<String, Object> queryParam) {

    }

    /**
     * 保存方案 after
     *
     * @param isSaveSuccess
     * @param queryParam
     */
    default void saveSealProgrammeExtend(boolean isSaveSuccess, Map<String, Object> queryParam) {

    }


    // region query
    /**
     * 编辑报告获取用户盖章方案  `before`
     *
     * @param queryParam
     */
    default void beforeGetSealProgrammeInfo(Map<String, Object> queryParam) {

    }

    /**
     * 编辑报告获取用户盖章方案  `after`
     *
     * @param info
     */
    default ReportSealProgrammeInfo afterGetSealProgrammeInfo(ReportSealProgrammeInfo info) {
        // The default returns the loaded info unchanged. An override must return a non-discarded
        // value, since the returned object replaces the input.
        return info;
    }


    /**
     * 获取方案列表  `before`
     *
     * @param queryParam
     */
    default void beforeGetSealProgrammeList(Map<String, Object> queryParam) {

    }

    /**
     * 获取方案列表  `after`
     *
     * @param programmeList
     */
    default List<ReportSealProgramme> afterGetSealProgrammeList(List<ReportSealProgramme> programmeList) {
        // The default passes the list through. An override may filter or reorder it but should
        // return a list, not modify and drop it.
        return programmeList;
    }


    /**
     * 根据报告类型ids 获取 方案列表封装  `before`
     *
     * @param queryParam
     */
    default void beforeGetSealProgrammeListAssembly(Map<String, Object> queryParam) {

    }

    /**
     * 根据报告类型ids 获取 方案列表封装  `after`
     *
     * @param queryParam
     * @return
     */
    default Map<String, Object> afterGetSealProgrammeListAssembly(Map<String, Object> queryParam) {
        // This hook receives the assembled result map, despite the parameter name. The default
        // hands it back as received.
        return queryParam;
    }


    // endregion query


    /**
     * -------------------------------------page query   start-----------------------------------------------
     */

    /**
     * 分页查询api `before` 拓展
     *
     * @param page
     */
    default void beforeQuery(Page<ReportSealProgramme> page) {

    }

    /**
     * 分页查询api `after` 拓展
     *
     * @param queryResult
     */
    default List<ReportSealProgramme> querySealExtend(List<ReportSealProgramme> queryResult) {
        // The default returns the page records untouched, so implementations that don't override
        // this hook keep the query output as is.
        return queryResult;
    }

    /**
     * -------------------------------------page query   end-----------------------------------------------
     */


    /**
     * -------------------------------------delete   start-----------------------------------------------
     */

    /**
     * 删除方案
     *
     * @param masterIds
     */
    default boolean batchDeleteExtend(List<String> masterIds) {
        // The default reports success without looking at the ids. An override returning false
        // signals a problem with the listed masterIds.
        return true;
    }


    /**
     * -------------------------------------delete   end-----------------------------------------------
     */


    /**
     * -------------------------------------queryCondition   start-----------------------------------------------
     */


    /**
     * 分页查询,报告类型查询方案 before
     * @param map
     */
    default void beforeHussarQueryConditionSealProgramme(Map<String, Object>map){

    }



    /**
     * -------------------------------------queryCondition   end-----------------------------------------------
     */


}
