/*
 * Prepares PDF bytes for a document preview by resolving the document's linked PDF file,
 * confirming its attachment record and downloading it. Each failed step returns a failure response
 * instead of throwing, although an empty docId still makes the relationship lookup throw.
 */
package com.garnedor.document.word.service.impl;

import com.garnedor.document.common.dto.AttachmentInfoDto;
import com.garnedor.document.common.service.IFileService;
import com.garnedor.document.word.service.WordPdfRelationshipService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

/**
 * Word 预览前预校验工具：判断 docId 是否有 PDF、PDF 附件是否存在、字节是否可用。
 */
final class WordPdfPreviewSupport {

    private WordPdfPreviewSupport() {
    }

    static ApiResponse<byte[]> previewPDFBytes(Long docId,
                                               WordPdfRelationshipService wordPdfRelationshipService,
                                               IFileService fileService) {
        Long fileId = wordPdfRelationshipService.getFileIdByDocId(docId);
        if (fileId == null) {
            return ApiResponse.fail("文档未关联PDF文件");
        }
        AttachmentInfoDto attachment = fileService.getModelById(fileId);
        if (attachment == null || attachment.getFileId() == null) {
            return ApiResponse.fail("PDF附件不存在");
        }
        ApiResponse<byte[]> download = fileService.backgroundDownload(fileId);
        if (download == null) {
            return ApiResponse.fail("PDF文件下载服务返回为空");
        }
        if (!download.isSuccess()) {
            // Keeps the download service's own code and message but drops its data.
            return ApiResponse.fail(download.getCode(), null, download.getMsg());
        }
        if (download.getData() == null || download.getData().length == 0) {
            return ApiResponse.fail("PDF附件内容为空");
        }
        // On success the download response itself is returned, holding non-empty bytes.
        return download;
    }
}
