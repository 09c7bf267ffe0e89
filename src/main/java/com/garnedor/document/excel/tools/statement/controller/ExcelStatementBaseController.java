/*
 * Exposes one HTTP POST endpoint at /document/excel/base/statement/edit. It reads a report
 * snapshot from the JSON request body and hands it to the injected statement service. The
 * controller keeps no state of its own and only wraps the service's boolean result in a success
 * response.
 */
package com.garnedor.document.excel.tools.statement.controller;

import com.garnedor.document.excel.tools.statement.service.IExcelStatementBaseService;
import com.garnedor.hussar.application.reportsnapshot.model.SysReportSnapshot;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 报告实例基本功能控制器
 */
@RestController
@RequestMapping("/document/excel/base/statement")
public class ExcelStatementBaseController {

    /**
     * Excel报告实例基本功能接口
     */
    @Resource
    private IExcelStatementBaseService statementBaseService;

    /**
     * 编辑Excel报告实例
     */
    @ApiOperation("Excel报告模板编辑")
    @PostMapping("/edit")
    public ApiResponse<Boolean> editExcelStatement(@RequestBody SysReportSnapshot sysReportSnapshot) {
        // Whatever boolean the service returns, false included, goes through ApiResponse.success,
        // because this method adds no check of its own.
        return ApiResponse.success(statementBaseService.editExcelStatement(sysReportSnapshot));
    }

}
