/*
 * Optional hooks that let another bean adjust seal-library queries, saves, deletes and form loads
 * without changing the services. Every method has a default that does nothing or returns its input
 * unchanged, so an implementation overrides only what it needs. The services call a before hook
 * ahead of their own work and an after hook on the results.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.common.vo.TzglPageVO;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model.ReportSealLibrary;

import java.util.List;
import java.util.Map;

public interface ReportSealLibraryExtendService {

    default void beforeQuery(Page<ReportSealLibrary> page){
    }

    /**
     * Forwards to the one-argument form, so an implementation that overrides only that form still
     * runs for condition queries.
     */
    default void beforeQuery(Page<ReportSealLibrary> page, Object queryCondition) {
        beforeQuery(page);
    }

    default List<ReportSealLibrary> querySealExtend(List<ReportSealLibrary> originalList) {
        return originalList;
    }

    default void beforeSaveSealExtend(ReportSealLibrary reportSealLibrary) {
    }

    default void saveSealExtend(ReportSealLibrary reportSealLibrary) {
    }

    /**
     * The default allows the delete; the services call this before removing rows.
     */
    default boolean batchDeleteExtend(List<String> ids) {
        return true;
    }

    default void getReportSealLibraryInfo(ReportSealLibrary reportSealLibrary) {
    }

    default void beforeGetAllSealLibraryByParams(Map<String, Object> param){

    }

    default List<Map<String, Object>> afterGetAllSealLibraryByParams(List<Map<String, Object>> resList){
		return resList;
	}

	default TzglPageVO afterHussarQuery(TzglPageVO reportSealLibraryPageVO) {
    	return reportSealLibraryPageVO;
	}

    default void beforeQuerySealLibraryByParams(Map<String, Object> param){
    }
}
