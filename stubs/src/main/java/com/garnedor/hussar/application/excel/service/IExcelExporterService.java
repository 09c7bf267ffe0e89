/*
 * Stand-in for the host platform's Excel exporter (com.garnedor.hussar): called members only;
 * platform.stub.LocalExcelFiles writes a report's or snapshot's workbook to an .xlsx file.
 */
package com.garnedor.hussar.application.excel.service;

import com.garnedor.hussar.application.excel.Dto.ExcelExporterDto;

import java.util.List;
import java.util.Map;

public interface IExcelExporterService {

    /**
     * Exports the report (template) as configured: the stored file's id.
     */
    Long reportExportByConfig(ExcelExporterDto excelExporterDto, boolean async);

    /**
     * Exports the snapshot's sheets (all when none are named): the stored file's id.
     */
    Long exportSnapshotSheet(Long snapshotId, List<String> sheetIds, List<Map<String, Object>> charts);
}
