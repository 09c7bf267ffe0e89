/*
 * Extends the platform's report service so that template reports added or edited here are also
 * registered through excelWordCommonService.updateDocumentByTemplate under their group. The add
 * and edit paths let the parent persist first, then reload the stored report to read its name and
 * group. The instance-snapshot service calls getSysReportById on this bean to find a snapshot's
 * group. An overload places the report under a caller-given group, and copyReport inserts with a
 * freshly generated id and makes no document call.
 */
package com.garnedor.document.excel.tools.report.impl;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garnedor.document.excel.tools.core.common.utils.CheckUtil;
import com.garnedor.document.excel.tools.word.service.IExcelWordCommonService;
import com.garnedor.hussar.application.report.model.SysReport;
import com.garnedor.hussar.application.report.service.impl.SysReportServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 报表信息定义表服务实现类 拓展
 * </p>
 */
@Primary
@Service("com.garnedor.document.excel.tools.report.impl.ReportExcelTemplateServiceImpl")
public class ExcelTemplateReportServiceImpl extends SysReportServiceImpl {

    @Resource
    private IExcelWordCommonService excelWordCommonService;

    private static final Logger logger = LoggerFactory.getLogger(ExcelTemplateReportServiceImpl.class);

    /**
     * @param sysReport 报表信息定义表VO
     * @return 主键
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public Long addReport(SysReport sysReport) {
        logger.info("调用 报表的拓展方法 addReport 开始");
        // A report without a group is placed in the group that CheckUtil derives from "1", so the
        // reload below has a group to read.
        if (sysReport.getReportGroupId() == null) {
           sysReport.setReportGroupId(CheckUtil.checkGroupIdGetLong("1"));
        }
        Long reportId = super.addReport(sysReport);
        logger.info("调用 报表的新增方法 addReport 结束 返回的报表主键 reportId  {}" , reportId);
        if (reportId != null) {
            // Reload from storage so that the name and group sent on are the saved values,
            // including any default group set above.
            SysReport sysReportById = getSysReportById(reportId);
            String reportIdString = reportId.toString();
            String groupIdString = sysReportById.getReportGroupId().toString();
            excelWordCommonService.updateDocumentByTemplate(reportIdString, sysReportById.getReportName(),groupIdString);
        }
        logger.info("调用 报表的拓展方法 addReport 结束");
        return reportId;
    }

    /**
     * 拓展编辑方法
     *
     * @param sysReport SysReport
     * @return Boolean
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public Boolean editReport(SysReport sysReport) {
        logger.info("调用报表的拓展方法 editReport 开始");
        Long reportId = sysReport.getReportId();
        boolean flag = super.editReport(sysReport);
        logger.info("调用报表的编辑方法editReport结束 编辑方法的返回结果 flag {}" , flag);
        logger.info("调用报表的编辑方法editReport结束 报表主键 reportId  {}" , reportId);
        // Only a successful edit triggers the document update; the id read before the parent call
        // identifies the record to reload.
        if(flag) {
            SysReport sysReportById = getSysReportById(reportId);
            String reportIdString = reportId.toString();
            String groupIdString = sysReportById.getReportGroupId().toString();
            excelWordCommonService.updateDocumentByTemplate(reportIdString, sysReportById.getReportName(),groupIdString);
        }
        logger.info("调用 报表的拓展方法 editReport 结束");
        return flag;
    }

    /**
     * groupid新增报表
     *
     * @param sysReport 报表信息定义表VO
     * @param groupId   目录ID
     * @return java.lang.Long
     */
    @HussarTransactional(rollbackFor = Exception.class)
    public Long addReport(SysReport sysReport, String groupId) {
        logger.info("调用报表的拓展方法addReport开始");
        // The caller's groupId overrides any group already on the report. CheckUtil converts it to
        // a long for storage, while the document service receives the original string.
        sysReport.setReportGroupId(CheckUtil.checkGroupIdGetLong(groupId));
        Long reportId = super.addReport(sysReport);
        logger.info("调用报表的新增方法 addReport 结束 返回的报表主键 reportId  {}" , reportId);
        if (reportId != null) {
            String reportIdString = reportId.toString();
            excelWordCommonService.updateDocumentByTemplate(reportIdString, sysReport.getReportName(),groupId);
        }
        logger.info("调用报表的拓展方法 addReport 结束");
        return reportId;
    }

    /**
     * 复制新增报表
     * @param sysReport SysReport
     * @return Long
     */
    @HussarTransactional(rollbackFor = Exception.class)
    public Long copyReport(SysReport sysReport) {
        logger.info("copyReport调用报表的方法 copyReport 开始");

        // A fresh id replaces the source report's id, so the copy is inserted as a new record.
        Long id = IdWorker.getId(new Date());
        sysReport.setReportId(id);
        // This calls the parent's addReport directly, so neither the default group nor the
        // document update of this class's addReport applies.
        Long reportId = super.addReport(sysReport);
        logger.info("copyReport调用报表的新增方法 addReport 结束 返回的报表主键 reportId  {}" , reportId);
        logger.info("copyReport调用报表的方法 copyReport 结束");
        return reportId;
    }

}
