package com.garnedor.document.excel.tools.report.instance.instance.service;

import com.garnedor.document.excel.tools.report.instance.instance.model.ReportToolFormInstance;
import com.garnedor.hussar.support.mp.base.service.HussarService;

/**
 * <p>
 *  服务类
 * </p>
 *
 */
public interface ReportToolFormInstanceService extends HussarService<ReportToolFormInstance> {

}
