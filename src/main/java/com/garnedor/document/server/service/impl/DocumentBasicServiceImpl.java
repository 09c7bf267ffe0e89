/*
 * Adapts the new basic document service interface onto the existing info and base services and the
 * Word and Excel gateways. Calls that take or return the legacy shapes go through the converter on
 * the way in and out. Their ApiResponse is rebuilt by mapResponse, which keeps the legacy status
 * code and message. Gateway-backed calls and batch delete pass the response through untouched.
 * Calls that return a bare value are wrapped in a success response. The instance holds only
 * collaborators given at construction, so it keeps no state between calls.
 */
package com.garnedor.document.server.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.api.dto.basic.DocumentDetailsVo;
import com.garnedor.document.api.dto.basic.DocumentSaveDetailsDto;
import com.garnedor.document.api.dto.basic.DocumentSaveDetailsVo;
import com.garnedor.document.api.dto.basic.ExcelSignatureVo;
import com.garnedor.document.api.dto.basic.SignatureDto;
import com.garnedor.document.api.dto.basic.WordDocTypeInfoQueryParamVo;
import com.garnedor.document.api.dto.basic.WordDocTypeInfoVo;
import com.garnedor.document.api.dto.basic.WordEditorDetailsDto;
import com.garnedor.document.api.dto.basic.WordEditorDetailsVo;
import com.garnedor.document.api.dto.common.PageDto;
import com.garnedor.document.api.service.IDocumentBasicService;
import com.garnedor.document.common.service.IDocumentBaseService;
import com.garnedor.document.common.service.IDocumentInfoService;
import com.garnedor.document.server.converter.DocumentBasicConverter;
import com.garnedor.document.server.gateway.ExcelDocumentGateway;
import com.garnedor.document.server.gateway.WordDocumentGateway;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;
import java.util.function.Function;

/**
 * 文档基础服务实现。
 * 负责将现有文档基础服务适配至新版文档基础服务接口。
 */
public class DocumentBasicServiceImpl implements IDocumentBasicService {

    /**
     * Used for creation, copying, deletion, listing and detail queries; documentBaseService is
     * used only for saving Word editor details.
     */
    private final IDocumentInfoService documentInfoService;
    private final IDocumentBaseService documentBaseService;
    /**
     * Both gateways already return ApiResponse in the new types, so their results are returned as
     * is.
     */
    private final WordDocumentGateway wordDocumentGateway;
    private final ExcelDocumentGateway excelDocumentGateway;
    private final DocumentBasicConverter converter;

    public DocumentBasicServiceImpl(IDocumentInfoService documentInfoService,
                                    IDocumentBaseService documentBaseService,
                                    WordDocumentGateway wordDocumentGateway,
                                    ExcelDocumentGateway excelDocumentGateway,
                                    DocumentBasicConverter converter) {
        this.documentInfoService = documentInfoService;
        this.documentBaseService = documentBaseService;
        this.wordDocumentGateway = wordDocumentGateway;
        this.excelDocumentGateway = excelDocumentGateway;
        this.converter = converter;
    }

    /**
     * The legacy call returns a bare id, so the result is always reported as success, even when
     * that id is null; failures surface only as exceptions.
     */
    @Override
    public ApiResponse<Long> addBlankDocument(String documentName, String type, String groupId) {
        return ApiResponse.success(documentInfoService.addBlankDocument(documentName, type, groupId));
    }

    /**
     * The legacy service already returns an ApiResponse of the same type, so no mapping is
     * applied.
     */
    @Override
    public ApiResponse<Boolean> batchDeleteDocument(List<String> docIds) {
        return documentInfoService.batchDeleteDocument(docIds);
    }

    @Override
    public ApiResponse<Long> copyDocumentChangeName(Long docId, String docName, String docGroupId) {
        return ApiResponse.success(documentInfoService.copyDocumentChangeName(docId, docName, docGroupId));
    }

    /**
     * The paging request is turned into the legacy query page before the call, and the legacy Page
     * result is converted back only if the call succeeded with data.
     */
    @Override
    public ApiResponse<PageDto<WordDocTypeInfoVo>> queryTableList(PageDto<WordDocTypeInfoQueryParamVo> page) {
        ApiResponse<Page<com.garnedor.document.common.vo.WordDocTypeInfoVo>> response =
                documentInfoService.queryTableList(converter.toLegacyQueryPage(page));
        return mapResponse(response, converter::fromLegacyPage);
    }

    @Override
    public ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(DocumentSaveDetailsDto documentSaveDetails) {
        ApiResponse<com.garnedor.document.common.vo.DocumentSaveDetailsVo> response =
                documentBaseService.saveWordEditorDetail(converter.toLegacySaveDetails(documentSaveDetails));
        return mapResponse(response, converter::fromLegacySaveDetails);
    }

    /**
     * The string id is handed unchanged to the legacy detail query.
     */
    @Override
    public ApiResponse<DocumentDetailsVo> queryDocumentDetail(String docId) {
        ApiResponse<com.garnedor.document.common.vo.DocumentDetailsVo> response =
                documentInfoService.queryDocumentDetail(docId);
        return mapResponse(response, converter::fromLegacyDocumentDetails);
    }

    @Override
    public ApiResponse<WordEditorDetailsVo> getWordEditorDetailsByDocId(Long docId) {
        return wordDocumentGateway.getWordEditorDetailsByDocId(docId);
    }

    @Override
    public ApiResponse<Long> createReportDocument(WordEditorDetailsDto wordEditorDetails) {
        return wordDocumentGateway.createReportDocument(wordEditorDetails);
    }

    @Override
    public ApiResponse<List<SignatureDto>> getSignaturesByDocId(Long docId) {
        return excelDocumentGateway.getSignaturesByDocId(docId);
    }

    @Override
    public ApiResponse<Boolean> setSignaturesVisible(ExcelSignatureVo signatureVisibility, String exParam) {
        return excelDocumentGateway.setSignaturesVisible(signatureVisibility, exParam);
    }

    @Override
    public ApiResponse<List<Long>> getDataSetIdsByDocId(Long docId) {
        return excelDocumentGateway.getDataSetIdsByDocId(docId);
    }

    @Override
    public ApiResponse<Long> insertOrUpdateOnBFile(WordEditorDetailsVo wordEditorDetails, byte[] detailContent) {
        return wordDocumentGateway.insertOrUpdateOnBFile(wordEditorDetails, detailContent);
    }

    /**
     * Rebuilds a legacy response in the new type. A null source becomes a failure with a fixed
     * message. A failed source keeps its code and message but drops its data. A successful source
     * keeps its code and message, and the mapper is applied only to non-null data. For example,
     * success with code 10000 and null data gives success with code 10000 and null data, and the
     * mapper is never called.
     */
    private static <S, T> ApiResponse<T> mapResponse(ApiResponse<S> source, Function<S, T> mapper) {
        if (source == null) {
            return ApiResponse.fail("存量服务返回为空");
        }
        if (!source.isSuccess()) {
            return ApiResponse.fail(source.getCode(), null, source.getMsg());
        }
        // The null check keeps converters from ever receiving null input.
        T data = source.getData() == null ? null : mapper.apply(source.getData());
        return ApiResponse.success(source.getCode(), data, source.getMsg());
    }
}
