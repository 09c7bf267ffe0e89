package com.garnedor.document.excel.tools.report.template.template.service.impl;

import com.garnedor.document.excel.tools.report.template.template.dao.ReportToolFormTemplateMapper;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplate;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateService;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import org.springframework.stereotype.Service;

/**
 * @desc 报表模板 实现类
 */
@Service("excel.tools.report.template.template.service.impl.ReportToolFormTemplateServiceImpl")
@HussarDs("master")
public class ReportToolFormTemplateServiceImpl
        extends HussarServiceImpl<ReportToolFormTemplateMapper, ReportToolFormTemplate>
        implements ReportToolFormTemplateService {
}
