package com.garnedor.document.excel.tools.common.datasource.service;

import com.garnedor.document.excel.tools.common.datasource.model.ReportToolTemplateDataSource;
import com.garnedor.hussar.support.mp.base.service.HussarService;

/**
 * 模板数据源Service接口
 *
 */
public interface DataSourceService extends HussarService<ReportToolTemplateDataSource> {
}
