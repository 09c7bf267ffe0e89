/*
 * REST endpoints under /document/common/core that hand report generation requests to the core
 * document service. They cover full and incremental placeholder generation, dynamic dataset
 * update, and combined generation of main and sub documents in synchronous and asynchronous forms.
 * Each handler forwards its JSON body unchanged and returns the service's ApiResponse as is.
 */
package com.garnedor.document.common.controller;

import com.garnedor.document.common.model.CombineDocGenerateReportFromTemplateParam;
import com.garnedor.document.common.model.CombineDocGenerateReportParam;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.service.IDocumentCoreService;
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
 * <p>
 * 报告公共核心功能控制器
 * </p>
 */
@RestController(value = "com.garnedor.document.common.controller.DocumentCoreCommonController")
@RequestMapping("/document/common/core")
@AuditLog(moduleName = "报告公共核心功能")
@Api(tags = "报告公共核心功能控制器")
public class DocumentCoreCommonController {

    /**
     * The only collaborator, and every endpoint in this controller delegates to it.
     */
    @Resource
    private IDocumentCoreService documentCoreService;

    /**
     * 文档占位符替换生成
     *
     * @param generateReportParam 生成文档参数
     */
    @ApiOperation("文档占位符替换生成")
    @PostMapping("/generateReport")
    public ApiResponse<Object> generateReport(@RequestBody GenerateReportParam generateReportParam) {
        return documentCoreService.generateReport(generateReportParam);
    }

    /**
     * 文档占位符替换增量生成
     *
     * @param generateReportParam 生成文档参数
     */
    @ApiOperation("文档占位符替换增量生成")
    @PostMapping("/generateReportIncrement")
    public ApiResponse<Object> generateReportIncrement(@RequestBody GenerateReportParam generateReportParam) {
        // Takes the same parameter type as full generation, so the service alone decides what the
        // incremental variant does differently.
        return documentCoreService.generateReportIncrement(generateReportParam);
    }

    /**
     * 数据集动态更新
     *
     * @param datasetId 数据集ID
     */
    @ApiOperation("数据集动态更新")
    @PostMapping("/dynamicUpdateDataset")
    public ApiResponse<Long> dynamicUpdateDataset(@RequestBody Long datasetId) {
        // The body is a bare JSON number such as 42, not an object with a datasetId field.
        return documentCoreService.dynamicUpdateDataset(datasetId);
    }

    /**
     * 主子文档合并一站式全量生成（同步）
     *
     * @param param 合并生成参数
     */
    @ApiOperation("子文档合并一站式全量生成（同步）")
    @PostMapping("/combineGenerate")
    public ApiResponse<Object> combineGenerate(@RequestBody CombineDocGenerateReportFromTemplateParam param) {
        // Uses the from-template parameter type, the same one the asynchronous endpoint takes.
        return documentCoreService.combineDocAndGenerateReportFromTemplate(param);
    }

    /**
     * 主子文档合并一站式全量生成（异步）
     *
     * @param param 合并生成参数
     */
    @ApiOperation("子文档合并一站式全量生成（异步）")
    @PostMapping("/combineGenerateAsync")
    public ApiResponse<Object> combineGenerateAsync(@RequestBody CombineDocGenerateReportFromTemplateParam param) {
        // Passes null as the second argument, and the service defines what null means there.
        return documentCoreService.combineDocAndGenerateReportFromTemplateAsync(param, null);
    }

    /**
     * 主子文档合并生成报告（同步）
     *
     * @param param 合并生成参数
     */
    @ApiOperation("子文档合并生成报告（同步）")
    @PostMapping("/combineDocAndGenerateReport")
    public ApiResponse<Object> combineDocAndGenerateReport(@RequestBody CombineDocGenerateReportParam param) {
        // Takes a different parameter type from the two combine-generate endpoints, so request
        // bodies cannot be swapped between them.
        return documentCoreService.combineDocAndGenerateReport(param);
    }

}
