/*
 * Routes headless-browser PDF export and preload requests under
 * /hussarDocument/word/headlessExport to IWordHeadlessExportService. Export picks the service call
 * from isUploadPdf. When the flag is true or null, the upload path runs and the result carries a
 * fileId. When the flag is false, or the body itself is null, exportPdfByHeadlessToBytes runs and
 * gets the DTO as is, which may be null. Preload passes the DTO straight through and returns the
 * service's Boolean response.
 */
package com.garnedor.document.word.controller;

import com.garnedor.document.common.dto.WordHeadlessExportDto;
import com.garnedor.document.common.vo.WordHeadlessExportResultVo;
import com.garnedor.document.common.word.service.IWordHeadlessExportService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文档无头导出控制器
 * <p>
 * 调用方决定导出行为：
 * isUploadPdf=true 时 PDF 上传后返回 fileId；
 * isUploadPdf=false 时返回 PDF 字节（pdfBytes，序列化为 Base64）
 *
 */
@RestController("com.garnedor.document.word.controller.wordHeadlessExportController")
@RequestMapping("/hussarDocument/word/headlessExport")
@AuditLog(moduleName = "文档无头导出")
@Api(tags = "文档无头导出控制器")
public class WordHeadlessExportController {

    @Resource
    private IWordHeadlessExportService wordHeadlessExportService;

    /**
     * 通过无头浏览器导出 PDF
     * <p>
     * isUploadPdf 非 false：PDF 生成后上传，返回 fileId；
     * isUploadPdf=false 或请求为空：不上传，PDF 字节写入返回 JSON 的 pdfBytes（Base64）
     *
     * @param dto 导出请求
     * @return ApiResponse<WordHeadlessExportResultVo>，上传时含 fileId，否则含 pdfBytes
     */
    @PostMapping("/exportPdfByHeadless")
    @ApiOperation(value = "无头导出pdf",
            notes = "通过无头浏览器导出pdf；isUploadPdf=true 时上传后返回fileId，" +
                    "为 false 时返回 PDF 字节（pdfBytes，序列化为 Base64），适配微服务不返回文件流")
    @AuditLog(moduleName = "无头导出pdf", eventDesc = "无头导出pdf",
            eventGrade = AuditEventGrade.SYSTEM_LOG_TYPE, evnetType = AuditEventType.FILE)
    public ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadless(@RequestBody WordHeadlessExportDto dto) {
        // isUploadPdf=null 时默认按 true 处理
        return (dto != null && !Boolean.FALSE.equals(dto.getIsUploadPdf()))
                ? wordHeadlessExportService.exportPdfByHeadless(dto)
                : wordHeadlessExportService.exportPdfByHeadlessToBytes(dto);
    }

    /**
     * 无头预处理文档，提前完成分页渲染
     *
     * @param dto 预处理请求
     * @return ApiResponse<Boolean> 预处理结果
     */
    @PostMapping("/preloadWord")
    @ApiOperation(value = "无头预处理文档",
            notes = "通过无头浏览器预加载文档，提前完成分页渲染")
    @AuditLog(moduleName = "无头预处理文档", eventDesc = "无头预处理文档",
            eventGrade = AuditEventGrade.SYSTEM_LOG_TYPE, evnetType = AuditEventType.FILE)
    public ApiResponse<Boolean> preloadWord(@RequestBody WordHeadlessExportDto dto) {
        // The DTO is not checked here, so a null body reaches the service as null.
        return wordHeadlessExportService.preloadWord(dto);
    }

}
