/*
 * Runs the paged, condition-filtered query over ReportSealLibrary rows on top of the CRUD
 * inherited from HussarMapper. ReportSealLibraryServiceImpl builds the Page with its sort orders,
 * escapes the name filter and fills param1 to param5 before the call. The matching records come
 * back as the list, and the caller reads the total from that same Page afterwards.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.dto.ReportSealLibraryQueryCondition;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model.ReportSealLibrary;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository("edreport.sealmanagement.seallibrary.report_seal_library.ReportSealLibraryMapper")
public interface ReportSealLibraryMapper extends HussarMapper<ReportSealLibrary> {

    /**
     * 带条件分页查询所有记录，对查询字段按用户配置条件查询
     *
     * @param page              当前分页条件
     * @param queryCondition    查询条件
     * @param param1            扩展查询参数1
     * @param param2            扩展查询参数2
     * @param param3            扩展查询参数3
     * @param param4            扩展查询参数4
     * @param param5            扩展查询参数5
     * @return                  当前条件下的分页列表
     */
    List<ReportSealLibrary> hussarQueryqueryConditionREPORT_SEAL_LIBRARYSort_1Page(Page<ReportSealLibrary> page, @Param("queryCondition") ReportSealLibraryQueryCondition queryCondition, @Param("param1") String param1, @Param("param2") String param2, @Param("param3") String param3, @Param("param4") String param4, @Param("param5") String param5);

}
