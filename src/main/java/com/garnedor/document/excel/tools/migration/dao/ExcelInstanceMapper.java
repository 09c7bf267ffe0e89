package com.garnedor.document.excel.tools.migration.dao;

import com.garnedor.document.excel.tools.migration.model.ExcelInstance;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * excel应用表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository("com.garnedor.document.excel.tools.migration.dao.ExcelInstanceMapper")
public interface ExcelInstanceMapper extends HussarMapper<ExcelInstance> {


}
