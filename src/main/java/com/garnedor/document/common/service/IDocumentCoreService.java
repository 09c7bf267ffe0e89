package com.garnedor.document.common.service;

import com.garnedor.document.common.callback.ReportCombineGenerateCallback;
import com.garnedor.document.common.callback.ReportGenerateCallback;
import com.garnedor.document.common.callback.ReportSecondReplaceCallback;
import com.garnedor.document.common.model.CombineDocGenerateReportFromTemplateParam;
import com.garnedor.document.common.model.CombineDocGenerateReportParam;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.model.GenerateReportSecondReplaceParam;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

/**
 *
 * 文档核心操作
 */
public interface IDocumentCoreService {
    /**基于占位符生成整篇文档*/
    ApiResponse<Object> generateReport(GenerateReportParam param);
    /**基于占位符增量生成单个占位符*/
    ApiResponse<Object> generateReportIncrement(GenerateReportParam param);
    /**基于模板生成文档*/
    ApiResponse<Object> generateReportFromTemplate(GenerateReportParam param);
    /**基于模板生成文档，异步执行，需要传入回调函数*/
    ApiResponse<Object> generateReportFromTemplateAsync(GenerateReportParam param, ReportGenerateCallback callback);
    /**基于一个父文档生成多个报告，根据参数列表中的名称进行替换*/
    ApiResponse<Object> generateReportSecondReplace(GenerateReportSecondReplaceParam param, ReportSecondReplaceCallback replaceCallback);
    /**基于一个父文档生成多个报告，异步执行，需要传入回调函数*/
    ApiResponse<Object> generateReportSecondReplaceAsync(GenerateReportSecondReplaceParam param, ReportSecondReplaceCallback replaceCallback);

    /**
     * 基于多个文档合并并生成一份报告
     */
    //合并多份文档并生成报告
    ApiResponse<Object> combineDocAndGenerateReportFromTemplate(CombineDocGenerateReportFromTemplateParam param);
    //合并多份文档并生成报告，异步执行，需要传入回调函数
    ApiResponse<Object> combineDocAndGenerateReportFromTemplateAsync(CombineDocGenerateReportFromTemplateParam param, ReportCombineGenerateCallback replaceCallback);
    //合并多份文档
    ApiResponse<Object> combineDocAndGenerateReport(CombineDocGenerateReportParam param);

    /**动态更新数据集:传入数据集ID*/
    ApiResponse<Long> dynamicUpdateDataset(Long dsId);



}
