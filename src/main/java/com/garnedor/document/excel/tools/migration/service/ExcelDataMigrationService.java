package com.garnedor.document.excel.tools.migration.service;

import java.util.List;

/**
 * @className: ExcelDataMigrationService
 * @description: Excel数据迁移工具
 */
public interface ExcelDataMigrationService {
    /**
     * Returns void, so no result or count comes back to the caller.
     */
    public void excelHistoryDataMigration(String operateType, String id,List<String> excelIdList);
}
