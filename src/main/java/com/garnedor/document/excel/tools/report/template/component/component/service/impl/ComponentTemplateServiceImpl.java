package com.garnedor.document.excel.tools.report.template.component.component.service.impl;

import com.garnedor.document.excel.tools.report.template.component.component.dao.ComponentTemplateMapper;
import com.garnedor.document.excel.tools.report.template.component.component.model.ReportToolFormComponentTemplate;
import com.garnedor.document.excel.tools.report.template.component.component.service.ComponentTemplateService;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 组件公共模板service层实现类
 *
 */
@Service("excel.tools.report.template.component.component.service.impl.ReportToolFormComponentTemplateServiceImpl")
@HussarDs("master")
public class ComponentTemplateServiceImpl extends HussarServiceImpl<ComponentTemplateMapper,
		ReportToolFormComponentTemplate> implements ComponentTemplateService {

}
