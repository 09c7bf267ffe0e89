/*
 * Stand-in for the host platform's report service of the Excel report application
 * (com.garnedor.hussar): the reports are rows of SYS_REPORT in the program's database
 * (db/application_report.sql). Reading with extra parameters goes through the hook that they name,
 * as the host calls a plug-in's hook (IReportHookService).
 */
package com.garnedor.hussar.application.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garnedor.hussar.application.hook.service.IReportHookService;
import com.garnedor.hussar.application.report.Dto.SysReportExtDto;
import com.garnedor.hussar.application.report.dao.SysReportMapper;
import com.garnedor.hussar.application.report.model.SysReport;
import com.garnedor.hussar.application.report.service.ISysReportService;
import com.garnedor.hussar.application.reportsnapshot.dao.SysReportSnapshotMapper;
import com.garnedor.hussar.application.reportsnapshot.model.SysReportSnapshot;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SysReportServiceImpl implements ISysReportService {
    private static final String HOOK_SUFFIX = "ReportHookServiceImpl";

    @Autowired
    private SysReportMapper sysReportMapper;

    @Autowired
    private SysReportSnapshotMapper sysReportSnapshotMapper;

    @Autowired(required = false)
    private Map<String, IReportHookService> reportHooks = Collections.emptyMap();

    @Override
    public SysReport getSysReportById(Long reportId) {
        return reportId == null ? null : sysReportMapper.selectById(reportId);
    }

    @Override
    public SysReport getSysReportById(Long reportId, String exParam) {
        IReportHookService hook = hookOf(exParam);
        if (hook == null) {
            return getSysReportById(reportId);
        }
        SysReport sysReport = getSysReportById(hook.getSysReportBefore(reportId, exParam));
        hook.getSysReportAfter(sysReport, exParam);
        return sysReport;
    }

    public Long addReport(SysReport sysReport) {
        return sysReportMapper.insert(sysReport) > 0 ? sysReport.getReportId() : null;
    }

    public Boolean editReport(SysReport sysReport) {
        return sysReport.getReportId() != null && sysReportMapper.updateById(sysReport) > 0;
    }

    @Override
    public Long addReportWithAuth(SysReportExtDto sysReportExtDto) {
        return addReport(sysReportExtDto);
    }

    @Override
    public boolean editReportWithAuth(SysReportExtDto sysReportExtDto) {
        return editReport(sysReportExtDto);
    }

    @Override
    public boolean delReport(List<Long> reportIds, boolean delSnapshot, boolean needSyncResource) {
        if (reportIds == null || reportIds.isEmpty()) {
            return false;
        }
        if (delSnapshot) {
            sysReportSnapshotMapper.delete(Wrappers.<SysReportSnapshot>lambdaQuery().in(SysReportSnapshot::getReportId, reportIds));
        }
        return sysReportMapper.deleteBatchIds(reportIds) > 0;
    }

    /**
     * The hook named by the extra parameters' "preHookName", or none.
     */
    private IReportHookService hookOf(String exParam) {
        if (exParam == null || exParam.trim().isEmpty()) {
            return null;
        }
        JSONObject params;
        try {
            params = JSON.parseObject(exParam);
        } catch (RuntimeException e) {
            return null;
        }
        String preHookName = params == null ? null : params.getString("preHookName");
        return preHookName == null || preHookName.isEmpty() ? null : reportHooks.get(preHookName + HOOK_SUFFIX);
    }
}
