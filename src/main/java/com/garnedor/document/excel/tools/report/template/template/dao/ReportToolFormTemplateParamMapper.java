package com.garnedor.document.excel.tools.report.template.template.dao;

import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * @desc 报表模板参数 Mapper 接口
 */
@Mapper
@Repository("excel.tools.report.template.template.dao.ReportToolFormTemplateParamMapper")
public interface ReportToolFormTemplateParamMapper extends HussarMapper<ReportToolFormTemplateParam> {
}
