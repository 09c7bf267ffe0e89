/*
 * Declares the HTTP contract for document file work: downloading, importing a single document,
 * exporting and importing migration packages, polling batch import progress, fetching images and
 * PDF previews, and uploading PDFs. Binary content such as packages, images and PDFs is returned
 * as byte arrays inside the ApiResponse envelope rather than as a raw stream. The paths repeat the
 * FILE prefix literally.
 */
package com.garnedor.document.api.contract;

import com.garnedor.document.api.dto.BatchImportDto;
import com.garnedor.document.api.dto.DocumentImportDto;
import com.garnedor.document.api.dto.ImportProgressVo;
import com.garnedor.document.api.dto.PdfUploadDto;
import com.garnedor.document.api.dto.file.DocumentDownloadVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 远程调用文档文件处理接口
 * <p>
 * appId 为 {@link com.garnedor.document.api.constant.DocumentApiPaths#FILE}
 * </p>
 *
 */
public interface RemoteDocumentFileService {

    @GetMapping(value = "/remoteDocumentFileService/downloadDocument")
    ApiResponse<DocumentDownloadVo> downloadDocument(@RequestParam("docId") Long docId);

    @PostMapping(value = "/remoteDocumentFileService/importDocument")
    ApiResponse<Long> importDocument(@RequestBody DocumentImportDto dto);

    /**
     * Takes document ids as strings and answers with the whole package as one byte array in the
     * response body.
     */
    @PostMapping(value = "/remoteDocumentFileService/exportMigrationPackage")
    ApiResponse<byte[]> exportMigrationPackage(@RequestBody List<String> docIds);

    /**
     * The import answers with a string-to-string map instead of a single id, unlike
     * importDocument.
     */
    @PostMapping(value = "/remoteDocumentFileService/importMigrationPackage")
    ApiResponse<Map<String, String>> importMigrationPackage(@RequestBody BatchImportDto dto);

    /**
     * Progress is looked up by a cache key string, not by a document id.
     */
    @GetMapping(value = "/remoteDocumentFileService/getBatchImportProgress")
    ApiResponse<ImportProgressVo> getBatchImportProgress(@RequestParam("importCacheKey") String importCacheKey);

    /**
     * Images are fetched by fileId, whereas previewPDF is keyed by docId.
     */
    @GetMapping(value = "/remoteDocumentFileService/showImage")
    ApiResponse<byte[]> showImage(@RequestParam("fileId") Long fileId);

    @GetMapping(value = "/remoteDocumentFileService/previewPDF")
    ApiResponse<byte[]> previewPDF(@RequestParam("docId") Long docId);

    @PostMapping(value = "/remoteDocumentFileService/uploadPDF")
    ApiResponse<Long> uploadPDF(@RequestBody PdfUploadDto dto);
}
