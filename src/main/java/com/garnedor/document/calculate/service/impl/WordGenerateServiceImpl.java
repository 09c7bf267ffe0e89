/*
 * A Spring bean, marked @Primary so it is chosen when several IWordGenerateService beans exist. It
 * implements each Word report operation by passing the same GenerateReportParam to the matching
 * DocumentGenerateService method and returning that ApiResponse unchanged.
 */
package com.garnedor.document.calculate.service.impl;

import com.garnedor.document.calculate.service.DocumentGenerateService;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.word.service.IWordGenerateService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import javax.annotation.Resource;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Word 报表生成服务实现
 * </p>
 *
 */
@Service("com.garnedor.document.calculate.service.impl.WordGenerateServiceImpl")
@Primary
public class WordGenerateServiceImpl implements IWordGenerateService {

    @Resource
    private DocumentGenerateService documentGenerateService;

    @Override
    public ApiResponse<Object> generateWordReport(GenerateReportParam generateReportParam) {
        return documentGenerateService.generateReport(generateReportParam);
    }

    @Override
    public ApiResponse<Object> generateWordReportIncrement(GenerateReportParam generateReportParam) {
        // No extra processing is done here; incremental behaviour lives in
        // generateReportIncrement.
        return documentGenerateService.generateReportIncrement(generateReportParam);
    }

    @Override
    public ApiResponse<Object> generateWordReportFromTemplate(GenerateReportParam generateReportParam) {
        return documentGenerateService.generateReportFromTemplate(generateReportParam);
    }
}
