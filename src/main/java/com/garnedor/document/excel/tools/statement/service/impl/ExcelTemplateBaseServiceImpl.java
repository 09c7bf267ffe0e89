/*
 * Creates, edits, copies, reads and deletes report templates through the report service's
 * auth-aware add and edit calls. Every write wraps the SysReport in a SysReportExtDto with
 * needSyncResource set to false before handing it over. After a successful add or edit,
 * updateDocumentByTemplate is called with the report id as a string, the report name and the group
 * id, so each template keeps a matching document record. Copying writes only the report row and no
 * document, and deletion forwards the caller's isDelStatement flag unchanged.
 */
package com.garnedor.document.excel.tools.statement.service.impl;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garnedor.document.excel.tools.core.common.utils.CheckUtil;
import com.garnedor.document.excel.tools.statement.service.IExcelTemplateBaseService;
import com.garnedor.document.excel.tools.word.service.IExcelWordCommonService;
import com.garnedor.hussar.application.report.Dto.SysReportExtDto;
import com.garnedor.hussar.application.report.model.SysReport;
import com.garnedor.hussar.application.report.service.ISysReportService;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * excel基础模板公用的实现类
 *
 */
@Service(value = "com.garnedor.document.excel.tools.statement.service.impl.ExcelTemplateBaseServiceImpl")
@HussarTokenDs
public class ExcelTemplateBaseServiceImpl implements IExcelTemplateBaseService {
    @Resource
    private IExcelWordCommonService excelWordCommonService;
    @Resource
    private ISysReportService sysReportService;

    private static final Logger logger = LoggerFactory.getLogger(ExcelTemplateBaseServiceImpl.class);


    /**
     * 新增模板 （内部调用）
     *
     * @param sysReport 报表
     * @return Long 报表id
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public Long addExcelTemplate(SysReport sysReport) {
        logger.info("调用 报表的拓展方法 addReport 开始");
        // A template with no group is given the group CheckUtil derives from "1", so a group id is
        // set before saving.
        if (sysReport.getReportGroupId() == null) {
            sysReport.setReportGroupId(CheckUtil.checkGroupIdGetLong("1"));
        }
        SysReportExtDto sysReportExtDto = new SysReportExtDto(sysReport);
        sysReportExtDto.setNeedSyncResource(false);
        // A null id from the service skips the document update and is returned to the caller as
        // is.
        Long reportId = sysReportService.addReportWithAuth(sysReportExtDto);
        logger.info("调用 报表的新增方法 addReport 结束 返回的报表主键 reportId  {}", reportId);
        if (reportId != null) {
            // 更新模板对应的文档
            SysReport sysReportById = sysReportService.getSysReportById(reportId);
            String reportIdString = reportId.toString();
            String groupIdString = sysReportById.getReportGroupId().toString();
            excelWordCommonService.updateDocumentByTemplate(reportIdString, sysReportById.getReportName(), groupIdString);
        }
        logger.info("调用 报表的拓展方法 addReport 结束");
        return reportId;
    }

    /**
     * 编辑模板 （内部调用）
     *
     * @param sysReport 报表
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public boolean editExcelTemplate(SysReport sysReport) {
        logger.info("调用报表的拓展方法 editReport 开始");
        // Read before editing because the same id is used to reload the template and as the
        // document key.
        Long reportId = sysReport.getReportId();
        SysReportExtDto sysReportExtDto = new SysReportExtDto(sysReport);
        sysReportExtDto.setNeedSyncResource(false);
        boolean flag = sysReportService.editReportWithAuth(sysReportExtDto);
        logger.info("调用报表的编辑方法editReport结束 编辑方法的返回结果 flag {}", flag);
        logger.info("调用报表的编辑方法editReport结束 报表主键 reportId  {}", reportId);
        if (flag) {
            // The reload happens only when the edit reports success; the document then takes the
            // stored name and group, not the caller's values.
            SysReport sysReportById = sysReportService.getSysReportById(reportId);
            String reportIdString = reportId.toString();
            String groupIdString = sysReportById.getReportGroupId().toString();
            excelWordCommonService.updateDocumentByTemplate(reportIdString, sysReportById.getReportName(), groupIdString);
        }

        logger.info("调用 报表的拓展方法 editReport 结束");
        return flag;
    }

    /**
     * 新增模板 （内部调用 需要指定group）
     *
     * @param sysReport 报表
     * @param groupId   指定groupId
     * @return Long 报表id
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public Long addExcelTemplate(SysReport sysReport, String groupId) {
        logger.info("调用报表的拓展方法addReport开始");
        // The given group always replaces any group already on the report, after conversion by
        // CheckUtil.checkGroupIdGetLong.
        sysReport.setReportGroupId(CheckUtil.checkGroupIdGetLong(groupId));
        SysReportExtDto sysReportExtDto = new SysReportExtDto(sysReport);
        sysReportExtDto.setNeedSyncResource(false);
        Long reportId = sysReportService.addReportWithAuth(sysReportExtDto);
        logger.info("调用报表的新增方法 addReport 结束 返回的报表主键 reportId  {}", reportId);
        if (reportId != null) {
            String reportIdString = reportId.toString();
            // Unlike the other overload there is no reload: the document gets the caller's report
            // name and the raw groupId string, not the converted Long. Example: with groupId "7",
            // the converted value goes on the saved report while "7" itself goes to the document.
            excelWordCommonService.updateDocumentByTemplate(reportIdString, sysReport.getReportName(), groupId);
        }
        logger.info("调用报表的拓展方法 addReport 结束");
        return reportId;
    }

    /**
     * 复制模板，仅仅复制报表数据，不复制关联数据（内部调用）
     *
     * @param sysReport 源报表对象
     * @return Long 新建的报表id
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public Long copyExcelTemplate(SysReport sysReport) {
        logger.info("copyReport调用报表的方法 copyReport 开始");
        // Generates a new id and sets it on the caller's SysReport, overwriting its source id, so
        // the caller's object now carries the copy's id; no document is updated.
        Long id = IdWorker.getId(new Date());
        sysReport.setReportId(id);
        SysReportExtDto sysReportExtDto = new SysReportExtDto(sysReport);
        sysReportExtDto.setNeedSyncResource(false);
        Long reportId = sysReportService.addReportWithAuth(sysReportExtDto);
        logger.info("copyReport调用报表的新增方法 addReport 结束 返回的报表主键 reportId  {}", reportId);
        logger.info("copyReport调用报表的方法 copyReport 结束");
        return reportId;
    }

    /**
     * 查询模板 （内部调用）
     *
     * @param templateId 报表id
     */
    @Override
    public SysReport  getExcelTemplateById(Long templateId) {
        return sysReportService.getSysReportById(templateId);
    }

    /**
     * 删除模板 （内部调用）
     *
     * @param templateIds 报表id
     */
    @Override
    public boolean  delExcelTemplate(List<Long> templateIds, boolean isDelStatement) {
        // The third argument is always false here, and isDelStatement is passed through unchanged;
        // unlike the write methods, this one is not transactional.
        return sysReportService.delReport(templateIds, isDelStatement, false);
    }
}
