package com.garnedor.document.excel.tools.report.template.template.service.impl;

import com.garnedor.document.excel.tools.report.template.template.dao.ReportToolFormTemplateParamMapper;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateParamService;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import org.springframework.stereotype.Service;

/**
 * @desc 报表模板参数 实现类
 */
@Service("excel.tools.report.template.template.service.impl.ReportToolFormTemplateParamServiceImpl")
@HussarDs("master")
public class ReportToolFormTemplateParamServiceImpl
        extends HussarServiceImpl<ReportToolFormTemplateParamMapper, ReportToolFormTemplateParam>
        implements ReportToolFormTemplateParamService {
}
