/*
 * Part of the host platform stand-in (com.garnedor.hussar): the Excel report application's report
 * export and import for migration packages. A report is written into the document's folder as
 * sysReport.json; importing reads it back and saves it under the id it is given (in the group
 * given, if any).
 */
package com.garnedor.hussar.platform.stub;

import cn.hutool.core.io.FileUtil;
import com.alibaba.fastjson.JSON;
import com.garnedor.hussar.application.report.Vo.ReportImportCtx;
import com.garnedor.hussar.application.report.dao.SysReportMapper;
import com.garnedor.hussar.application.report.model.SysReport;
import com.garnedor.hussar.application.report.service.ISysReportExpImpService;
import com.garnedor.hussar.support.exception.HussarException;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class LocalReportTransfer implements ISysReportExpImpService {
    private static final String REPORT_FILE = "sysReport.json";

    private final SysReportMapper sysReportMapper;

    public LocalReportTransfer(SysReportMapper sysReportMapper) {
        this.sysReportMapper = sysReportMapper;
    }

    @Override
    public void exportReportInfo(Long reportId, String path, int exportType, String exParam) {
        SysReport report = sysReportMapper.selectById(reportId);
        if (report == null) {
            throw new HussarException("报表不存在：" + reportId);
        }
        FileUtil.writeString(JSON.toJSONString(report), new File(path, REPORT_FILE), StandardCharsets.UTF_8);
    }

    @Override
    public void importSingleReportFile(String importCacheKey, ReportImportCtx reportImportCtx) {
        File file = new File(reportImportCtx.getUnZipPath(), REPORT_FILE);
        if (!file.isFile()) {
            throw new HussarException("导入包中没有报表：" + file.getName());
        }
        SysReport report = JSON.parseObject(FileUtil.readString(file, StandardCharsets.UTF_8), SysReport.class);
        report.setReportId(Long.valueOf(reportImportCtx.getOriginalFilename()));
        if (reportImportCtx.getGroupId() != null && !reportImportCtx.getGroupId().isEmpty()) {
            report.setReportGroupId(Long.valueOf(reportImportCtx.getGroupId()));
        }
        if (sysReportMapper.selectById(report.getReportId()) == null) {
            sysReportMapper.insert(report);
        } else {
            sysReportMapper.updateById(report);
        }
    }
}
