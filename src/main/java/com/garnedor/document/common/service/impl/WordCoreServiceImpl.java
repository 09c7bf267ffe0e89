/*
 * Thin service facade that forwards each report generation request unchanged to the injected word
 * generation service and returns its ApiResponse as is, so all generation logic, validation and
 * error handling live in that delegate.
 */
package com.garnedor.document.common.service.impl;

import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.service.IWordCoreService;
import com.garnedor.document.common.word.service.IWordGenerateService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Word核心模块服务类,Word核心模块指的是生成报告服务模块相关复用功能。
 *
 *          </p>
 */
@Service("com.garnedor.document.common.service.impl.WordCoreServiceImpl")
public class WordCoreServiceImpl implements IWordCoreService {

    /**
     * Every method here depends on this injected delegate, so each call fails unless the bean is
     * present.
     */
    @Resource
    private IWordGenerateService wordGenerateService;

    @Override
    public ApiResponse<Object> generateWordReport(GenerateReportParam generateReportParam) {
        return wordGenerateService.generateWordReport(generateReportParam);
    }

    @Override
    public ApiResponse<Object> generateWordReportIncrement(GenerateReportParam generateReportParam) {
        return wordGenerateService.generateWordReportIncrement(generateReportParam);
    }

    /**
     * 根据模板生成报告
     *
     * @param generateReportParam
     * @return ApiResponse<Object>
     */
    @Override
    public ApiResponse<Object> generateWordReportFromTemplate(GenerateReportParam generateReportParam) {
        return wordGenerateService.generateWordReportFromTemplate(generateReportParam);
    }
}
