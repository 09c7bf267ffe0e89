package com.garnedor.document.excel.tools.report.template.component.component.service;

import com.garnedor.document.excel.tools.report.template.component.component.model.ReportToolFormComponentTemplate;
import com.garnedor.hussar.support.mp.base.service.HussarService;

/**
 * 组件公共模板service层
 *
 */
public interface ComponentTemplateService extends HussarService<ReportToolFormComponentTemplate> {

}
