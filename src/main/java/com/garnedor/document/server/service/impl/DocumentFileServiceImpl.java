/*
 * Adapts file operations onto the existing services: document download, single import, migration
 * package export and import, import progress, image reading, and PDF preview and upload. Each
 * method checks its input first and returns a failure response with a message instead of calling
 * on. Calls that reach a legacy service then have the result checked for null or empty content.
 * The converter turns the new DTOs into MultipartFile instances for the legacy import calls and
 * maps legacy download and progress results back. isBlank treats null and whitespace-only strings
 * as empty for every string check.
 */
package com.garnedor.document.server.service.impl;

import com.garnedor.document.api.dto.BatchImportDto;
import com.garnedor.document.api.dto.DocumentImportDto;
import com.garnedor.document.api.dto.ImportFileDto;
import com.garnedor.document.api.dto.ImportProgressVo;
import com.garnedor.document.api.dto.PdfUploadDto;
import com.garnedor.document.api.dto.file.DocumentDownloadVo;
import com.garnedor.document.api.service.IDocumentFileService;
import com.garnedor.document.common.dto.DocumentDownloadBytesDTO;
import com.garnedor.document.common.service.IDocumentInfoService;
import com.garnedor.document.common.service.IFileService;
import com.garnedor.document.common.service.ISysDocumentImpExpService;
import com.garnedor.document.common.vo.ImportStatusVo;
import com.garnedor.document.server.converter.DocumentFileConverter;
import com.garnedor.document.server.gateway.WordDocumentGateway;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文档文件能力服务实现。
 * 负责将下载、导入、导出、批量导入、图片读取、PDF预览与上传适配到现有服务。
 */
public class DocumentFileServiceImpl implements IDocumentFileService {

    private final IDocumentInfoService documentInfoService;
    private final ISysDocumentImpExpService documentImpExpService;
    private final IFileService fileService;
    private final WordDocumentGateway wordDocumentGateway;
    private final DocumentFileConverter converter;

    public DocumentFileServiceImpl(IDocumentInfoService documentInfoService,
                                   ISysDocumentImpExpService documentImpExpService,
                                   IFileService fileService,
                                   WordDocumentGateway wordDocumentGateway,
                                   DocumentFileConverter converter) {
        this.documentInfoService = documentInfoService;
        this.documentImpExpService = documentImpExpService;
        this.fileService = fileService;
        this.wordDocumentGateway = wordDocumentGateway;
        this.converter = converter;
    }

    @Override
    public ApiResponse<DocumentDownloadVo> downloadDocument(Long docId) {
        // Rejects null, zero and negative ids before any lookup.
        if (docId == null || docId <= 0) {
            return ApiResponse.fail("文档id不能为空");
        }
        // A null result covers both a missing document and a deployment without the matching
        // document capability.
        DocumentDownloadBytesDTO downloadDto = documentInfoService.downDocumentBytes(docId);
        if (downloadDto == null) {
            return ApiResponse.fail("文档不存在或当前部署未启用对应文档能力");
        }
        // A download with no bytes is reported as a failure, not as an empty success.
        if (downloadDto.getFileContent() == null || downloadDto.getFileContent().length == 0) {
            return ApiResponse.fail("文档导出内容为空");
        }
        // Success uses the fixed code 10000 rather than a code taken from the legacy call.
        return ApiResponse.success(10000,
                converter.fromLegacyDownload(downloadDto),
                "文档下载成功");
    }

    @Override
    public ApiResponse<Long> importDocument(DocumentImportDto dto) {
        // Checks run in order and the first failing one decides the message, so a null dto never
        // reaches the field checks.
        if (dto == null) {
            return ApiResponse.fail("导入参数不能为空");
        }
        if (isBlank(dto.getFileName())) {
            return ApiResponse.fail("导入文件名不能为空");
        }
        if (dto.getFileContent() == null || dto.getFileContent().length == 0) {
            return ApiResponse.fail("导入文件内容不能为空");
        }
        // The DTO is wrapped as a MultipartFile for the legacy import, whose response is returned
        // unchanged.
        return documentInfoService.importDocument(
                converter.toMultipartFile(dto),
                dto.getDocName(),
                dto.getGroupId(),
                dto.getType()
        );
    }

    @Override
    public ApiResponse<byte[]> exportMigrationPackage(List<String> docIds) {
        if (docIds == null || docIds.isEmpty()) {
            return ApiResponse.fail("文档id列表不能为空");
        }
        // Blank and null ids are dropped while order and duplicates are kept, so ["1", " ", "2"]
        // becomes ["1", "2"].
        List<String> validDocIds = new ArrayList<>(docIds.size());
        for (String docId : docIds) {
            if (!isBlank(docId)) {
                validDocIds.add(docId);
            }
        }
        // A list holding only blank ids fails with the same message as an empty list.
        if (validDocIds.isEmpty()) {
            return ApiResponse.fail("文档id列表不能为空");
        }
        byte[] packageBytes = documentImpExpService.exportDocumentsBytes(validDocIds);
        if (packageBytes == null || packageBytes.length == 0) {
            return ApiResponse.fail("文档迁移包导出内容为空");
        }
        return ApiResponse.success(10000, packageBytes, "文档迁移包导出成功");
    }

    @Override
    public ApiResponse<Map<String, String>> importMigrationPackage(BatchImportDto dto) {
        if (dto == null || dto.getFiles() == null || dto.getFiles().isEmpty()) {
            return ApiResponse.fail("迁移包不能为空");
        }
        // Every file is checked before any is converted, so one bad entry rejects the whole batch
        // and nothing is imported.
        for (ImportFileDto item : dto.getFiles()) {
            if (item == null || isBlank(item.getFileName())) {
                return ApiResponse.fail("迁移包文件名不能为空");
            }
            if (item.getFileContent() == null || item.getFileContent().length == 0) {
                return ApiResponse.fail("迁移包文件内容不能为空: " + item.getFileName());
            }
        }
        List<MultipartFile> fileList = converter.toMultipartFiles(dto.getFiles());
        // A blank group id selects the import without a group; otherwise the group id is passed
        // on.
        if (isBlank(dto.getGroupId())) {
            return documentImpExpService.batchImportDocument(fileList);
        }
        return documentImpExpService.batchImportDocumentWithGroup(fileList, dto.getGroupId());
    }

    @Override
    public ApiResponse<ImportProgressVo> getBatchImportProgress(String importCacheKey) {
        if (isBlank(importCacheKey)) {
            return ApiResponse.fail("导入进度缓存key不能为空");
        }
        ApiResponse<ImportStatusVo> response = documentImpExpService.getImportProgress(importCacheKey);
        // A null or failed legacy response is turned into a failure of the new type by the
        // converter.
        if (response == null || !response.isSuccess()) {
            return converter.copyFailure(response);
        }
        ImportProgressVo data = converter.fromLegacyProgress(response.getData());
        // A successful response whose progress cannot be converted, for example because it carries
        // no data, is reported as a failure.
        if (data == null) {
            return ApiResponse.fail("导入进度结果为空");
        }
        return ApiResponse.success(response.getCode(), data, response.getMsg());
    }

    @Override
    public ApiResponse<byte[]> showImage(Long fileId) {
        if (fileId == null || fileId <= 0) {
            return ApiResponse.fail("图片附件id不能为空");
        }
        // A successful download with bytes is returned as the same response object; null, failed
        // or empty results become failures.
        ApiResponse<byte[]> response = fileService.backgroundDownload(fileId);
        if (response == null || !response.isSuccess()) {
            return converter.copyFailure(response);
        }
        if (response.getData() == null || response.getData().length == 0) {
            return ApiResponse.fail("图片附件不存在或内容为空");
        }
        return response;
    }

    @Override
    public ApiResponse<byte[]> previewPDF(Long docId) {
        if (docId == null || docId <= 0) {
            return ApiResponse.fail("文档id不能为空");
        }
        // Only a null response is replaced; a failed legacy response is returned as it stands.
        ApiResponse<byte[]> response = documentInfoService.previewPDFBytes(docId);
        if (response == null) {
            return ApiResponse.fail("PDF预览服务返回为空");
        }
        return response;
    }

    @Override
    public ApiResponse<Long> uploadPDF(PdfUploadDto dto) {
        // No input checks are made here; the DTO goes straight to the Word gateway.
        return wordDocumentGateway.uploadPdf(dto);
    }

    /**
     * trim removes leading and trailing characters up to and including space, so "  " counts as
     * blank.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
