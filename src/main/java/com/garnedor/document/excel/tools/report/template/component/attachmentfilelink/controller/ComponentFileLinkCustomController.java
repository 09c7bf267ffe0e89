/*
 * REST endpoints for component-level attachment file links under
 * /excel/report/template/component/attachmentFileLink/custom. Each POST endpoint takes a JSON body
 * and hands it unchanged to ComponentFileLinkCustomService, returning that service's ApiResponse
 * as is.
 */
package com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.controller;

import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.model.ComponentAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.service.ComponentFileLinkCustomService;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.vo.AddCompAttachmentFileParamVo;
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
 * 组件级别附件文件链接 前端控制器
 * </p>
 *
 */
@RestController("excel.tools.report.template.component.attachmentFileLink.ComponentFileLinkCustomController")
@RequestMapping("/excel/report/template/component/attachmentFileLink/custom")
public class ComponentFileLinkCustomController {

    /**
     * Does all the work. The controller adds no validation, so every check and error response
     * comes from this service.
     */
    @Autowired
    private ComponentFileLinkCustomService componentFileLinkCustomService;

    /**
     * 新增组件级别附件文件
     *
     * @param param json数据
     * @return 新增成功或失败
     */
    @PostMapping("/addCompAttachmentFile")
    public ApiResponse<Map<String, Object>> addCompAttachmentFile(@RequestBody AddCompAttachmentFileParamVo param) {
        // The body is bound to AddCompAttachmentFileParamVo before the service is called.
        return componentFileLinkCustomService.addCompAttachmentFile(param);
    }


    /**
     * 删除组件级别附件文件链接
     * @param param json数据
     * @return 删除结果
     */
    @PostMapping("/delCompAttachmentFile")
    public ApiResponse<Map<String, Object>> delCompAttachmentFile(@RequestBody Map<String, Object> param) {
        // The raw JSON map is passed through unchanged, so any keys the service reads must be
        // present in the request body.
        return componentFileLinkCustomService.delCompAttachmentFile(param);
    }


    /**
     * 根据组件id获取对应附件文件数据
     * @param param json数据
     * @return 对应附件文件数据
     */
    @PostMapping("/getCompAttachmentFileList")
    public ApiResponse<List<ComponentAttachmentFileLink>> getCompAttachmentFileList(@RequestBody Map<String, Object> param) {
        // Returns the component's attachment links that the service looks up from the request map.
        return componentFileLinkCustomService.getCompAttachmentFileList(param);
    }
}
