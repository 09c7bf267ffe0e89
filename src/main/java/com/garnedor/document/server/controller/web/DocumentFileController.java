/*
 * Maps HTTP endpoints under /document/file onto IDocumentFileService. They cover single-document
 * download and import, zip migration export and import, batch-import progress, image retrieval,
 * and PDF preview and upload. Handlers bind a query parameter or a JSON body and return the
 * service's ApiResponse unchanged, with no checks of their own. Byte results such as the migration
 * package, images and PDFs are wrapped in ApiResponse rather than written as a raw stream, so
 * their form on the wire depends on how the response body is converted.
 */
package com.garnedor.document.server.controller.web;

import com.garnedor.document.api.dto.BatchImportDto;
import com.garnedor.document.api.dto.DocumentImportDto;
import com.garnedor.document.api.dto.ImportProgressVo;
import com.garnedor.document.api.dto.PdfUploadDto;
import com.garnedor.document.api.dto.file.DocumentDownloadVo;
import com.garnedor.document.api.service.IDocumentFileService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文档文件web层
 */
@RestController("com.garnedor.document.server.controller.web.documentFileController")
@RequestMapping("/document/file")
public class DocumentFileController {


    /**
     * This is the only dependency. It is injected through the single constructor and never
     * reassigned.
     */
    private final IDocumentFileService documentFileService;

    public DocumentFileController(IDocumentFileService documentFileService) {
        this.documentFileService = documentFileService;
    }

    /**
     * 下载文档
     */
    @GetMapping("/downloadDocument")
	public ApiResponse<DocumentDownloadVo> downloadDocument(@RequestParam("docId") Long docId) {
		// A non-numeric docId fails Long conversion in Spring before this runs.
		return this.documentFileService.downloadDocument(docId);
    }

    /**
     * 导入文档
     */
    @PostMapping("/importDocument")
	public ApiResponse<Long> importDocument(@RequestBody DocumentImportDto dto) {
		return this.documentFileService.importDocument(dto);
    }

    /**
     * 合并导出文档zip
     */
    @PostMapping("/exportMigrationPackage")
	public ApiResponse<byte[]> exportMigrationPackage(@RequestBody List<String> docIds) {
		// The id list comes from the JSON body, and the zipped package is returned as one byte
		// array inside the response.
		return this.documentFileService.exportMigrationPackage(docIds);
    }

    /**
     * 合并导入文档zip
     */
    @PostMapping("/importMigrationPackage")
	public ApiResponse<Map<String, String>> importMigrationPackage(@RequestBody BatchImportDto dto) {
		// The returned map of strings is passed back exactly as the service builds it.
		return this.documentFileService.importMigrationPackage(dto);
    }

    /**
     * 查询合并导入进度
     */
    @GetMapping("/getBatchImportProgress")
	public ApiResponse<ImportProgressVo> getBatchImportProgress(@RequestParam("importCacheKey") String importCacheKey) {
		// importCacheKey is a required string. It is forwarded without checking here that any
		// import uses that key.
		return this.documentFileService.getBatchImportProgress(importCacheKey);
    }

    @GetMapping(value = "/showImage")
	public ApiResponse<byte[]> showImage(@RequestParam("fileId") Long fileId) {
		// The image bytes for fileId are wrapped in ApiResponse like the other endpoints' results,
		// not returned as a bare image body.
		return this.documentFileService.showImage(fileId);
    }

    /**
     * PDF文件预览
     */
    @GetMapping(value = "/previewPDF")
	public ApiResponse<byte[]> previewPDF(@RequestParam("docId") Long docId) {
		return this.documentFileService.previewPDF(docId);
    }

    /**
     * PDF文件上传
     */
    @PostMapping(value = "/uploadPDF")
	public ApiResponse<Long> uploadPDF(@RequestBody PdfUploadDto dto) {
		// The PDF arrives inside PdfUploadDto as part of a JSON body, not as a multipart upload.
		return this.documentFileService.uploadPDF(dto);
    }
}
