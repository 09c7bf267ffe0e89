package com.garnedor.document.excel.tools.report.template.template.dao;

import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplate;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * @desc 报表模板 Mapper 接口
 */
@Mapper
@Repository("excel.tools.report.template.template.dao.ReportToolFormTemplateMapper")
public interface ReportToolFormTemplateMapper extends HussarMapper<ReportToolFormTemplate> {
}
