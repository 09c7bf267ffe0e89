/*
 * Creates, edits, copies, reads and deletes report snapshots, called statements here, through the
 * snapshot service, and keeps a matching document record in step with them. Adding and editing
 * first write the snapshot. Only when that write succeeds do they call updateDocumentByReport with
 * the snapshot id as a string, its name and a group id. Copying and plain deletion touch only the
 * snapshot, while rolling back a pre-created statement also removes its template-to-report
 * mapping. Edit, add, copy and rollback run under HussarTransactional with rollbackFor set to
 * Exception; the read and delete methods do not.
 */
package com.garnedor.document.excel.tools.statement.service.impl;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl;
import com.garnedor.document.excel.tools.core.common.utils.CheckUtil;
import com.garnedor.document.excel.tools.statement.service.IExcelStatementBaseService;
import com.garnedor.document.excel.tools.word.service.IExcelWordCommonService;
import com.garnedor.hussar.application.report.model.SysReport;
import com.garnedor.hussar.application.report.service.ISysReportService;
import com.garnedor.hussar.application.reportsnapshot.Vo.SnapShotVo;
import com.garnedor.hussar.application.reportsnapshot.model.SysReportSnapshot;
import com.garnedor.hussar.application.reportsnapshot.service.ISysReportSnapShotService;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * excel基础公共实现类
 *
 */
@Service(value = "com.garnedor.document.excel.tools.statement.service.impl.ExcelStatementBaseServiceImpl")
@HussarTokenDs
public class ExcelStatementBaseServiceImpl implements IExcelStatementBaseService {
    @Resource
    private IExcelWordCommonService excelWordCommonService;

    @Resource
    private ISysReportService reportService;

    @Resource
    private ISysReportSnapShotService sysReportSnapShotService;
    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;

    private static final Logger logger = LoggerFactory.getLogger(ExcelStatementBaseServiceImpl.class);

    /**
     * 编辑报文 （内部调用）
     *
     * @param sysReportSnapshot 报文
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public boolean editExcelStatement(SysReportSnapshot sysReportSnapshot) {
        logger.info("调用报表的拓展方法 editSnapshot 开始");
        // Captured from the input before editing because the same id is needed again to reload the
        // saved snapshot and as the document key.
        Long snapshotId = sysReportSnapshot.getSnapshotId();
        boolean flag = sysReportSnapShotService.editSnapshot(sysReportSnapshot);
        logger.info("调用报表的编辑方法editSnapshot结束 编辑方法的返回结果 flag {}", flag);
        logger.info("调用报表的编辑方法editSnapshot结束 报表主键 snapshotId  {}", snapshotId);
        if (flag) {
            // Reloads the stored snapshot so the document gets the persisted name and the template
            // id held in reportId, not values from the caller's object.
            SysReportSnapshot sysReportSnapshotById = sysReportSnapShotService.getSysReportSnapshotById(snapshotId);
            Long templateId = sysReportSnapshotById.getReportId();
            SysReport sysReportById = reportService.getSysReportById(templateId);
            String reportIdString = snapshotId.toString();
            // Falls back to group "1" when no template is found for the snapshot; otherwise the
            // template's group id goes through CheckUtil.checkGroupIdString. Example: snapshot 42
            // whose template is absent updates document "42" in group "1".
            String groupIdString = sysReportById == null ? "1" : CheckUtil.checkGroupIdString(sysReportById.getReportGroupId());
            excelWordCommonService.updateDocumentByReport(reportIdString, sysReportSnapshotById.getSnapshotName(), groupIdString);
        }

        logger.info("调用 报表的拓展方法 editSnapshot 结束");
        return flag;
    }

    /**
     * 新增报文 （内部调用 需要指定group）
     *
     * @param snapShotVo 报文
     * @param groupId    指定groupId
     * @return Long 报文id
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public Long addExcelStatement(SnapShotVo snapShotVo, String groupId) {
        logger.info("调用报表快照的拓展方法 addSnapshot groupId  开始");
        Long id = sysReportSnapShotService.addSnapshot(snapShotVo);
        logger.info("调用 报表快照的新增方法 addSnapshot 结束 groupId 返回的报表主键 id  {}", id);
        // A null id means no snapshot was created, so no document is written. The groupId is
        // passed on as given, without the CheckUtil step used when editing.
        if (id != null) {
            excelWordCommonService.updateDocumentByReport(String.valueOf(id), snapShotVo.getSnapshotName(), groupId);
        }
        logger.info("调用 报表的拓展方法 addSnapshot groupId 结束");
        return id;
    }

    /**
     * 复制报文，仅仅复制报文数据，不复制关联数据（内部调用）
     *
     * @param snapShotVo 源报文
     * @return Long 新建的报文id
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public Long copyExcelStatement(SnapShotVo snapShotVo) {
        logger.info("调用报表的拓展方法 copyReport 开始");
        // A fresh id is generated and written onto the caller's VO, so the passed object is
        // changed; unlike add, no document is updated for the copy.
        Long id = IdWorker.getId(new Date());
        snapShotVo.setSnapshotId(id);
        Long reportId = sysReportSnapShotService.addSnapshotBase(snapShotVo);
        logger.info("调用报表的新增方法 addSnapshot 结束 返回的报表主键 reportId  {}", reportId);
        return reportId;
    }

    /**
     * 回滚预创建的excel报表（内部调用）
     *
     * @param statementId 快照id
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public boolean rollbackPreCreatedExcelStatement(Long statementId) {
        // 删除模板与报表的映射关系
        boolean commonDeleted = wordTypeInfoService.deleteByReportId(statementId);
        // 删除快照信息
        boolean snapshotDeleted = sysReportSnapShotService.delSnapshot(Collections.singletonList(statementId));
        // Both deletions have already run before this check, so a failed mapping delete does not
        // skip the snapshot delete; the result is true only when both report success.
        return commonDeleted && snapshotDeleted;
    }

    /**
     * 查询报文 （内部调用）
     *
     * @param statementId 报文id
     */
    @Override
    public SysReportSnapshot getExcelStatementById(Long statementId) {
        return sysReportSnapShotService.getSysReportSnapshotById(statementId);
    }

    /**
     * 删除报文 （内部调用）
     *
     * @param statementIds 报文id
     */
    @Override
    public boolean delExcelStatement(List<Long> statementIds) {
        // The snapshot service's result is returned directly, with no document cleanup here.
        return sysReportSnapShotService.delSnapshot(statementIds);
    }
}
