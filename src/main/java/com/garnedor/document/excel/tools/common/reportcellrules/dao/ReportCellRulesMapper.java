package com.garnedor.document.excel.tools.common.reportcellrules.dao;

import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 报表列规则表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository("excel.tools.common.reportcellrules.dao.ReportCellRulesMapper")
public interface ReportCellRulesMapper extends HussarMapper<ReportCellRules> {

}
