/*
 * Exposes four POST endpoints for template attachment file links. Each one passes its JSON request
 * body unchanged to TemplateFileLinkCustomService and returns that service's ApiResponse as is.
 * The controller adds no validation or logic of its own.
 */
package com.garnedor.document.excel.tools.report.template.attachmentfilelink.controller;

import com.garnedor.document.excel.tools.report.template.attachmentfilelink.model.ReportToolTemplateAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.service.TemplateFileLinkCustomService;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.vo.AddTempAttachmentFileParamVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("excel.tools.report.template.attachmentFileLink.TemplateFileLinkCustomController")
@RequestMapping("/excel/report/template/attachmentFileLink/custom")
public class TemplateFileLinkCustomController {

    @Autowired
    private TemplateFileLinkCustomService templateFileLinkCustomService;

    @PostMapping("/addTempAttachmentFile")
    public ApiResponse<Map<String,Object>>  addTempAttachmentFile(@RequestBody AddTempAttachmentFileParamVo param){
        return templateFileLinkCustomService.addTempAttachmentFile(param);
    }

    @PostMapping("/delTempAttachmentFile")
    public ApiResponse<Map<String,Object>> delTempAttachmentFile(@RequestBody Map<String, Object> param) {
        return templateFileLinkCustomService.delTempAttachmentFile(param);
    }

    @PostMapping("/getTempAttachmentFileList")
    public ApiResponse<List<ReportToolTemplateAttachmentFileLink>> getTempAttachmentFileList(@RequestBody Map<String, Object> param) {
        return templateFileLinkCustomService.getTempAttachmentFileList(param);
    }

    /**
     * Like the delete and list endpoints, this takes an untyped map, so its expected fields depend
     * on the service.
     */
    @PostMapping("/templateComponentDrag")
    public ApiResponse<Map<String,Object>>  templateComponentDrag(@RequestBody Map<String, Object> param) {
        return templateFileLinkCustomService.templateComponentDrag(param);
    }

}
