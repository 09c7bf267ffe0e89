/*
 * Serves headless PDF export and Word preload requests under /document/headlessExport by passing a
 * WordHeadlessExportDto to IDocumentHeadlessExportService. The exportPdfByHeadless endpoint reads
 * the request's isUploadPdf flag to choose between the upload export and the byte-returning
 * export. The other two endpoints delegate directly, and the service's ApiResponse is returned
 * unchanged in every case.
 */
package com.garnedor.document.server.controller.web;

import com.garnedor.document.api.dto.headless.WordHeadlessExportDto;
import com.garnedor.document.api.dto.headless.WordHeadlessExportResultVo;
import com.garnedor.document.api.service.IDocumentHeadlessExportService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("com.garnedor.document.server.controller.web.documentHeadlessExportController")
@RequestMapping("/document/headlessExport")
public class DocumentHeadlessExportController {
    private final IDocumentHeadlessExportService documentHeadlessExportService;

    public DocumentHeadlessExportController(IDocumentHeadlessExportService documentHeadlessExportService) {
        this.documentHeadlessExportService = documentHeadlessExportService;
    }

    /**
     * This endpoint chooses the service path from the request body instead of always using the
     * upload export.
     */
    @PostMapping("/exportPdfByHeadless")
    public ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadless(
            @RequestBody WordHeadlessExportDto wordHeadlessExportDto) {
        // Only an explicit FALSE flag, or a null request, selects the byte export. A null flag
        // does not equal Boolean.FALSE, so a body like {"isUploadPdf": null}, or one with the
        // field left out, goes to the upload path.
        if (wordHeadlessExportDto == null || Boolean.FALSE.equals(wordHeadlessExportDto.getIsUploadPdf())) {
            return this.documentHeadlessExportService.exportPdfByHeadlessToBytes(wordHeadlessExportDto);
        }
        return this.documentHeadlessExportService.exportPdfByHeadless(wordHeadlessExportDto);
    }

    /**
     * This endpoint always uses the byte export, whatever the isUploadPdf flag holds.
     */
    @PostMapping("/exportPdfByHeadlessToBytes")
    public ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadlessToBytes(
            @RequestBody WordHeadlessExportDto wordHeadlessExportDto) {
        return this.documentHeadlessExportService.exportPdfByHeadlessToBytes(wordHeadlessExportDto);
    }

    /**
     * The preload request reuses the export DTO, and the result is only a Boolean inside the
     * response.
     */
    @PostMapping("/preloadWord")
    public ApiResponse<Boolean> preloadWord(@RequestBody WordHeadlessExportDto wordHeadlessExportDto) {
        return this.documentHeadlessExportService.preloadWord(wordHeadlessExportDto);
    }
}
