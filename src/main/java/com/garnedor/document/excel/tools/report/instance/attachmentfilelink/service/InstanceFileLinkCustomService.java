package com.garnedor.document.excel.tools.report.instance.attachmentfilelink.service;

import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.model.ReportToolInstanceAttachmentFileLink;
import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.vo.AddAttachmentFileParamVo;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.model.ReportToolTemplateAttachmentFileLink;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 报表实例附件文件对应关系表 服务类
 * </p>
 *
 */
public interface InstanceFileLinkCustomService extends HussarService<ReportToolInstanceAttachmentFileLink> {

    /**
     * 新增报表实例附件
     *
     * @param param 参数实体类
     * @return ApiResponse
     */
    ApiResponse<Map<String, Object>> addAttachmentFile(AddAttachmentFileParamVo param);

    /**
     * 删除报表实例附件
     *
     * @param param 参数实体类
     * @return ApiResponse
     */
    ApiResponse<Map<String, Object>> delAttachmentFile(Map<String, Object> param);

    /**
     * 查询报表实例附件
     *
     * @param param 参数实体类
     * @return ApiResponse
     */
    ApiResponse<List<ReportToolInstanceAttachmentFileLink>> getAttachmentFileList(Map<String, Object> param);

    /**
     * 根据reportId查询附件文件集合
     * @param reportId 报表ID
     * @return 附件文件集合
     */
    List<ReportToolInstanceAttachmentFileLink> getListByReportId(String reportId);

    /**
     * 根据reportId删除对应的附件
     * @param reportId 报表ID
     */
    void deleteByReportId(String reportId);


    /**
     * 根据报表ID获取并保存对应的文件
     * @param reportId 报表ID
     * @param attachmentFileLinkList 模板文件数据集合
     */
    void saveByReportIdAndTemplateFiles(String reportId,
                           List<ReportToolTemplateAttachmentFileLink> attachmentFileLinkList);

    /**
     * 复制附件
     * @param reportId 报表ID
     * @param attachmentFileLinkList 附件文件数据集合
     */
    void saveOrUpdateByBusinessIdCopy(String reportId,List<ReportToolInstanceAttachmentFileLink> attachmentFileLinkList);


}
