/*
 * Exposes two HTTP POST endpoints under /document/excel/base/template, add and edit. Each reads a
 * report template from the JSON request body and delegates to the injected template service. The
 * class holds no state beyond that service reference, and the two endpoints are independent, so no
 * call order is needed. The class-level audit annotation files both endpoints under one module
 * name.
 */
package com.garnedor.document.excel.tools.statement.controller;

import com.garnedor.document.excel.tools.statement.service.IExcelTemplateBaseService;
import com.garnedor.hussar.application.report.model.SysReport;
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
 * excel报告基本功能控制器
 */
@RestController
@RequestMapping("/document/excel/base/template")
@AuditLog(moduleName = "Excel报告模板基础功能")
@Api(tags = "Excel报告模板基础功能控制器")
public class ExcelTemplateBaseController {

    /**
     * 实现类对象
     */
    @Resource
    private IExcelTemplateBaseService templateBaseService;

    /**
     * 新增Excel报告模板
     */
    @ApiOperation("Excel报告模板新增")
    @PostMapping("/add")
    public ApiResponse<Long> addExcelTemplate(@RequestBody SysReport sysReport) {
        // The Long produced by addExcelTemplate is returned to the caller unchanged inside a
        // success response.
        return ApiResponse.success(templateBaseService.addExcelTemplate(sysReport));
    }

    /**
     * 编辑Excel报告模板
     */
    @ApiOperation("Excel报告模板编辑")
    @PostMapping("/edit")
    public ApiResponse<Boolean> editExcelTemplate(@RequestBody SysReport sysReport) {
        // As with add, the service's boolean, false included, is wrapped by ApiResponse.success,
        // with no check made here.
        return ApiResponse.success(templateBaseService.editExcelTemplate(sysReport));
    }

}
