/*
 * MyBatis mapper for ReportSealLibrary rows that adds one unpaged lookup by seal type to the CRUD
 * inherited from HussarMapper; the SQL for it reads the arguments by their @Param names.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.dao;

import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model.ReportSealLibrary;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository("edreport.sealmanagement.seallibrary.report_seal_library.ReportSealLibraryCustomMapper")
public interface ReportSealLibraryCustomMapper extends HussarMapper<ReportSealLibrary> {

	/**
	 * The caller builds each argument with String.valueOf on a map entry, so an absent entry
	 * arrives as the text "null", not as SQL NULL.
	 */
	List<ReportSealLibrary> selectSealLibraryListBySealType(@Param("sealType") String sealType,
															@Param("param1") String param1,
															@Param("param2") String param2,
															@Param("param3") String param3,
															@Param("param4") String param4,
															@Param("param5") String param5);
}
