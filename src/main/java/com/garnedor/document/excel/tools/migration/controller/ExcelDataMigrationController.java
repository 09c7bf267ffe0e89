/*
 * Exposes a GET endpoint that starts the historical spreadsheet migration. It passes an optional
 * start date, an optional end date and an optional list of document ids unchanged to
 * ExcelDataMigrationService. The endpoint returns nothing, so the outcome of a run can be seen
 * only in the service's logs.
 */
package com.garnedor.document.excel.tools.migration.controller;

import com.garnedor.document.excel.tools.migration.service.ExcelDataMigrationService;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 *
 *  Excel数据迁移
 *
 */
@RestController("excel.tools.migration.controller.ExcelDataMigrationController")
@AuditLog(moduleName = "Excel报告-数据迁移")
@RequestMapping("/document/excel/update/migration/")
public class ExcelDataMigrationController {

    /**
     * This service does all the work. The controller only maps request parameters onto its single
     * method.
     */
    @Autowired
    private ExcelDataMigrationService excelDataMigrationService;

    /**
     * 数据迁移，根据时间段、根据文档ID进行迁移
     * @param createTimeStart 开始时间
     * @param createTimeEnd 结束时间
     * @param docIds 文档id列表
     *
     */
    @GetMapping("/excelHistoryDataMigration")
    public void excelHistoryDataMigration(@RequestParam(value = "createTimeStart", required = false)String createTimeStart,@RequestParam(value = "createTimeEnd", required = false)String createTimeEnd,
                                          @RequestParam(value = "docIds", required = false)List<String> docIds){
        // The call runs in the request thread and returns only after every batch is done. Dates
        // must use the yyyy-MM-dd pattern, or parsing fails before the service's try block. If all
        // three parameters are left out, every instance row is migrated.
        excelDataMigrationService.excelHistoryDataMigration(createTimeStart, createTimeEnd, docIds);
    }


}
