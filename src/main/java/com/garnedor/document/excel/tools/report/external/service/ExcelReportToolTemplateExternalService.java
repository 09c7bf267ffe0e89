package com.garnedor.document.excel.tools.report.external.service;

import com.garnedor.document.excel.tools.report.external.vo.ExcelDynamicDataStructureResultVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

/**
 * 给外部提供相关的服务接口
 *
 */
public interface ExcelReportToolTemplateExternalService {

    /**
     * 根据模板ID查询模板的动态数据字段结构的配置
     * @param templateId String：模板ID
     * @param reportId String：报告ID；非必填；当模板ID为空时，从报告实例表中查询模板ID
     */
    ApiResponse<List<ExcelDynamicDataStructureResultVo>> getTemplateDynamicDataStructure(String templateId, String reportId);
}
