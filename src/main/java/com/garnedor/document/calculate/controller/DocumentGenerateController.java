/*
 * Exposes four POST endpoints under /hussarDocument/calculate. Each endpoint takes a
 * GenerateReportParam JSON body and hands it straight to DocumentGenerateService, returning the
 * service's ApiResponse unchanged. The controller keeps no state beyond the injected service, so
 * all generation logic, checks and error handling live in that service. Two endpoints produce
 * reports and two only build data sets, and each pair has a full and an incremental form. The
 * class is also tagged for audit logging and Swagger documentation.
 */
package com.garnedor.document.calculate.controller;

import com.garnedor.document.calculate.service.DocumentGenerateService;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文档生成控制器
 *
 */
@RestController("com.garnedor.document.calculate.controller.DocumentGenerateController")
@RequestMapping("/hussarDocument/calculate")
@AuditLog(moduleName = "文档生成")
@Api(tags = "文档生成控制器")
public class DocumentGenerateController {

    @Resource
    private DocumentGenerateService documentGenerateService;

    /**
     * 生成报告
     * @param generateReportParam
     * @return
     */
    @ApiOperation("文档占位符替换生成")
    @PostMapping("/generateReport")
    public ApiResponse<Object> generateReport(@RequestBody GenerateReportParam generateReportParam) {
        // The body is passed as-is; a missing or empty JSON body is rejected by Spring before this
        // runs, since @RequestBody is required by default.
        return this.documentGenerateService.generateReport(generateReportParam);
    }

    /**
     * 生成报告
     * @param generateReportParam
     * @return
     */
    @ApiOperation("文档占位符替换生成")
    @PostMapping("/generateReportIncrement")
    public ApiResponse<Object> generateReportIncrement(@RequestBody GenerateReportParam generateReportParam) {
        // Takes the same request body as generateReport, but builds the data set with
        // buildDataSetIncrement and stores the report through generateReportIncrement.
        return this.documentGenerateService.generateReportIncrement(generateReportParam);
    }
    /**
     * 构造文档数据
     * @param generateReportParam
     * @return
     */
    @ApiOperation("构造文档数据集")
    @PostMapping("/constructDocumentDS")
    public ApiResponse<Object> constructDocumentDS(@RequestBody GenerateReportParam generateReportParam) {
        // Returns only the assembled data set; no report is stored here.
        return this.documentGenerateService.constructDocumentDS(generateReportParam);
    }
    /**
     * 构造文档数据
     * @param generateReportParam
     * @return
     */
    @ApiOperation("增量构造文档数据集")
    @PostMapping("/constructDocumentDSIncrement")
    public ApiResponse<Object> constructDocumentDSIncrement(@RequestBody GenerateReportParam generateReportParam) {
        // Incremental form of constructDocumentDS, reached at its own path but taking the same
        // request type.
        return this.documentGenerateService.constructDocumentDSIncrement(generateReportParam);
    }

    /**
     * Returns its argument unchanged; being static and without a mapping annotation, it is not
     * exposed as an HTTP route.
     */
    public static String extends_(String s) {
        return s;
    }
}
