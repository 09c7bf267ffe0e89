/*
 * Stand-in for the host platform's report hook (com.garnedor.hussar): a plug-in's hook, called by
 * the report service around reading a report when the caller's extra parameters name the hook
 * (their "preHookName"; the hook is the bean named <preHookName>ReportHookServiceImpl).
 */
package com.garnedor.hussar.application.hook.service;

import com.garnedor.hussar.application.report.model.SysReport;

public interface IReportHookService {

    /**
     * Before the report is read: gives the id of the report to read.
     */
    Long getSysReportBefore(Long reportId, String exParam);

    /**
     * After the report is read: may change the report that is handed back.
     */
    void getSysReportAfter(SysReport sysReport, String exParam);
}
