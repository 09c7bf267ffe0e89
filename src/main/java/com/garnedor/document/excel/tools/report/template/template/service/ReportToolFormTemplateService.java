package com.garnedor.document.excel.tools.report.template.template.service;

import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplate;
import com.garnedor.hussar.support.mp.base.service.HussarService;

/**
 * @desc 报表模板 service
 */
public interface ReportToolFormTemplateService extends HussarService<ReportToolFormTemplate> {

}
