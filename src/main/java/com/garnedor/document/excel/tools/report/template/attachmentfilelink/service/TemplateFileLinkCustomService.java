/*
 * Declares the operations on template attachment links. Four of them return ApiResponse and match
 * the controller's endpoints one to one. The other three read, save or update, and delete links as
 * a list grouped by a business id, and they return plain values for use by other services.
 */
package com.garnedor.document.excel.tools.report.template.attachmentfilelink.service;

import com.garnedor.document.excel.tools.report.template.attachmentfilelink.model.ReportToolTemplateAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.vo.AddTempAttachmentFileParamVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;
import java.util.Map;

public interface TemplateFileLinkCustomService {
    ApiResponse<Map<String, Object>> addTempAttachmentFile(AddTempAttachmentFileParamVo param);
    ApiResponse<Map<String, Object>> delTempAttachmentFile(Map<String, Object> param);
    ApiResponse<List<ReportToolTemplateAttachmentFileLink>> getTempAttachmentFileList(Map<String, Object> param);
    ApiResponse<Map<String, Object>> templateComponentDrag(Map<String, Object> param);

    List<ReportToolTemplateAttachmentFileLink> getListByBusinessId(Long businessId);

    void saveOrUpdateByBusinessId(Long businessId, List<ReportToolTemplateAttachmentFileLink> linkList);

    void deleteByBusinessId(Long businessId);
}
