/*
 * Spring service bean for the ReportToolTemplateDataSource entity, registered under an explicit
 * bean name and marked with HussarDs set to master. It declares no operations of its own. All its
 * behaviour comes from HussarServiceImpl, with DataSourceMapper as the mapper and the entity as
 * the record type.
 */
package com.garnedor.document.excel.tools.common.datasource.service.impl;

import com.garnedor.document.excel.tools.common.datasource.dao.DataSourceMapper;
import com.garnedor.document.excel.tools.common.datasource.model.ReportToolTemplateDataSource;
import com.garnedor.document.excel.tools.common.datasource.service.DataSourceService;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 功能描述： 数据源设置接口实现类
 */

@Service("excel.tools.common.datasource.service.impl.ReportToolTemplateDataSourceServiceImpl")
@HussarDs("master")
public class DataSourceServiceImpl  extends HussarServiceImpl<DataSourceMapper, ReportToolTemplateDataSource> implements DataSourceService {

    private static final Logger logger = LoggerFactory.getLogger(DataSourceServiceImpl.class);

    private static final String RETURN_CODE = "0";

}
