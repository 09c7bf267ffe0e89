package com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.service;

import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.model.ComponentAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.vo.AddCompAttachmentFileParamVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;
import java.util.Map;

/**
 * 模板组件文件关联自定义接口
 *
 */
public interface ComponentFileLinkCustomService {

    /**
     * 新增报表模板附件管理对象（单个）
     *
     * @param param
     * @return
     */
    ApiResponse<Map<String, Object>> addCompAttachmentFile(AddCompAttachmentFileParamVo param);

    /**
     * 删除报表模板附件管理（根据id）
     *
     * @param param
     * @return
     */
    ApiResponse<Map<String, Object>> delCompAttachmentFile(Map<String, Object> param);

    /**
     * 查询报表模板附件管理列表
     *
     * @param param
     * @return
     */
    ApiResponse<List<ComponentAttachmentFileLink>> getCompAttachmentFileList(Map<String, Object> param);

    /**
     * 根据组件id获取附件文件列表
     * @param businessId ：组件id
     * @return：附件文件列表
     */
    List<ComponentAttachmentFileLink> getListByBusinessId(String businessId);

    /**
     * 根据组件id复制附件文件
     * @param businessId ：组件id
     * @param componentAttachmentFileLinkList ：附件文件列表
     */
    void copyByBusinessId(String businessId, List<ComponentAttachmentFileLink> componentAttachmentFileLinkList);

}
