/*
 * Implements RemoteDocumentHeadlessExportService by forwarding each of its three calls, all of
 * which take the same WordHeadlessExportDto, to IDocumentHeadlessExportService and returning that
 * service's ApiResponse unchanged, with no checks or state of its own.
 */
package com.garnedor.document.server.controller;

import com.garnedor.document.api.contract.RemoteDocumentHeadlessExportService;
import com.garnedor.document.api.dto.headless.WordHeadlessExportDto;
import com.garnedor.document.api.dto.headless.WordHeadlessExportResultVo;
import com.garnedor.document.api.service.IDocumentHeadlessExportService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import org.springframework.web.bind.annotation.RestController;

/**
 * Headless Word 导出远程实现
 */
@RestController("com.garnedor.document.server.controller.remoteDocumentHeadlessExportController")
public class RemoteDocumentHeadlessExportController implements RemoteDocumentHeadlessExportService {

    /**
     * This is injected by the only constructor and used by all three methods.
     */
    private final IDocumentHeadlessExportService documentHeadlessExportService;

    public RemoteDocumentHeadlessExportController(IDocumentHeadlessExportService documentHeadlessExportService) {
        this.documentHeadlessExportService = documentHeadlessExportService;
    }

    @Override
    public ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadless(WordHeadlessExportDto dto) {
        return this.documentHeadlessExportService.exportPdfByHeadless(dto);
    }

    @Override
    public ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadlessToBytes(WordHeadlessExportDto dto) {
        // This takes the same input and returns the same result type as exportPdfByHeadless; the
        // only difference is which service method handles the request.
        return this.documentHeadlessExportService.exportPdfByHeadlessToBytes(dto);
    }

    @Override
    public ApiResponse<Boolean> preloadWord(WordHeadlessExportDto dto) {
        // Returns just a Boolean from the service rather than an export result.
        return this.documentHeadlessExportService.preloadWord(dto);
    }
}
