/*
 * Manages the attachment-file rows linked to a report template. It inserts a single row stamped
 * with the logged-in user, deletes rows from a comma-separated id list, looks rows up by template
 * id, copies a component's attachment links onto a template and replaces a template's whole set.
 * The request-style methods catch every exception and return it as an ApiResponse failure carrying
 * the message; the business-id methods let exceptions propagate. Single inserts, queries and
 * single deletes go through TemplateFileLinkMapper, and batch save and remove go through
 * TemplateFileLinkService. saveOrUpdateByBusinessId calls deleteByBusinessId, which calls
 * getListByBusinessId to find what to remove.
 */
package com.garnedor.document.excel.tools.report.template.attachmentfilelink.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.dao.TemplateFileLinkMapper;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.model.ReportToolTemplateAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.service.TemplateFileLinkCustomService;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.service.TemplateFileLinkService;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.vo.AddTempAttachmentFileParamVo;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.dao.ComponentFileLinkMapper;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.model.ComponentAttachmentFileLink;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 模板级别附件文件链接
 * </p>
 *
 */
@Service("excel.tools.report.template.attachmentFileLink.TemplateFileLinkCustomServiceImpl")
public class TemplateFileLinkCustomServiceImpl implements TemplateFileLinkCustomService {

    /**
     * 模板级别附件文件链接mapper
     */
    @Autowired
    private TemplateFileLinkMapper templateFileLinkMapper;

    /**
     * Read only by templateComponentDrag, to load the component-level links that are copied onto a
     * template.
     */
    @Autowired
    private ComponentFileLinkMapper componentFileLinkMapper;

    /**
     * Used for the batch operations (saveOrUpdateBatch, removeByIds) that the mapper calls here do
     * not cover.
     */
    @Autowired
    private TemplateFileLinkService templateFileLinkService;

    /**
     * 新增模板级别附件文件
     *
     * @param param json数据
     * @return 新增成功或失败
     */
    @Override
    public ApiResponse<Map<String, Object>> addTempAttachmentFile(AddTempAttachmentFileParamVo param) {
        // Any exception below, from reading the parameters or from the insert, is caught and
        // returned as a failure with its message instead of propagating.
        try {
            SecurityUser user = BaseSecurityUtil.getUser();
            // Without a current user there is no creator id or name to stamp on the row, so the
            // request stops before anything is written.
            if (user == null) {
                return ApiResponse.fail("当前登录失效");
            }
            ReportToolTemplateAttachmentFileLink reportTempAttachmentFileLink = new ReportToolTemplateAttachmentFileLink();
            Long templateId = Long.valueOf(param.getTemplateId());
            String fileId = param.getFileId();
            String fileName = param.getFileName();
            String filePath = param.getFilePath();
            String fileType = param.getFileType();
            // Type is only copied when the caller sends one; otherwise the entity keeps whatever
            // default it has.
            if (param.getType() != null) {
                reportTempAttachmentFileLink.setType(param.getType());
            }
            String userName = user.getUserName();
            Long userId = user.getId();
            LocalDateTime now = LocalDateTime.now();

            // The id is generated here before the insert, so the new row's key does not depend on
            // database-side generation.
            Long id = IdWorker.getId(new Date());

            reportTempAttachmentFileLink.setId(id);
            reportTempAttachmentFileLink.setTemplateId(templateId);
            reportTempAttachmentFileLink.setFileId(fileId);
            reportTempAttachmentFileLink.setFileName(fileName);
            reportTempAttachmentFileLink.setFilePath(filePath);
            reportTempAttachmentFileLink.setFileType(fileType);
            reportTempAttachmentFileLink.setCreateId(userId);
            reportTempAttachmentFileLink.setCreateName(userName);
            reportTempAttachmentFileLink.setCreateTime(now);
            int i = templateFileLinkMapper.insert(reportTempAttachmentFileLink);
            // The insert's affected-row count decides the result: 1 means success, 0 means
            // failure.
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
     * 删除模板级别附件文件链接
     * @param param json数据
     * @return 删除成功或失败
     */
    @Override
    public ApiResponse<Map<String, Object>> delTempAttachmentFile(Map<String, Object> param) {
        try {
            // A missing "ids" key makes toString throw, and the catch turns that into a failure
            // response.
            String idsStr = param.get("ids").toString();
            String[] ids = idsStr.split(",");
            int count = 0;
            int n = 0;
            // Empty segments are skipped and not counted. For "5,,7", count ends at 2, and the
            // call succeeds only if both 5 and 7 delete one row each.
            for (int i=0; i<ids.length; i++) {
                if (ids[i] == null || ids[i].equals("")) {
                    continue;
                }
                count ++;
                int m = templateFileLinkMapper.deleteById(ids[i]);
                if (m > 0) {
                    n ++;
                }
            }
            // If every segment is empty (for example ids is ""), count and n are both 0 and the
            // call reports success without deleting anything.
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
     * 根据模板id获取对应附件文件数据
     * @param param json数据
     * @return 对应附件文件数据
     */
    @Override
    public ApiResponse<List<ReportToolTemplateAttachmentFileLink>> getTempAttachmentFileList(Map<String, Object> param) {
        try {
            String templateId = param.get("templateId").toString();
            QueryWrapper<ReportToolTemplateAttachmentFileLink> queryWrapper = new QueryWrapper<>();
            // The template id is matched as the string taken from the request map; a missing key
            // throws and is reported as a failure.
            queryWrapper.lambda()
                    .eq(ReportToolTemplateAttachmentFileLink::getTemplateId, templateId);
            List<ReportToolTemplateAttachmentFileLink> reportTempAttachmentFileLinkList = templateFileLinkMapper.selectList(queryWrapper);
            return ApiResponse.success(reportTempAttachmentFileLinkList);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResponse.fail(e.getMessage());
        }
    }



    /**
     * 模板添加拖拽组件文件数据
     * @param param json数据
     * @return 插入结果
     */
    @Override
    public ApiResponse<Map<String, Object>> templateComponentDrag(Map<String, Object> param) {
        try {
            Long componentId = Long.valueOf(param.get("componentId").toString());
            Long templateId = Long.valueOf(param.get("templateId").toString());

            QueryWrapper<ComponentAttachmentFileLink> queryWrapper = new QueryWrapper<>();
            queryWrapper.lambda()
                    .eq(ComponentAttachmentFileLink::getComponentId, componentId);
            List<ComponentAttachmentFileLink> reportCompAttachmentFileLinkList = componentFileLinkMapper.selectList(queryWrapper);
            // No component links is not treated as an error: the response is a success whose data
            // map carries code -1 so the caller can tell nothing was copied.
            if (reportCompAttachmentFileLinkList == null || reportCompAttachmentFileLinkList.size() == 0) {
                Map<String, Object> map = new HashMap<>();
                map.put("code", -1);
                return ApiResponse.success(map, "组件附件链接为空");
            }
            int count = 0;
            // Each component link becomes a new template row with a freshly generated id. It keeps
            // the component link's original creator, create time and type rather than the current
            // user.
            for (ComponentAttachmentFileLink fileLink : reportCompAttachmentFileLinkList) {
                ReportToolTemplateAttachmentFileLink reportTempAttachmentFileLink = new ReportToolTemplateAttachmentFileLink();
                reportTempAttachmentFileLink.setId(IdWorker.getId(new Date()));
                reportTempAttachmentFileLink.setTemplateId(templateId);
                reportTempAttachmentFileLink.setFileId(fileLink.getFileId());
                reportTempAttachmentFileLink.setFileName(fileLink.getFileName());
                reportTempAttachmentFileLink.setFilePath(fileLink.getFilePath());
                reportTempAttachmentFileLink.setFileType(fileLink.getFileType());
                reportTempAttachmentFileLink.setCreateId(fileLink.getCreateId());
                reportTempAttachmentFileLink.setCreateName(fileLink.getCreateName());
                reportTempAttachmentFileLink.setCreateTime(fileLink.getCreateTime());
                reportTempAttachmentFileLink.setType(fileLink.getType());
                int n = templateFileLinkMapper.insert(reportTempAttachmentFileLink);
                if (n > 0) {
                    count ++;
                }
            }
            // Success needs every copy to insert. With 3 component links and only 2 rows inserted,
            // count is 2 and the call reports failure.
            if (count == reportCompAttachmentFileLinkList.size()) {
                return ApiResponse.success("拖拽组件新增附件成功");
            } else {
                return ApiResponse.fail("拖拽组件新增附件失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResponse.fail(e.getMessage());
        }
    }

    /**
     * The business id is matched against the template id column, so this returns every attachment
     * link of that template.
     */
    @Override
    public List<ReportToolTemplateAttachmentFileLink> getListByBusinessId(Long businessId) {
        QueryWrapper<ReportToolTemplateAttachmentFileLink> qw = new QueryWrapper<>();
        qw.lambda().eq(ReportToolTemplateAttachmentFileLink::getTemplateId, businessId);
        return templateFileLinkMapper.selectList(qw);
    }

    /**
     * Replaces a template's attachment set: the old rows are deleted and the given list is
     * written. The transaction annotation rolls both steps back together when any exception is
     * thrown.
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public void saveOrUpdateByBusinessId(Long businessId, List<ReportToolTemplateAttachmentFileLink> attachmentFileLinkList) {
        // A null id returns before the delete, so nothing is removed or written.
        if (businessId == null) {
            return;
        }
        // 删除
        this.deleteByBusinessId(businessId);

        // 添加
        if (CollectionUtils.isEmpty(attachmentFileLinkList)) {
            // An empty or null list still leaves the earlier delete in place, which clears the
            // template's attachments.
            return;
        }
        // The caller's objects are changed in place: every id is replaced with a new one and the
        // template id is forced to businessId, so incoming ids never update existing rows.
        for (ReportToolTemplateAttachmentFileLink attachmentFileLink : attachmentFileLinkList) {
            attachmentFileLink.setId(IdWorker.getId(new Date()));
            attachmentFileLink.setTemplateId(businessId);
        }
        templateFileLinkService.saveOrUpdateBatch(attachmentFileLinkList);
    }

    @Override
    public void deleteByBusinessId(Long businessId) {
        // The rows are loaded first so that their ids can be passed to removeByIds.
        List<ReportToolTemplateAttachmentFileLink> attachmentFileLinkList = this.getListByBusinessId(businessId);
        // Returning here keeps removeByIds from being called with an empty id list.
        if (CollectionUtils.isEmpty(attachmentFileLinkList)) {
            return;
        }
        // Null ids are filtered out, so only rows that have an id are removed.
        templateFileLinkService.removeByIds(attachmentFileLinkList.stream().map(ReportToolTemplateAttachmentFileLink::getId).filter(Objects::nonNull).collect(Collectors.toList()));
    }
}
