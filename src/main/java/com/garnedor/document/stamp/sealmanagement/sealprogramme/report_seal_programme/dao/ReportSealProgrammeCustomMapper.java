/*
 * Declares the data access interface for seal programme rows. It inherits the standard
 * MyBatis-Plus CRUD methods from BaseMapper and adds one custom select.
 */
package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgramme;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository("edreport.sealmanagement.sealprogramme.report_seal_programme.ReportSealProgrammeCustomMapper")
public interface ReportSealProgrammeCustomMapper extends BaseMapper<ReportSealProgramme> {
    List<ReportSealProgramme> selectByReportType(@Param("reportType") Long reportType,
                                                 @Param("pageSize") String pageSize,
                                                 @Param("pageOrientation") String pageOrientation,
                                                 @Param("param1") String param1,
                                                 @Param("param2") String param2,
                                                 @Param("param3") String param3,
                                                 @Param("param4") String param4,
                                                 @Param("param5") String param5);
}
