package com.garnedor.document.excel.tools.common.datasource.service;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.common.datasource.model.ReportToolTemplateDataSource;
import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * excel报表数据源服务
 * </p>
 */
public interface ExcelReportDataSourceService {

    /**
     * 处理，获得所有定义的key(如：{data.id, data.status})，并且保存到param中<br/>
     *
     * @param dataSourceList 数据源列表<br/>
     * @param templateId     模板ID<br/>
     * @param param          参数<br/>
     * @param cellRules      单元格规则列表<br/>
     * @return 返回处理后的参数<br/>
     */
    Map<String, Object> dealDataSource(List<ReportToolTemplateDataSource> dataSourceList,
                                       String templateId, JSONObject param, List<ReportCellRules> cellRules);

    /**
     * 根据类型获取模板数据源参数配置 ---getListByTemplateIdAndTypes
     *
     * @param templateId 模板id
     * @param types      模板数据源类型集合
     * @return {@link List} < {@link ReportToolTemplateDataSource}> 模板数据源参数配置列表
     */
    List<ReportToolTemplateDataSource> getListByTemplateIdAndTypes(String templateId, List<String> types);
}
