/*
 * Adapts the legacy Word editor-details and export services to the gateway contract, translating
 * gateway DTOs into legacy request objects and legacy results back into gateway types. Both
 * services are looked up on every call through Spring's ObjectProvider, and when one is missing a
 * method returns a failure response instead of calling it. Results follow three patterns: raw
 * legacy values are wrapped as success, legacy ApiResponses with Long data pass through unchanged,
 * and legacy ApiResponses holding view objects go through convertResponse, which maps the data
 * only on success.
 */
package com.garnedor.document.server.gateway.impl;

import com.garnedor.document.api.dto.PdfUploadDto;
import com.garnedor.document.api.dto.basic.WordEditorDetailsDto;
import com.garnedor.document.api.dto.basic.WordEditorDetailsVo;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportVo;
import com.garnedor.document.api.dto.generateReport.GenerateReportSecondReplaceParam;
import com.garnedor.document.api.dto.generateReport.MergeAreaDocumentRequest;
import com.garnedor.document.api.dto.generateReport.WordCombineAreaVo;
import com.garnedor.document.server.converter.DocumentBasicConverter;
import com.garnedor.document.server.converter.DocumentFileConverter;
import com.garnedor.document.server.gateway.WordDocumentGateway;
import com.garnedor.document.word.dto.GenerateReportSecondReplaceRequest;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.service.IWordDocExportService;
import com.garnedor.document.word.service.WordEditorDetailsService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.springframework.beans.factory.ObjectProvider;

/**
 * Word 文档平台能力 Gateway 实现。
 */
public class WordDocumentGatewayImpl implements WordDocumentGateway {

    /**
     * Backs every method except uploadPdf, which uses the export service provider instead.
     */
    private final ObjectProvider<WordEditorDetailsService> wordEditorDetailsServiceProvider;
    private final ObjectProvider<IWordDocExportService> wordDocExportServiceProvider;
    private final DocumentBasicConverter converter;
    /**
     * Used only by uploadPdf to build a multipart file from the upload DTO for the export service.
     */
    private final DocumentFileConverter fileConverter;

    public WordDocumentGatewayImpl(ObjectProvider<WordEditorDetailsService> wordEditorDetailsServiceProvider,
                                   ObjectProvider<IWordDocExportService> wordDocExportServiceProvider,
                                   DocumentBasicConverter converter,
                                   DocumentFileConverter fileConverter) {
        this.wordEditorDetailsServiceProvider = wordEditorDetailsServiceProvider;
        this.wordDocExportServiceProvider = wordDocExportServiceProvider;
        this.converter = converter;
        this.fileConverter = fileConverter;
    }

    @Override
    public ApiResponse<WordEditorDetailsVo> getWordEditorDetailsByDocId(Long docId) {
        WordEditorDetailsService wordEditorDetailsService = getService();
        if (wordEditorDetailsService == null) {
            return wordCapabilityUnavailable();
        }
        ApiResponse<WordEditorDetails> response = wordEditorDetailsService.getWordEditorDetailsByDocId(docId);
        // A failed legacy response is not converted: its code and message are copied with null
        // data, so the converter never sees a failure payload.
        if (!ApiResponse.isSuccess(response)) {
            return copyFailure(response);
        }
        // The code and message of the legacy response are kept, and only the data is converted to
        // the gateway view object.
        return ApiResponse.success(response.getCode(),
                converter.fromLegacyWordEditorDetails(response.getData()),
                response.getMsg());
    }

    @Override
    public ApiResponse<Long> createReportDocument(WordEditorDetailsDto wordEditorDetails) {
        WordEditorDetailsService wordEditorDetailsService = getService();
        if (wordEditorDetailsService == null) {
            return wordCapabilityUnavailable();
        }
        // The legacy method returns a bare id rather than a response, so success is reported
        // whenever it returns, whatever the id is.
        return ApiResponse.success(wordEditorDetailsService.creatReportDocument(
                converter.toLegacyWordEditorDetailsDto(wordEditorDetails)));
    }

    @Override
    public ApiResponse<Long> insertOrUpdateOnBFile(WordEditorDetailsVo wordEditorDetails, byte[] detailContent) {
        WordEditorDetailsService wordEditorDetailsService = getService();
        if (wordEditorDetailsService == null) {
            return wordCapabilityUnavailable();
        }
        // Missing or zero-length content is rejected before any conversion; this check runs after
        // the availability check, so a missing service is reported first.
        if (detailContent == null || detailContent.length == 0) {
            return ApiResponse.fail("文档详情文件内容不能为空");
        }
        // The legacy service already returns ApiResponse<Long>, so its result, failures included,
        // is returned as is.
        return wordEditorDetailsService.insertOrUpdateOnBFile(
                converter.toLegacyWordEditorDetails(wordEditorDetails), detailContent);
    }

    @Override
    public ApiResponse<Long> mergeDocument(List<Long> mergeIds, Long targetDocId, String mergeType) {
        WordEditorDetailsService wordEditorDetailsService = getService();
        // The arguments are passed straight through without conversion or validation.
        return wordEditorDetailsService == null ? wordCapabilityUnavailable() : wordEditorDetailsService.mergeDocument(mergeIds, targetDocId, mergeType);
    }

    @Override
    public ApiResponse<Long> mergeAreaDocument(MergeAreaDocumentRequest mergeAreaDocumentRequest) {
        WordEditorDetailsService wordEditorDetailsService = getService();
        // The request is mapped to the legacy type first; a null request becomes a null legacy
        // request here, not a failure.
        return wordEditorDetailsService == null ? wordCapabilityUnavailable() : wordEditorDetailsService.mergeAreaDocument(toLegacyMergeAreaRequest(mergeAreaDocumentRequest));
    }

    @Override
    public ApiResponse<List<WordCombineAreaVo>> getCombineAreaJson(Long docId) {
        WordEditorDetailsService wordEditorDetailsService = getService();
        if (wordEditorDetailsService == null) {
            return wordCapabilityUnavailable();
        }
        ApiResponse<List<com.garnedor.document.word.vo.WordCombineAreaVo>> response = wordEditorDetailsService.getCombineAreaJson(docId);
        // A null legacy response becomes a failure; on success each area is copied into the
        // gateway type.
        return convertResponse(response, WordDocumentGatewayImpl::fromLegacyCombineAreaList);
    }

    @Override
    public ApiResponse<Long> uploadPdf(PdfUploadDto pdfUploadDto) {
        IWordDocExportService wordDocExportService = wordDocExportServiceProvider.getIfAvailable();
        if (wordDocExportService == null) {
            return wordCapabilityUnavailable();
        }
        // The service check comes first, then the input checks run in order and stop at the first
        // failure: blank id, malformed id, blank file name, empty content. A request with several
        // problems therefore reports only the first.
        if (pdfUploadDto == null || pdfUploadDto.getDocId() == null || pdfUploadDto.getDocId().trim().isEmpty()) {
            return ApiResponse.fail("文档id不能为空");
        }
        // The parsed value is discarded; the call only checks that the id is a decimal long, e.g.
        // "42" and "-5" pass, while "42a", " 42" with a leading space, or a value above
        // Long.MAX_VALUE are rejected.
        try {
            Long.parseLong(pdfUploadDto.getDocId());
        } catch (NumberFormatException e) {
            return ApiResponse.fail("文档id格式不正确");
        }
        if (pdfUploadDto.getFileName() == null || pdfUploadDto.getFileName().trim().isEmpty()) {
            return ApiResponse.fail("PDF文件名不能为空");
        }
        if (pdfUploadDto.getFileContent() == null || pdfUploadDto.getFileContent().length == 0) {
            return ApiResponse.fail("PDF文件内容不能为空");
        }

        // The document id is passed on as the original string, not as the parsed number.
        return wordDocExportService.uploadPDF(fileConverter.toMultipartFile(pdfUploadDto), pdfUploadDto.getDocId(), pdfUploadDto.getFileName());
    }

    @Override
    public ApiResponse<CombineDocGenerateReportVo> combineDocAndGenerateReport(CombineDocGenerateReportRequest request) {
        WordEditorDetailsService wordEditorDetailsService = getService();
        if (wordEditorDetailsService == null) {
            return wordCapabilityUnavailable();
        }
        ApiResponse<com.garnedor.document.word.vo.CombineDocGenerateReportVo> response =
                wordEditorDetailsService.combineDocAndGenerateReport(toLegacyCombineRequest(request));
        // Both combine-style methods share fromLegacyCombineResult, because each legacy call
        // returns the same legacy result type.
        return convertResponse(response, WordDocumentGatewayImpl::fromLegacyCombineResult);
    }

    @Override
    public ApiResponse<CombineDocGenerateReportVo> generateReportSecondReplace(GenerateReportSecondReplaceParam param) {
        WordEditorDetailsService wordEditorDetailsService = getService();
        if (wordEditorDetailsService == null) {
            return wordCapabilityUnavailable();
        }
        ApiResponse<com.garnedor.document.word.vo.CombineDocGenerateReportVo> response =
                wordEditorDetailsService.generateReportSecondReplace(toLegacySecondReplaceRequest(param));
        return convertResponse(response, WordDocumentGatewayImpl::fromLegacyCombineResult);
    }

    /**
     * Copies the target id, merge ids, JSON data and URL into the legacy request; null input gives
     * null.
     */
    private static com.garnedor.document.word.dto.MergeAreaDocumentRequest toLegacyMergeAreaRequest(MergeAreaDocumentRequest mergeAreaDocumentRequest) {
        if (mergeAreaDocumentRequest == null) {
            return null;
        }
        com.garnedor.document.word.dto.MergeAreaDocumentRequest legacy = new com.garnedor.document.word.dto.MergeAreaDocumentRequest();
        legacy.setTargetDocId(mergeAreaDocumentRequest.getTargetDocId());
        legacy.setMergeIds(mergeAreaDocumentRequest.getMergeIds());
        legacy.setJsonData(mergeAreaDocumentRequest.getJsonData());
        legacy.setHttpUrl(mergeAreaDocumentRequest.getHttpUrl());
        return legacy;
    }

    /**
     * Copies the merge ids, target id, input params and the save, paging-seal and hidden-child
     * settings; null input gives null.
     */
    private static com.garnedor.document.word.dto.CombineDocGenerateReportRequest toLegacyCombineRequest(CombineDocGenerateReportRequest request) {
        if (request == null) {
            return null;
        }
        com.garnedor.document.word.dto.CombineDocGenerateReportRequest legacy = new com.garnedor.document.word.dto.CombineDocGenerateReportRequest();
        legacy.setMergeDocIds(request.getMergeDocIds());
        legacy.setTargetDocId(request.getTargetDocId());
        legacy.setInputParams(request.getInputParams());
        legacy.setIsSave(request.getIsSave());
        legacy.setIsHidePagingSeal(request.getIsHidePagingSeal());
        legacy.setHiddenChildDocNames(request.getHiddenChildDocNames());
        return legacy;
    }

    /**
     * Only the document id and the input params are carried into the legacy request.
     */
    private static GenerateReportSecondReplaceRequest toLegacySecondReplaceRequest(GenerateReportSecondReplaceParam param) {
        if (param == null) {
            return null;
        }
        GenerateReportSecondReplaceRequest legacy = new GenerateReportSecondReplaceRequest();
        legacy.setDocId(param.getDocId());
        legacy.setInputParams(param.getInputParams());
        return legacy;
    }

    /**
     * Maps content, options and input params back to the gateway type. Null legacy data gives
     * null, which convertResponse then returns as a successful response with no data.
     */
    private static CombineDocGenerateReportVo fromLegacyCombineResult(com.garnedor.document.word.vo.CombineDocGenerateReportVo source) {
        if (source == null) {
            return null;
        }
        CombineDocGenerateReportVo target = new CombineDocGenerateReportVo();
        target.setContent(source.getContent());
        target.setOptions(source.getOptions());
        target.setInputParams(source.getInputParams());
        return target;
    }

    private static List<WordCombineAreaVo> fromLegacyCombineAreaList(List<com.garnedor.document.word.vo.WordCombineAreaVo> source) {
        if (source == null) {
            return null;
        }
        // The capacity is the source size, but null elements are skipped, so the result can be
        // shorter: a source of [a, null, b] yields two items in the same order.
        List<WordCombineAreaVo> target = new ArrayList<>(source.size());
        for (com.garnedor.document.word.vo.WordCombineAreaVo value : source) {
            if (value == null) {
                continue;
            }
            WordCombineAreaVo item = new WordCombineAreaVo();
            item.setName(value.getName());
            item.setContent(value.getContent());
            target.add(item);
        }
        return target;
    }

    /**
     * Unlike GenerateReportConverter.convertResponse, a null source becomes a failure response
     * rather than null. On failure the code and message are kept, the data is null and the mapper
     * is not called.
     */
    private static <S, T> ApiResponse<T> convertResponse(ApiResponse<S> source, Function<S, T> mapper) {
        if (source == null) {
            return ApiResponse.fail("Word 存量服务返回为空");
        }
        if (!source.isSuccess()) {
            return ApiResponse.fail(source.getCode(), null, source.getMsg());
        }
        return ApiResponse.success(source.getCode(),
                mapper.apply(source.getData()),
                source.getMsg());
    }

    /**
     * Looks up the editor-details service on every call and gives null when no bean is available.
     */
    private WordEditorDetailsService getService() {
        return wordEditorDetailsServiceProvider.getIfAvailable();
    }

    /**
     * Generic so that one unavailable message serves every payload type.
     */
    private static <T> ApiResponse<T> wordCapabilityUnavailable() {
        return ApiResponse.fail("当前部署未启用 Word 文档能力");
    }

    /**
     * Builds the same failure shape as convertResponse's failure branch, for callers that convert
     * the success data themselves.
     */
    private static <T> ApiResponse<T> copyFailure(ApiResponse<?> source) {
        if (source == null) {
            return ApiResponse.fail("Word 存量服务返回为空");
        }
        return ApiResponse.fail(source.getCode(), null, source.getMsg());
    }
}
