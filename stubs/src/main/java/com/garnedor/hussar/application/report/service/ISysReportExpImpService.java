/*
 * Stand-in for the host platform's report export and import (com.garnedor.hussar): called members
 * only; platform.stub.LocalReportTransfer writes a report to a migration folder and reads it back.
 */
package com.garnedor.hussar.application.report.service;

import com.garnedor.hussar.application.report.Vo.ReportImportCtx;

public interface ISysReportExpImpService {

    /**
     * Writes the report into the folder.
     */
    void exportReportInfo(Long reportId, String path, int exportType, String exParam);

    /**
     * Reads the report of the folder ctx.unZipPath and saves it under the id ctx.originalFilename
     * (and in ctx.groupId when given).
     */
    void importSingleReportFile(String importCacheKey, ReportImportCtx reportImportCtx);
}
