/*
 * Exposes HTTP endpoints for downloading Word documents and PDFs, uploading PDFs and previewing
 * PDFs, each handing its request straight to a service. Download and preview handlers write their
 * output through the HttpServletResponse and return nothing. Upload handlers return the service's
 * ApiResponse carrying a Long. IWordDocExportService is injected through the constructor and
 * IDocumentInfoService through a field, and the previews use only the latter.
 */
package com.garnedor.document.word.controller;

import com.garnedor.document.common.service.IDocumentInfoService;
import com.garnedor.document.word.service.IWordDocExportService;
import com.garnedor.hussar.platform.core.annotation.Inner;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 文档导出表 前端控制器
 * </p>
 *
 */
@RestController("com.garnedor.document.word.controller.wordDocExportController")
@RequestMapping("/hussarDocument/word/docExport")
@AuditLog(moduleName = "文档分组")
@Api(tags = "文档分组树操作控制器")
public class WordDocExportController {

    /**
     * Injected through the only constructor, so it is set once and cannot change afterwards.
     */
    private final IWordDocExportService wordDocExportService;
    /**
     * Field-injected and used only by the two preview endpoints.
     */
    @Autowired
    private IDocumentInfoService documentInfoService;

    public WordDocExportController(IWordDocExportService wordDocExportService) {
        this.wordDocExportService = wordDocExportService;
    }

    /**
     * Streams the file for a single detail record, identified by detailsId rather than by document
     * id.
     */
    @Inner
    @GetMapping(value = "/fileDownload")
    @ApiOperation(value = "文件下载", notes = "文件下载")
    @AuditLog(moduleName = "文件下载", eventDesc = "文件下载", eventGrade = AuditEventGrade.SYSTEM_LOG_TYPE, evnetType = AuditEventType.FILE)
    public void fileDownload(HttpServletResponse response, @ApiParam("文件id") @RequestParam Long detailsId){
        wordDocExportService.exportDoc(response, detailsId);
    }

    /**
     * Streams a whole document by docId; the service writes the body and headers to the response.
     */
    @GetMapping(value = "/exportFile")
    @ApiOperation(value = "文档下载", notes = "文档下载")
    @AuditLog(moduleName = "文档下载", eventDesc = "文档下载", eventGrade = AuditEventGrade.SYSTEM_LOG_TYPE, evnetType = AuditEventType.FILE)
    public void exportDocument(HttpServletResponse response, @ApiParam("文档id") @RequestParam Long docId){
        wordDocExportService.exportDocument(response, docId);
    }
    /**
     * Stores an uploaded PDF for a document under the given export name and returns the service's
     * Long result.
     */
    @PostMapping(value = "/uploadReportPdfFile")
    public ApiResponse<Long> uploadReportPdfFile(@RequestParam("file") MultipartFile file,@RequestParam("docId") String docId,@RequestParam("exportName") String exportName) {
        return wordDocExportService.uploadReportPdfFile(file,docId,exportName);
    }

    /**
     * Same parameter shape as uploadReportPdfFile but goes through a different service method,
     * with fileName in place of exportName.
     */
    @PostMapping(value = "/uploadPDF")
    public ApiResponse<Long> uploadPDF(@RequestParam("file") MultipartFile file,@RequestParam("docId") String docId,@RequestParam("fileName") String fileName) {
        return wordDocExportService.uploadPDF(file,docId,fileName);
    }

    /**
     * Writes the document's PDF to the response for display.
     */
    @GetMapping(value = "/previewPDF")
    public void previewPDF(HttpServletResponse response, @RequestParam("docId") Long docId) {
        documentInfoService.previewPDF(response, docId);
    }

    /**
     * Makes exactly the same call as previewPDF with the same docId, so for a given docId both
     * paths produce the same response.
     */
    @GetMapping(value = "/previewPDFSnapshot")
    public void previewSnapshot(HttpServletResponse response, @RequestParam("docId") Long docId) {
        documentInfoService.previewPDF(response, docId);
    }

    /**
     * Needs both ids, because a document can have more than one PDF stored under different
     * fileIds.
     */
    @GetMapping(value = "/exportPdf")
    @ApiOperation(value = "pdf下载", notes = "pdf下载")
    @AuditLog(moduleName = "pdf下载", eventDesc = "pdf下载", eventGrade = AuditEventGrade.SYSTEM_LOG_TYPE, evnetType = AuditEventType.FILE)
    public void exportPdf(HttpServletResponse response, @ApiParam("文档id") @RequestParam Long docId,
                          @ApiParam("pdf id") @RequestParam Long fileId){
        wordDocExportService.exportPdf(response, docId, fileId);
    }

}
