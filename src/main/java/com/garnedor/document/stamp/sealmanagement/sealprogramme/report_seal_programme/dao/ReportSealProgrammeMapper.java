package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dto.ReportSealProgrammeReportSealProgrammedataset1;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgramme;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>主表 模型数据mapper接口</p>
 *
 */
@Mapper
@Repository("edreport.sealmanagement.sealprogramme.report_seal_programme.ReportSealProgrammeMapper")
public interface ReportSealProgrammeMapper extends HussarMapper<ReportSealProgramme> {

    /**
     * <p>表格查询 分页查询方法</p>
     */
    List<ReportSealProgramme> hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page(Page<ReportSealProgramme> page, @Param("reportSealProgrammedataset1") ReportSealProgrammeReportSealProgrammedataset1 reportSealProgrammedataset1, @Param("ew") QueryWrapper<ReportSealProgramme> objectQueryWrapper, @Param("param") Map<String, Object> param);

    /**
     * <p>表格查询 分页查询方法/p>
     */
    List<ReportSealProgramme> hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page_order_custom(Page<ReportSealProgramme> page, @Param("reportSealProgrammedataset1") ReportSealProgrammeReportSealProgrammedataset1 reportSealProgrammedataset1, @Param("ew") QueryWrapper<ReportSealProgramme> objectQueryWrapper);
}
