/*
 * Implements IDocumentFileService by forwarding each call to the injected
 * RemoteDocumentFileService contract, which RemoteDocumentFileServiceFeign extends, and returning
 * its ApiResponse unchanged with no exception handling. Binary results such as migration packages,
 * images and PDFs come back as byte arrays inside the response.
 */
package com.garnedor.document.service.feign.impl;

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

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 文档单文件操作 Feign 实现类
 * </p>
 *
 */
@Service(value = "com.garnedor.document.service.feign.impl.remoteDocumentFileServiceImpl")
public class RemoteDocumentFileServiceImpl implements IDocumentFileService {

    @Resource
    private RemoteDocumentFileService remoteDocumentFileService;

    @Override
    public ApiResponse<DocumentDownloadVo> downloadDocument(Long id) {
        return remoteDocumentFileService.downloadDocument(id);
    }

    @Override
    public ApiResponse<Long> importDocument(DocumentImportDto documentInfo) {
        return remoteDocumentFileService.importDocument(documentInfo);
    }

    @Override
    public ApiResponse<byte[]> exportMigrationPackage(List<String> docIdList) {
        return remoteDocumentFileService.exportMigrationPackage(docIdList);
    }

    /**
     * The map returned by the batch import is passed back as the contract produced it; this class
     * does not read or alter it.
     */
    @Override
    public ApiResponse<Map<String, String>> importMigrationPackage(BatchImportDto batchImportDto) {
        return remoteDocumentFileService.importMigrationPackage(batchImportDto);
    }

    /**
     * cacheKey is forwarded verbatim; this class keeps no progress state of its own.
     */
    @Override
    public ApiResponse<ImportProgressVo> getBatchImportProgress(String cacheKey) {
        return remoteDocumentFileService.getBatchImportProgress(cacheKey);
    }

    @Override
    public ApiResponse<byte[]> showImage(Long id) {
        return remoteDocumentFileService.showImage(id);
    }

    @Override
    public ApiResponse<byte[]> previewPDF(Long id) {
        return remoteDocumentFileService.previewPDF(id);
    }

    @Override
    public ApiResponse<Long> uploadPDF(PdfUploadDto pdfUploadDto) {
        return remoteDocumentFileService.uploadPDF(pdfUploadDto);
    }
}
