/*
 * Stand-in for the host platform's report with its save options (com.garnedor.hussar): a copy of
 * the report, and whether the report's resources are synchronised on save.
 */
package com.garnedor.hussar.application.report.Dto;

import com.garnedor.hussar.application.report.model.SysReport;
import org.springframework.beans.BeanUtils;

public class SysReportExtDto extends SysReport {
    private boolean needSyncResource;

    public SysReportExtDto(SysReport sysReport) {
        BeanUtils.copyProperties(sysReport, this);
    }

    public void setNeedSyncResource(boolean needSyncResource) {
        this.needSyncResource = needSyncResource;
    }
}
