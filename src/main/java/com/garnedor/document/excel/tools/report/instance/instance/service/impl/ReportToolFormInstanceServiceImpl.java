package com.garnedor.document.excel.tools.report.instance.instance.service.impl;

import com.garnedor.document.excel.tools.report.instance.instance.dao.ReportToolFormInstanceMapper;
import com.garnedor.document.excel.tools.report.instance.instance.model.ReportToolFormInstance;
import com.garnedor.document.excel.tools.report.instance.instance.service.ReportToolFormInstanceService;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import org.springframework.stereotype.Service;

/**
 * <p>
 *  服务实现类
 * </p>
 *
 */
@HussarDs("master")
@Service("report.tools.form.instance.instance.service.impl.ReportToolFormInstanceServiceImpl")
public class ReportToolFormInstanceServiceImpl extends HussarServiceImpl<ReportToolFormInstanceMapper, ReportToolFormInstance> implements ReportToolFormInstanceService {

}
