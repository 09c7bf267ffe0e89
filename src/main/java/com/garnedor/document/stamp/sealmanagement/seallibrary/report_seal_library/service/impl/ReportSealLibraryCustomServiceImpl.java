/*
 * Serves the two seal-library lookups that return rows as maps instead of entities. Both lookups
 * give the optional extend service a chance to adjust the parameter map first. They then query,
 * copy selected fields of each row into a new map and pass the list of maps to the extend
 * service's after hook. The list is finally wrapped under a single key in the response map. The
 * first lookup reads every row through the inherited list(); the second goes through the custom
 * mapper with a seal type and five extra values.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service.impl;

import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.dao.ReportSealLibraryCustomMapper;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model.ReportSealLibrary;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service.ReportSealLibraryCustomService;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service.ReportSealLibraryExtendService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Spring creates this bean eagerly at startup instead of on first use.
 */
@Lazy(false)
@Service
public class ReportSealLibraryCustomServiceImpl extends HussarServiceImpl<ReportSealLibraryCustomMapper, ReportSealLibrary> implements ReportSealLibraryCustomService {

	@Autowired
	private ReportSealLibraryCustomMapper reportSealLibraryCustomMapper;

	/**
	 * May stay null when no bean implements the hooks, which is why each hook call below is
	 * guarded.
	 */
	@Autowired(required = false)
	private ReportSealLibraryExtendService reportSealLibraryExtendService;

	/**
	 * Returns id, sealName and sealType for every row, under the key sealNameList.
	 */
	@Override
	public ApiResponse<Map<String, Object>> getAllSealLibraryNameList(Map<String, Object> param) {
		//SQL可预备查询参数
		if(reportSealLibraryExtendService != null) {
			// The map is only handed to the hook; the query below ignores it and loads all rows.
			reportSealLibraryExtendService.beforeGetAllSealLibraryByParams(param);
		}

		//查询全部印章库数据
		List<ReportSealLibrary> list = this.list();
		List<Map<String, Object>> ansList = new ArrayList<>();

		//转换查询结果
		list.forEach(e -> {
			// One new map per row holds just the three fields the name list needs.
			Map<String, Object> map = new HashMap<>();
			map.put("id", e.getId());
			map.put("sealName", e.getSealName());
			map.put("sealType", e.getSealType());
			ansList.add(map);
		});

		//查询结果扩展处理
		if(reportSealLibraryExtendService != null) {
			// The hook's return value is not kept, so only changes it makes to ansList in place
			// reach the response.
			reportSealLibraryExtendService.afterGetAllSealLibraryByParams(ansList);
		}

		// An empty table gives an empty list under sealNameList, not a missing key.
		Map<String, Object> ans = new HashMap<>();
		ans.put("sealNameList", ansList);
		return ApiResponse.success(ans);
	}

	/**
	 * Shares the before and after hooks with the name list, and returns the size, position,
	 * unit-type and path fields too, under the key sealList.
	 */
	@Override
	public ApiResponse<Map<String, Object>> getSealLibraryListBySealType(Map<String, Object> param) {
		//SQL可预备查询参数
		if(reportSealLibraryExtendService != null) {
			reportSealLibraryExtendService.beforeGetAllSealLibraryByParams(param);
		}
		// String.valueOf turns an absent key into the text "null"; for example, {sealType: 2}
		// yields sealType "2" and param1 to param5 all "null". A null param map fails here with a
		// NullPointerException.
		String sealType = String.valueOf(param.get("sealType"));

		String param1 = String.valueOf(param.get("param1"));
		String param2 = String.valueOf(param.get("param2"));
		String param3 = String.valueOf(param.get("param3"));
		String param4 = String.valueOf(param.get("param4"));
		String param5 = String.valueOf(param.get("param5"));
		// Unpaged: every row the mapped SQL selects for these values comes back in one list.
		List<ReportSealLibrary> resList =  reportSealLibraryCustomMapper.selectSealLibraryListBySealType(sealType, param1, param2, param3, param4, param5);
		List<Map<String, Object>> ansList = new ArrayList<>();
		resList.forEach(e -> {
			// Size and position values are copied together with their unit-type fields so the
			// caller can interpret each number.
			Map<String, Object> map = new HashMap<>();
			map.put("id", e.getId());
			map.put("sealName", e.getSealName());
			map.put("sealType", e.getSealType());
			map.put("sizeHeight", e.getSizeHeight());
			map.put("sizeWidth", e.getSizeWidth());
			map.put("positionX", e.getPositionX());
			map.put("positionY", e.getPositionY());
			map.put("sizeHeightUnitType", e.getSizeHeightUnitType());
			map.put("sizeWidthUnitType", e.getSizeWidthUnitType());
			map.put("positionXUnitType", e.getPositionXUnitType());
			map.put("positionYUnitType", e.getPositionYUnitType());
			map.put("sealPath", e.getSealPath());
			ansList.add(map);
		});
		//查询结果扩展处理
		if(reportSealLibraryExtendService != null) {
			// As in the name list, the hook's return value is discarded and only in-place edits
			// take effect.
			reportSealLibraryExtendService.afterGetAllSealLibraryByParams(ansList);
		}

		Map<String, Object> ans = new HashMap<>();
		// An empty result still puts an empty list under sealList.
		ans.put("sealList", ansList);
		return ApiResponse.success(ans);
	}
}
