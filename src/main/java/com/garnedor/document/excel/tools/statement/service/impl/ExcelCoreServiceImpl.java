/*
 * Exposes the Excel report operations to outside callers by handing each call straight to the
 * injected generate service, with no checks, logging or conversion of its own. Each method passes
 * its argument to the delegate method of the same name and returns that method's result unchanged,
 * so validation, errors and transactions are whatever the delegate does. This class holds no state
 * between calls, so nothing here ties a pre-create to a later fill or rollback.
 */
package com.garnedor.document.excel.tools.statement.service.impl;

import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.excel.tools.statement.service.IExcelCoreService;
import com.garnedor.document.excel.tools.statement.service.IExcelGenerateService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * excel核心公用的实现类
 */
@Service(value = "com.garnedor.document.excel.tools.core.excel.service.impl.ExcelCoreServiceImpl")
@HussarTokenDs
public class ExcelCoreServiceImpl implements IExcelCoreService {

    /**
     * Sole collaborator: every public method forwards to it, so replacing this bean changes all
     * report generation behaviour at once.
     */
    @Autowired
    private IExcelGenerateService excelGenerateService;


    /**
     * 生成excel报表 （外部调用）
     *
     * @param generateReportParam 参数
     */
	@Override
    public ApiResponse<Object> generateExcelReport(GenerateReportParam generateReportParam) {
        return excelGenerateService.generateExcelReport(generateReportParam);
    }

    /**
     * 模版生成excel报表 （外部调用）
     *
     * @param generateReportParam 参数
     */
    @Override
    public ApiResponse<Object> generateExcelReportFromTemplate(GenerateReportParam generateReportParam) {
        return excelGenerateService.generateExcelReportFromTemplate(generateReportParam);
    }

    /**
     * 预创建excel报表 （外部调用）
     *
     * @param generateReportParam 参数
     */
    @Override
    public Long preCreateExcelReportFromTemplate(GenerateReportParam generateReportParam) {
        // Unlike its neighbours this returns the delegate's Long directly rather than an
        // ApiResponse, so a null from the delegate reaches the caller as null.
        return excelGenerateService.preCreateExcelReportFromTemplate(generateReportParam);
    }

    /**
     * 填充预创建的excel报表 （外部调用）
     *
     * @param generateReportParam 参数
     */
    @Override
    public ApiResponse<Object> fillPreCreatedExcelReport(GenerateReportParam generateReportParam) {
        return excelGenerateService.fillPreCreatedExcelReport(generateReportParam);
    }

    /**
     * 回滚预创建的excel报表 （外部调用）
     *
     * @param snapshotId 快照id
     */
    @Override
    public boolean rollbackPreCreatedExcelReport(Long snapshotId) {
        // Takes only the snapshot id, not the full parameter object; the delegate's boolean is
        // returned as is.
        return excelGenerateService.rollbackPreCreatedExcelReport(snapshotId);
    }

    /**
     * 增量生成excel报表 （外部调用）
     *
     * @param generateReportParam 参数
     */
    @Override
    public ApiResponse<Object> incrementGenerateExcelReport(GenerateReportParam generateReportParam) {
        return excelGenerateService.incrementGenerateExcelReport(generateReportParam);
    }
}
