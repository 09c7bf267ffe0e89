/*
 * Extends the platform's report-snapshot service so that snapshots added or edited here are also
 * passed to excelWordCommonService.updateDocumentByReport. The add and edit paths let the parent
 * class persist first. They then reload the stored snapshot and follow its reportId to the owning
 * template report through the injected template service, whose group becomes the document's group.
 * An overload takes the group from the caller instead. copyReport inserts with a pre-generated id
 * and makes no document call.
 */
package com.garnedor.document.excel.tools.report.impl;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garnedor.document.excel.tools.core.common.utils.CheckUtil;
import com.garnedor.document.excel.tools.word.service.IExcelWordCommonService;
import com.garnedor.hussar.application.report.model.SysReport;
import com.garnedor.hussar.application.reportsnapshot.Vo.SnapShotVo;
import com.garnedor.hussar.application.reportsnapshot.model.SysReportSnapshot;
import com.garnedor.hussar.application.reportsnapshot.service.impl.SysReportSnapShotServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 报表快照信息定义表服务实现类 拓展
 * </p>
 *
 */
@Primary
@Service("com.garnedor.document.excel.tools.report.impl.ExcelInstanceReportServiceImpl")
public class ExcelInstanceReportServiceImpl extends SysReportSnapShotServiceImpl{

    /**
     * Called after each successful add or edit with the snapshot id, name and group id, all as
     * strings.
     */
    @Resource
    private IExcelWordCommonService excelWordCommonService;

    /**
     * Template-report service, used here only to look up the report a snapshot belongs to and read
     * its group id.
     */
    @Resource
    private ExcelTemplateReportServiceImpl reportExcelTemplateService;

    private static final Logger logger = LoggerFactory.getLogger(ExcelInstanceReportServiceImpl.class);

    /**
     * 拓展新增方法
     *
     * @param snapShotVo 报表快照信息定义表VO
     * @return 主键
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public Long addSnapshot(SnapShotVo snapShotVo) {
        logger.info("调用报表快照的拓展方法 addSnapshot 开始");
        // The parent performs the insert; a null id means nothing was stored, so the document step
        // is skipped.
        Long id = super.addSnapshot(snapShotVo);
        logger.info("调用 报表快照的新增方法 addSnapshot 结束 返回的报表主键 id  {}" , id);
        if(id!=null) {
            // The stored snapshot is reloaded because its reportId names the template report whose
            // group is used. Example: snapshot 42 with reportId "7" leads to report 7; if that
            // report's group is 3, the call becomes updateDocumentByReport("42", name, "3").
            SysReportSnapshot sysReportSnapshotById = getSysReportSnapshotById(id);
            String templateId = sysReportSnapshotById.getReportId();
            // The snapshot keeps reportId as a string, and it must parse as a long here; a
            // non-numeric value throws NumberFormatException.
            SysReport sysReportById = reportExcelTemplateService.getSysReportById(Long.valueOf(templateId));
            String reportIdString = id.toString();
            String groupIdString = sysReportById.getReportGroupId().toString();
            excelWordCommonService.updateDocumentByReport(reportIdString, sysReportSnapshotById.getSnapshotName(),groupIdString);
        }
        logger.info("调用 报表的拓展方法 addSnapshot 结束");
        return id;
    }

    /**
     * 拓展编辑方法
     *
     * @param sysReportSnapshot SysReportSnapshot
     * @return Boolean
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public Boolean editSnapshot(SysReportSnapshot sysReportSnapshot) {
        logger.info("调用报表的拓展方法 editSnapshot 开始");
        Long snapshotId = sysReportSnapshot.getSnapshotId();
        boolean flag = super.editSnapshot(sysReportSnapshot);
        logger.info("调用报表的编辑方法editSnapshot结束 编辑方法的返回结果 flag {}" , flag);
        logger.info("调用报表的编辑方法editSnapshot结束 报表主键 snapshotId  {}" , snapshotId);
        // The document entry is touched only when the parent reports a successful edit; a false
        // result is returned unchanged.
        if(flag) {
            SysReportSnapshot sysReportSnapshotById = getSysReportSnapshotById(snapshotId);
            String templateId = sysReportSnapshotById.getReportId();
            SysReport sysReportById = reportExcelTemplateService.getSysReportById(Long.valueOf(templateId));
            String reportIdString = snapshotId.toString();
            // When the template report is not found, the group falls back to "1"; otherwise
            // CheckUtil converts the report's group id to the string passed on.
            String groupIdString = sysReportById == null ? "1" : CheckUtil.checkGroupIdString(sysReportById.getReportGroupId());
            excelWordCommonService.updateDocumentByReport(reportIdString, sysReportSnapshotById.getSnapshotName(),groupIdString);
        }
        logger.info("调用 报表的拓展方法 editSnapshot 结束");
        return flag;
    }

    /**
     * 新增快照方法
     *
     * @param snapShotVo 快照VO
     * @param groupId 目录ID
     * @return java.lang.Long
     */
    @HussarTransactional(rollbackFor = Exception.class)
    public Long addSnapshot(SnapShotVo snapShotVo,String  groupId) {
        logger.info("调用报表快照的拓展方法 addSnapshot groupId  开始");
        // No reload or report lookup happens here: the caller's groupId and the name on the VO go
        // straight to the document service.
        Long id = super.addSnapshot(snapShotVo);
        logger.info("调用 报表快照的新增方法 addSnapshot 结束 groupId 返回的报表主键 id  {}" , id);
        if (id != null) {
            excelWordCommonService.updateDocumentByReport(String.valueOf(id), snapShotVo.getSnapshotName(),groupId);
        }
        logger.info("调用 报表的拓展方法 addSnapshot groupId 结束");
        return id;
    }

    /**
     *  复制报表
     * @param snapShotVo SnapShotVo
     * @return Long
     */
    @HussarTransactional(rollbackFor = Exception.class)
    public Long copyReport(SnapShotVo snapShotVo) {
        logger.info("调用报表的拓展方法 copyReport 开始");
        // The id is generated up front and set on the VO, so the copy gets a fresh primary key.
        Long id = IdWorker.getId(new Date());
        snapShotVo.setSnapshotId(id);
        // Inserts through the parent's addSnapshotBase; this method makes no document update.
        Long  reportId = super.addSnapshotBase(snapShotVo);
        logger.info("调用报表的新增方法 addSnapshot 结束 返回的报表主键 reportId  {}" , reportId);
        return reportId;
    }

}
