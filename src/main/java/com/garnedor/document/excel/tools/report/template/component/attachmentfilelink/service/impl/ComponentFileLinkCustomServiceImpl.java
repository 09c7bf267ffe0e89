/*
 * Adds, deletes, lists and copies the rows that link a template component to attachment files.
 * Inserts, deletes and queries go straight through the mapper, while copying goes through the
 * batch service. The three request-facing methods wrap their work in try/catch and turn any
 * exception into a failed ApiResponse carrying the exception message, for example a missing map
 * key or a non-numeric component id. The list method delegates to getListByBusinessId, whose
 * results have the same shape that copyByBusinessId accepts.
 */
package com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.dao.ComponentFileLinkMapper;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.model.ComponentAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.service.ComponentFileLinkCustomService;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.service.ComponentFileLinkService;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.vo.AddCompAttachmentFileParamVo;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("excel.tools.report.template.component.attachmentFileLink.ComponentFileLinkCustomServiceImpl")
public class ComponentFileLinkCustomServiceImpl implements ComponentFileLinkCustomService {

    /**
     * Used for single-row insert, delete-by-id and list queries.
     */
    @Autowired
    private ComponentFileLinkMapper componentFileLinkMapper;

    /**
     * Used only for the batch save in copyByBusinessId.
     */
    @Resource
    private ComponentFileLinkService componentFileLinkService;

    @Override
    public ApiResponse<Map<String, Object>> addCompAttachmentFile(AddCompAttachmentFileParamVo param) {
        try {
            // The logged-in user supplies the creator id and name, so an add without a session is
            // refused before anything is built.
            SecurityUser user = BaseSecurityUtil.getUser();
            if (user == null) {
                return ApiResponse.fail("当前登录失效");
            }
            ComponentAttachmentFileLink reportTempAttachmentFileLink = new ComponentAttachmentFileLink();
            // Long.valueOf throws NumberFormatException for a null or non-numeric component id,
            // which the catch below reports as a failure.
            Long componentId = Long.valueOf(param.getComponentId());
            String fileId = param.getFileId();
            String fileName = param.getFileName();
            String filePath = param.getFilePath();
            String fileType = param.getFileType();
            // When no type is sent, the entity keeps whatever default type it was constructed
            // with.
            if (param.getType() != null) {
                reportTempAttachmentFileLink.setType(param.getType());
            }
            String userName = user.getUserName();
            Long userId = user.getId();
            LocalDateTime now = LocalDateTime.now();
            // The primary key is generated here rather than left to the database, so the row's id
            // is fixed before the insert.
            Long id = IdWorker.getId(new Date());

            reportTempAttachmentFileLink.setId(id);
            reportTempAttachmentFileLink.setComponentId(componentId);
            reportTempAttachmentFileLink.setFileId(fileId);
            reportTempAttachmentFileLink.setFileName(fileName);
            reportTempAttachmentFileLink.setFilePath(filePath);
            reportTempAttachmentFileLink.setFileType(fileType);
            reportTempAttachmentFileLink.setCreateId(userId);
            reportTempAttachmentFileLink.setCreateName(userName);
            reportTempAttachmentFileLink.setCreateTime(now);
            // insert returns the number of affected rows, so anything above zero means the row was
            // written.
            int i = componentFileLinkMapper.insert(reportTempAttachmentFileLink);
            if (i > 0) {
                return ApiResponse.success("新增成功");
            }
            return ApiResponse.fail("新增失败");
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResponse.fail(e.getMessage());
        }
    }

    @Override
    public ApiResponse<Map<String, Object>> delCompAttachmentFile(Map<String, Object> param) {
        try {
            // A missing "ids" key makes toString throw, which the catch turns into a failed
            // response.
            String idsStr = param.get("ids").toString();
            String[] ids = idsStr.split(",");
            int count = 0; //要删除的个数
            int n = 0; // 删除成功的个数
            for (int i = 0; i < ids.length; i++) {
                // Blank entries, such as the empty piece from a trailing comma in "5,", are
                // skipped and not counted.
                if (ids[i] != null && !ids[i].equals("")) {
                    count++;
                    int m = componentFileLinkMapper.deleteById(ids[i]);
                    if (m > 0) {
                        n++;
                    }
                }
            }

            // Success requires every non-blank id to delete a row. For "1,2,9" where 9 does not
            // exist, count is 3 and n is 2, so it fails. If every entry is blank, both stay 0 and
            // the call reports success.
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

    @Override
    public ApiResponse<List<ComponentAttachmentFileLink>> getCompAttachmentFileList(Map<String, Object> param) {
        try {
            // The component id stays a string here and is matched against the numeric componentId
            // column by the query.
            String componentId = param.get("componentId").toString();
            List<ComponentAttachmentFileLink> reportCompAttachmentFileLinkList = getListByBusinessId(componentId);
            return ApiResponse.success(reportCompAttachmentFileLinkList);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResponse.fail(e.getMessage());
        }
    }

    /**
     * 根据组件id获取附件文件列表
     *
     * @param businessId ：组件id
     * @return
     */
    @Override
    public List<ComponentAttachmentFileLink> getListByBusinessId(String businessId) {
        QueryWrapper<ComponentAttachmentFileLink> queryWrapper = new QueryWrapper();
        // Only an equality match on componentId. A component with no attachments yields an empty
        // list.
        queryWrapper.lambda().eq(ComponentAttachmentFileLink::getComponentId, businessId);
        return componentFileLinkMapper.selectList(queryWrapper);
    }

    @Override
    public void copyByBusinessId(String businessId, List<ComponentAttachmentFileLink> componentAttachmentFileLinkList) {
        // A null target id or an empty or null list means there is nothing to copy, so no database
        // call is made.
        if (businessId == null || CollectionUtils.isEmpty(componentAttachmentFileLinkList)) {
            return;
        }
        // The passed objects are changed in place. Each gets the target component and a fresh id,
        // so the save below inserts new rows instead of updating the rows they were read from.
        for (ComponentAttachmentFileLink templateComponentAttachmentFileLink : componentAttachmentFileLinkList) {
            templateComponentAttachmentFileLink.setComponentId(Long.valueOf(businessId));
            templateComponentAttachmentFileLink.setId(IdWorker.getId(new Date()));
        }
        componentFileLinkService.saveOrUpdateBatch(componentAttachmentFileLinkList);
    }
}
