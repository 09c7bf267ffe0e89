/*
 * Declares two seal-library lookups that take a loose parameter map and return their rows as lists
 * of plain maps wrapped in an ApiResponse.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service;

import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model.ReportSealLibrary;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.Map;

public interface ReportSealLibraryCustomService extends HussarService<ReportSealLibrary> {

	ApiResponse<Map<String, Object>> getAllSealLibraryNameList(Map<String, Object> param);
	ApiResponse<Map<String, Object>> getSealLibraryListBySealType(Map<String, Object> param);
}
