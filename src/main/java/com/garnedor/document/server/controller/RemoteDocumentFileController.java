/*
 * Implements the RemoteDocumentFileService contract by handing every call straight to the injected
 * IDocumentFileService and returning its ApiResponse unchanged, with no checks or conversion here.
 * Binary results such as the migration package, images and PDF previews come back as whole byte
 * arrays inside the response. Batch import progress is looked up separately through
 * getBatchImportProgress with an importCacheKey string, and the map returned by
 * importMigrationPackage is passed back untouched.
 */
package com.garnedor.document.server.controller;

import com.garnedor.document.api.contract.RemoteDocumentFileService;
import com.garnedor.document.api.dto.BatchImportDto;
import com.garnedor.document.api.dto.DocumentImportDto;
import com.garnedor.document.api.dto.ImportProgressVo;
import com.garnedor.document.api.dto.PdfUploadDto;
import com.garnedor.document.api.dto.file.DocumentDownloadVo;
import com.garnedor.document.api.service.IDocumentFileService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RestController;

/**
 * 文档文件导入导出远程实现
 */
@RestController("com.garnedor.document.server.controller.remoteDocumentFileController")
public class RemoteDocumentFileController implements RemoteDocumentFileService {


    /**
     * This is the only collaborator. It is injected through the sole constructor and never
     * reassigned.
     */
    private final IDocumentFileService documentFileService;

    public RemoteDocumentFileController(IDocumentFileService documentFileService) {
        this.documentFileService = documentFileService;
    }

    @Override
    public ApiResponse<DocumentDownloadVo> downloadDocument(Long docId) {
        return this.documentFileService.downloadDocument(docId);
    }

    @Override
    public ApiResponse<Long> importDocument(DocumentImportDto dto) {
        return this.documentFileService.importDocument(dto);
    }

    @Override
    public ApiResponse<byte[]> exportMigrationPackage(List<String> docIds) {
        // The ids are Strings, unlike the Long ids taken elsewhere in this class, and the whole
        // packaged result is returned as a single byte array.
        return this.documentFileService.exportMigrationPackage(docIds);
    }

    @Override
    public ApiResponse<Map<String, String>> importMigrationPackage(BatchImportDto dto) {
        return this.documentFileService.importMigrationPackage(dto);
    }

    @Override
    public ApiResponse<ImportProgressVo> getBatchImportProgress(String importCacheKey) {
        // The key string is forwarded without any lookup here; whether it matches a running import
        // is decided by the service.
        return this.documentFileService.getBatchImportProgress(importCacheKey);
    }

    @Override
    public ApiResponse<byte[]> showImage(Long fileId) {
        return this.documentFileService.showImage(fileId);
    }

    @Override
    public ApiResponse<byte[]> previewPDF(Long docId) {
        return this.documentFileService.previewPDF(docId);
    }

    @Override
    public ApiResponse<Long> uploadPDF(PdfUploadDto dto) {
        return this.documentFileService.uploadPDF(dto);
    }
}
