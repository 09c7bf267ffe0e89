/*
 * Service contract for document file operations: download, import, export and import of migration
 * packages with progress lookup by import id, image and PDF retrieval, and PDF upload. Every
 * method wraps its result in an ApiResponse, and raw content comes back as byte arrays.
 */
package com.garnedor.document.api.service;

import com.garnedor.document.api.dto.BatchImportDto;
import com.garnedor.document.api.dto.DocumentImportDto;
import com.garnedor.document.api.dto.ImportProgressVo;
import com.garnedor.document.api.dto.PdfUploadDto;
import com.garnedor.document.api.dto.file.DocumentDownloadVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;
import java.util.Map;

public interface IDocumentFileService {


     ApiResponse<DocumentDownloadVo> downloadDocument(Long docId);

     ApiResponse<Long> importDocument(DocumentImportDto importDto);

     ApiResponse<byte[]> exportMigrationPackage(List<String> docIds);

     ApiResponse<Map<String,String>> importMigrationPackage(BatchImportDto batchImportDto);

    ApiResponse<ImportProgressVo> getBatchImportProgress(String importId);

     ApiResponse<byte[]> showImage(Long imageId);

     ApiResponse<byte[]> previewPDF(Long docId);

    ApiResponse<Long> uploadPDF(PdfUploadDto form);
}
