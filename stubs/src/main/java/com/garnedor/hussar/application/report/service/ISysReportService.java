/*
 * Stand-in for the host platform's report service of the Excel report application
 * (com.garnedor.hussar): called members only; SysReportServiceImpl keeps the reports in the
 * program's database.
 */
package com.garnedor.hussar.application.report.service;

import com.garnedor.hussar.application.report.Dto.SysReportExtDto;
import com.garnedor.hussar.application.report.model.SysReport;

import java.util.List;

public interface ISysReportService {

    SysReport getSysReportById(Long reportId);

    /**
     * Reads the report through the hook that the extra parameters name (their "preHookName").
     */
    SysReport getSysReportById(Long reportId, String exParam);

    Long addReportWithAuth(SysReportExtDto sysReportExtDto);

    boolean editReportWithAuth(SysReportExtDto sysReportExtDto);

    /**
     * Deletes the reports, and with delSnapshot their snapshots too.
     */
    boolean delReport(List<Long> reportIds, boolean delSnapshot, boolean needSyncResource);
}
