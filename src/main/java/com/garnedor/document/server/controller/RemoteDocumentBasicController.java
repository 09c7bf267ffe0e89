/*
 * Exposes the RemoteDocumentBasicService contract as a Spring REST bean by handing each call to
 * the injected IDocumentBasicService and returning its ApiResponse unchanged. The controller keeps
 * no state beyond that one service reference, so calls can arrive in any order, and any rule on
 * ids, names, groups or paging is whatever the service enforces. Only insertOrUpdateOnBFile checks
 * its input here. It rejects a missing request, missing editor details or empty file content
 * before the service is reached.
 */
package com.garnedor.document.server.controller;

import com.garnedor.document.api.contract.RemoteDocumentBasicService;
import com.garnedor.document.api.dto.basic.DocumentDetailsVo;
import com.garnedor.document.api.dto.basic.DocumentSaveDetailsDto;
import com.garnedor.document.api.dto.basic.DocumentSaveDetailsVo;
import com.garnedor.document.api.dto.basic.ExcelSignatureVo;
import com.garnedor.document.api.dto.basic.SignatureDto;
import com.garnedor.document.api.dto.basic.WordDocTypeInfoQueryParamVo;
import com.garnedor.document.api.dto.basic.WordDocTypeInfoVo;
import com.garnedor.document.api.dto.basic.WordEditorDetailsContentDto;
import com.garnedor.document.api.dto.basic.WordEditorDetailsDto;
import com.garnedor.document.api.dto.basic.WordEditorDetailsVo;
import com.garnedor.document.api.dto.common.PageDto;
import com.garnedor.document.api.service.IDocumentBasicService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

import org.springframework.web.bind.annotation.RestController;

/**
 * 文档基础信息远程实现
 *
 */
@RestController("com.garnedor.document.server.controller.remoteDocumentBasicController")
public class RemoteDocumentBasicController implements RemoteDocumentBasicService {


    /**
     * Set once by the only constructor, which Spring uses for injection, and never reassigned;
     * every method below delegates to it.
     */
    private final IDocumentBasicService documentBasicService;

    public RemoteDocumentBasicController(IDocumentBasicService documentBasicService) {
        this.documentBasicService = documentBasicService;
    }

    @Override
    public ApiResponse<Long> addBlankDocument(String documentName, String type, String groupId) {
        return this.documentBasicService.addBlankDocument(documentName, type, groupId);
    }

    @Override
    public ApiResponse<Boolean> batchDeleteDocument(List<String> docIds) {
        return this.documentBasicService.batchDeleteDocument(docIds);
    }

    @Override
    public ApiResponse<Long> copyDocumentChangeName(Long docId, String docName, String docGroupId) {
        // The source id is a Long while the new name and group id are strings; all three are
        // forwarded in the same order without checks.
        return this.documentBasicService.copyDocumentChangeName(docId,docName,docGroupId);
    }

    @Override
    public ApiResponse<PageDto<WordDocTypeInfoVo>> queryTableList(PageDto<WordDocTypeInfoQueryParamVo> page) {
        return this.documentBasicService.queryTableList(page);
    }

    @Override
    public ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(DocumentSaveDetailsDto documentSaveDetails) {
        return this.documentBasicService.saveWordEditorDetail(documentSaveDetails);
    }

    /**
     * docId is a String here, unlike the Long ids used by the other lookups in this class, and is
     * passed on without conversion, so any parsing happens in the service.
     */
    @Override
    public ApiResponse<DocumentDetailsVo> queryDocumentDetail(String docId) {
        return this.documentBasicService.queryDocumentDetail(docId);
    }

    @Override
    public ApiResponse<WordEditorDetailsVo> getWordEditorDetailsByDocId(Long docId) {
        return this.documentBasicService.getWordEditorDetailsByDocId(docId);
    }

    @Override
    public ApiResponse<Long> createReportDocument(WordEditorDetailsDto wordEditorDetails) {
        return this.documentBasicService.createReportDocument(wordEditorDetails);
    }

    @Override
    public ApiResponse<List<SignatureDto>> getSignaturesByDocId(Long docId) {
        return this.documentBasicService.getSignaturesByDocId(docId);
    }

    @Override
    public ApiResponse<Boolean> setSignaturesVisible(ExcelSignatureVo signatureVisibility, String exParam) {
        // exParam is forwarded exactly as received, together with the visibility settings; this
        // layer does not read either of them.
        return this.documentBasicService.setSignaturesVisible(signatureVisibility, exParam);
    }

    @Override
    public ApiResponse<List<Long>> getDataSetIdsByDocId(Long docId) {
        return this.documentBasicService.getDataSetIdsByDocId(docId);
    }

    @Override
    public ApiResponse<Long> insertOrUpdateOnBFile(WordEditorDetailsContentDto request) {
        // This guard runs before the service is called. A null request, or a request without
        // editor details, returns a failed ApiResponse carrying this message, and nothing is
        // written.
        if (request == null || request.getWordEditorDetails() == null) {
            return ApiResponse.fail("文档详情参数不能为空");
        }
        // The content must be present and non-empty. For example, a request with details set but
        // detailContent = new byte[0] has length 0, so it fails with the content message and never
        // reaches the service.
        if (request.getDetailContent() == null || request.getDetailContent().length == 0) {
            return ApiResponse.fail("文档详情文件内容不能为空");
        }
        // Unpacks the wrapper so the service gets the details and the raw bytes as two separate
        // arguments; the Long it returns is passed back as is.
        return this.documentBasicService.insertOrUpdateOnBFile(request.getWordEditorDetails(), request.getDetailContent());
    }
}
