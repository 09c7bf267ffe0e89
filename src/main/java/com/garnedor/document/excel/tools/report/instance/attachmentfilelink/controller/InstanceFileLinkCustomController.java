/*
 * Exposes three POST endpoints for the file links of a report instance: add, delete and list. Each
 * handler binds the JSON body and passes it unchanged to the service, then returns the service's
 * ApiResponse as is. Validation, error capture and messages are all handled in the service.
 */
package com.garnedor.document.excel.tools.report.instance.attachmentfilelink.controller;

import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.model.ReportToolInstanceAttachmentFileLink;
import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.service.InstanceFileLinkCustomService;
import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.vo.AddAttachmentFileParamVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 报表实例附件文件对应关系表 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/excel/report/instance/attachmentFileLink/custom")
public class InstanceFileLinkCustomController {

    /**
     * Field-injected service that does all the work; the controller holds no other state.
     */
    @Autowired
    private InstanceFileLinkCustomService instanceFileLinkCustomService;

    /**
     * 新增报表实例附件
     *
     * @param param 参数实体类
     * @return ApiResponse
     */
    @PostMapping("/addAttachmentFile")
    public ApiResponse<Map<String, Object>> addAttachmentFile(@RequestBody AddAttachmentFileParamVo param) {
        // The body maps onto AddAttachmentFileParamVo; reportId must be numeric text, or the
        // service answers with a fail response.
        return instanceFileLinkCustomService.addAttachmentFile(param);
    }

    /**
     * 删除报表实例附件
     *
     * @param param 参数实体类
     * @return ApiResponse
     */
    @PostMapping("/delAttachmentFile")
    public ApiResponse<Map<String, Object>> delAttachmentFile(@RequestBody Map<String, Object> param) {
        // Expects an ids entry holding comma-separated ids, for example "11,12".
        return instanceFileLinkCustomService.delAttachmentFile(param);
    }

    /**
     * 查询报表实例附件
     *
     * @param param 参数实体类
     * @return ApiResponse
     */
    @PostMapping("/getAttachmentFileList")
    public ApiResponse<List<ReportToolInstanceAttachmentFileLink>> getAttachmentFileList(@RequestBody Map<String, Object> param) {
        // Expects a reportId entry and returns every link row for that report.
        return instanceFileLinkCustomService.getAttachmentFileList(param);
    }


}
