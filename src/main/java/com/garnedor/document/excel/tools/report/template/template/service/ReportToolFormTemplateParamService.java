package com.garnedor.document.excel.tools.report.template.template.service;

import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam;
import com.garnedor.hussar.support.mp.base.service.HussarService;

/**
 * @desc 报表模板参数 service
 */
public interface ReportToolFormTemplateParamService extends HussarService<ReportToolFormTemplateParam> {

}
