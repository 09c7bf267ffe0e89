package com.garnedor.document.common.service;

import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

/**
 *
 * word清单报告核心操作
 */
public interface IWordCoreService {
    /**基于占位符生成整篇Word文档*/
    ApiResponse<Object> generateWordReport(GenerateReportParam param);
    /**基于占位符增量生成单个word占位符*/
    ApiResponse<Object> generateWordReportIncrement(GenerateReportParam param);
    /**基于模板生成word文档*/
    ApiResponse<Object> generateWordReportFromTemplate(GenerateReportParam param);

}
