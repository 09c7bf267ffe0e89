package com.garnedor.document.excel.tools.report.instance.instance.dao;

import com.garnedor.document.excel.tools.report.instance.instance.model.ReportToolFormInstance;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 实例表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository("excel.tools.report.instance.instance.dao.ReportToolFormInstanceMapper")
public interface ReportToolFormInstanceMapper extends HussarMapper<ReportToolFormInstance> {

}
