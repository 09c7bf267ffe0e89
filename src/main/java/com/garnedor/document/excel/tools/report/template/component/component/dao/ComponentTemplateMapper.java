package com.garnedor.document.excel.tools.report.template.component.component.dao;

import com.garnedor.document.excel.tools.report.template.component.component.model.ReportToolFormComponentTemplate;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 组件公共模板mapper层
 *
 */
@Mapper
@Repository("excel.tools.report.template.component.component.ReportToolFormComponentTemplateMapper")
public interface ComponentTemplateMapper extends HussarMapper<ReportToolFormComponentTemplate> {

}
