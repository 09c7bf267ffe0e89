package com.garnedor.document.excel.tools.common.datasource.dao;

import com.garnedor.document.excel.tools.common.datasource.model.ReportToolTemplateDataSource;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 数据源模板Mapper
 *
 */
@Mapper
@Repository("excel.tools.common.datasource.dao.DataSourceMapper")
public interface DataSourceMapper extends HussarMapper<ReportToolTemplateDataSource> {
}
