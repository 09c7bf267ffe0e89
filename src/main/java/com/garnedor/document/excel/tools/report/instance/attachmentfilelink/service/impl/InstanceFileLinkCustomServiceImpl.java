/*
 * Stores, lists and removes the rows that link files to a report instance, and clones such rows
 * from template links or from other instance rows under a new report. The three ApiResponse
 * methods serve the controller: they catch every exception and turn it into a fail response
 * carrying the exception message. The report-level list, delete and copy methods do no catching,
 * so their errors reach the caller. Every new row gets a fresh IdWorker id before saving, so the
 * batch saves add rows and never overwrite existing ones.
 */
package com.garnedor.document.excel.tools.report.instance.attachmentfilelink.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.dao.InstanceFileLinkMapper;
import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.model.ReportToolInstanceAttachmentFileLink;
import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.service.InstanceFileLinkCustomService;
import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.vo.AddAttachmentFileParamVo;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.model.ReportToolTemplateAttachmentFileLink;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 报表实例附件文件对应关系表 服务实现类
 * </p>
 *
 */
@Service("excel.tools.report.instance.attachmentFileLink.service.impl.instanceFileLinkCustomService")
public class InstanceFileLinkCustomServiceImpl
        extends HussarServiceImpl<InstanceFileLinkMapper, ReportToolInstanceAttachmentFileLink> implements InstanceFileLinkCustomService {

    /**
     * Mapper for the link table, used directly for every single-row insert, delete and select
     * below.
     */
    @Autowired
    private InstanceFileLinkMapper instanceFileLinkMapper;


    /**
     * 新增报表实例附件
     *
     * @param param 参数实体类
     * @return ApiResponse
     */
    @Override
    public ApiResponse<Map<String, Object>> addAttachmentFile(AddAttachmentFileParamVo param) {
        try {
            // With no logged-in user there is no creator to record, so the add stops with a fail
            // response before touching the database.
            SecurityUser user = BaseSecurityUtil.getUser();
            if (user == null) {
                return ApiResponse.fail("当前登录失效");
            }
            ReportToolInstanceAttachmentFileLink reportToolInstanceAttachmentFileLink = new ReportToolInstanceAttachmentFileLink();
            // Long.valueOf throws NumberFormatException for null or non-numeric text; the catch
            // below turns that into a fail response with the exception message.
            Long reportId = Long.valueOf(param.getReportId());
            String fileId = param.getFileId();
            String fileName = param.getFileName();
            String filePath = param.getFilePath();
            String fileType = param.getFileType();
            // Type is set only when sent, so an absent value leaves whatever default the entity
            // holds.
            if (param.getType() != null) {
                reportToolInstanceAttachmentFileLink.setType(param.getType());
            }
            String userName = user.getUserName();
            Long userId = user.getId();
            LocalDateTime now = LocalDateTime.now();
            // The primary key is generated here, so the row has its id before the insert runs.
            Long id = IdWorker.getId(new Date());
            reportToolInstanceAttachmentFileLink.setId(id);
            reportToolInstanceAttachmentFileLink.setReportId(reportId);
            reportToolInstanceAttachmentFileLink.setFileId(fileId);
            reportToolInstanceAttachmentFileLink.setFileName(fileName);
            reportToolInstanceAttachmentFileLink.setFilePath(filePath);
            reportToolInstanceAttachmentFileLink.setFileType(fileType);
            reportToolInstanceAttachmentFileLink.setCreateId(userId);
            reportToolInstanceAttachmentFileLink.setCreateName(userName);
            reportToolInstanceAttachmentFileLink.setCreateTime(now);

            int i = instanceFileLinkMapper.insert(reportToolInstanceAttachmentFileLink);
            if (i > 0) {
                return ApiResponse.success("新增成功");
            } else {
                return ApiResponse.fail("新增失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResponse.fail(e.getMessage());
        }
    }


    /**
     * 删除报表实例附件
     *
     * @param param 参数实体类
     * @return ApiResponse
     */
    @Override
    public ApiResponse<Map<String, Object>> delAttachmentFile(Map<String, Object> param) {
        try {
            // A missing ids entry makes toString throw, which ends in the catch as a fail
            // response.
            String ids = param.get("ids").toString();
            String[] idsArr = ids.split(",");
            int count = 0;
            int n = 0;
            // count tallies non-empty ids and n tallies rows actually deleted. For "11,,12" the
            // empty middle part is skipped, so count is 2. If id 12 has no row, n is 1 and the
            // result is fail, even though row 11 was deleted.
            for (int i = 0; i < idsArr.length; i++) {
                if (idsArr[i] == null || idsArr[i].equals("")) {
                    continue;
                }
                count += 1;
                int m = instanceFileLinkMapper.deleteById(idsArr[i]);
                if (m > 0) {
                    n += 1;
                }
            }
            // An ids value with no non-empty parts, such as ",", leaves both counts at zero and
            // reports success.
            if (n == count) {
                return ApiResponse.success("删除成功");
            } else {
                return ApiResponse.fail("删除失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResponse.fail(e.getMessage());
        }

    }


    /**
     * 查询报表实例附件
     *
     * @param param 参数实体类
     * @return ApiResponse
     */
    @Override
    public ApiResponse<List<ReportToolInstanceAttachmentFileLink>> getAttachmentFileList(Map<String, Object> param) {
        try {
            // A missing reportId entry throws here and is answered with a fail response. The id
            // stays text and is compared to the column as given.
            String reportId = param.get("reportId").toString();
            QueryWrapper<ReportToolInstanceAttachmentFileLink> queryWrapper = new QueryWrapper<>();
            queryWrapper.lambda().eq(ReportToolInstanceAttachmentFileLink::getReportId, reportId);
            List<ReportToolInstanceAttachmentFileLink> reportToolInstanceAttachmentFileLinkList = instanceFileLinkMapper.selectList(queryWrapper);
            return ApiResponse.success(reportToolInstanceAttachmentFileLinkList);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResponse.fail(e.getMessage());
        }

    }

    /**
     * 根据reportId查询附件文件集合
     *
     * @param reportId 报表ID
     * @return 附件文件集合
     */
    @Override
    public List<ReportToolInstanceAttachmentFileLink> getListByReportId(String reportId) {
        // Same filter as getAttachmentFileList, but without the response wrapper or exception
        // capture.
        QueryWrapper<ReportToolInstanceAttachmentFileLink> ew = new QueryWrapper<>();
        ew.lambda().eq(ReportToolInstanceAttachmentFileLink::getReportId, reportId);
        return instanceFileLinkMapper.selectList(ew);
    }

    /**
     * 根据reportId删除对应的附件
     *
     * @param reportId 报表ID
     */
    @Override
    public void deleteByReportId(String reportId) {
        // Reads the rows first and deletes by their ids, so one select and one batch delete are
        // issued.
        List<ReportToolInstanceAttachmentFileLink> reportAttachmentFileLinkList = getListByReportId(reportId);
        // Returns early when nothing matches, so deleteBatchIds is never called with an empty id
        // list.
        if (CollectionUtils.isEmpty(reportAttachmentFileLinkList)) {
            return;
        }
        List<Long> ids = reportAttachmentFileLinkList.stream().map(ReportToolInstanceAttachmentFileLink::getId).collect(Collectors.toList());
        instanceFileLinkMapper.deleteBatchIds(ids);
    }


    /**
     * 根据报表ID获取并保存对应的文件
     *
     * @param reportId               报表ID
     * @param attachmentFileLinkList 附件文件数据集合
     */
    @Override
    public void saveByReportIdAndTemplateFiles(String reportId,
                                               List<ReportToolTemplateAttachmentFileLink> attachmentFileLinkList) {
        // A null id or list does nothing; an empty list still reaches saveOrUpdateBatch with
        // nothing to save.
        if (reportId == null || attachmentFileLinkList == null) {
            return;
        }
        List<ReportToolInstanceAttachmentFileLink> reportAttachmentFileLinkList = new ArrayList<>();
        for (ReportToolTemplateAttachmentFileLink reportTempAttachmentFileLink : attachmentFileLinkList) {
            ReportToolInstanceAttachmentFileLink reportAttachmentFileLink = new ReportToolInstanceAttachmentFileLink();
            // Each copy gets a new id, so the template row is never overwritten and one template
            // file can feed many reports.
            reportAttachmentFileLink.setId(IdWorker.getId(new Date()));
            // Parsed once per file; a non-numeric reportId throws NumberFormatException straight
            // to the caller.
            reportAttachmentFileLink.setReportId(Long.valueOf(reportId));
            // Only file id, name, path and the creator fields carry over. fileType and type are
            // not copied, and the creator is the template's, not the current user.
            reportAttachmentFileLink.setFileId(reportTempAttachmentFileLink.getFileId());
            reportAttachmentFileLink.setFileName(reportTempAttachmentFileLink.getFileName());
            reportAttachmentFileLink.setFilePath(reportTempAttachmentFileLink.getFilePath());
            reportAttachmentFileLink.setCreateId(reportTempAttachmentFileLink.getCreateId());
            reportAttachmentFileLink.setCreateName(reportTempAttachmentFileLink.getCreateName());
            reportAttachmentFileLink.setCreateTime(reportTempAttachmentFileLink.getCreateTime());
            reportAttachmentFileLinkList.add(reportAttachmentFileLink);
        }
        this.saveOrUpdateBatch(reportAttachmentFileLinkList);
    }

    /**
     * Re-keys the given instance rows in place, setting reportId and a fresh id on each, then
     * saves them. The caller's objects end up carrying the new ids, and the source rows stay
     * untouched. A null or empty list is ignored. A null or non-numeric reportId throws
     * NumberFormatException on the first row.
     */
    @Override
    public void saveOrUpdateByBusinessIdCopy(String reportId, List<ReportToolInstanceAttachmentFileLink> attachmentFileLinkList) {
        if(CollectionUtils.isNotEmpty(attachmentFileLinkList)){
            attachmentFileLinkList.forEach(file->{
                file.setReportId(Long.valueOf(reportId));
                file.setId(IdWorker.getId(new Date()));
            });
            this.saveOrUpdateBatch(attachmentFileLinkList);
        }
    }

}
