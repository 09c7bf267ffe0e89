/*
 * Exposes headless Word export and preloading by converting each API DTO to the legacy request
 * type, calling the word headless export service, and converting the result back. Every method
 * first returns a failure response when that service is absent. The two export methods map the
 * legacy result through mapResponse, while preloadWord returns the service's Boolean response
 * directly.
 */
package com.garnedor.document.server.service.impl;

import com.garnedor.document.api.dto.headless.WordHeadlessExportDto;
import com.garnedor.document.api.dto.headless.WordHeadlessExportResultVo;
import com.garnedor.document.api.service.IDocumentHeadlessExportService;
import com.garnedor.document.common.word.service.IWordHeadlessExportService;
import com.garnedor.document.server.converter.DocumentHeadlessConverter;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.function.Function;

/**
 * {@link IDocumentHeadlessExportService} 的实现。
 *
 * <p>委托 {@link IWordHeadlessExportService}；其未装配（为 null）时返回
 * {@code ApiResponse.fail} 提示而非 NPE。DTO 经 {@code DocumentHeadlessConverter} 转换。
 */
public class DocumentHeadlessExportServiceImpl implements IDocumentHeadlessExportService {

    /**
     * May be null when the word server module is not deployed; each public method checks it first.
     */
    private final IWordHeadlessExportService wordHeadlessExportService;
    /**
     * Translates between the API DTO or VO types and the legacy common types, in both directions.
     */
    private final DocumentHeadlessConverter converter;

    public DocumentHeadlessExportServiceImpl(
            IWordHeadlessExportService wordHeadlessExportService,
            DocumentHeadlessConverter converter) {
        this.wordHeadlessExportService = wordHeadlessExportService;
        this.converter = converter;
    }

    @Override
    public ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadless(WordHeadlessExportDto dto) {
        if (wordHeadlessExportService == null) {
            return ApiResponse.fail("当前部署未启用无头导出能力（缺少 document-word-server）");
        }
        ApiResponse<com.garnedor.document.common.vo.WordHeadlessExportResultVo> response =
                wordHeadlessExportService.exportPdfByHeadless(converter.toLegacyRequest(dto));
        // The converter's result mapper is applied only to a successful, non-null payload.
        return mapResponse(response, converter::fromLegacyResult);
    }

    @Override
    public ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadlessToBytes(WordHeadlessExportDto dto) {
        if (wordHeadlessExportService == null) {
            return ApiResponse.fail("当前部署未启用无头导出能力（缺少 document-word-server）");
        }
        ApiResponse<com.garnedor.document.common.vo.WordHeadlessExportResultVo> response =
                wordHeadlessExportService.exportPdfByHeadlessToBytes(converter.toLegacyRequest(dto));
        // Same flow as exportPdfByHeadless; only the service method differs.
        return mapResponse(response, converter::fromLegacyResult);
    }

    @Override
    public ApiResponse<Boolean> preloadWord(WordHeadlessExportDto dto) {
        if (wordHeadlessExportService == null) {
            return ApiResponse.fail("当前部署未启用无头导出能力（缺少 document-word-server）");
        }
        // No result mapping is needed here, because the Boolean payload type is shared by both
        // layers.
        return wordHeadlessExportService.preloadWord(converter.toLegacyRequest(dto));
    }

    /** 将旧版 ApiResponse<OLD> 映射为目标 ApiResponse<NEW>，保留 code/msg。 */
    private static <S, T> ApiResponse<T> mapResponse(ApiResponse<S> src, Function<S, T> mapper) {
        // A null legacy response becomes an explicit failure, so callers never receive null.
        if (src == null) {
            return ApiResponse.fail("存量服务返回为空");
        }
        if (!src.isSuccess()) {
            // A failure keeps the original code and msg but drops the data, since the payload
            // types differ.
            return ApiResponse.fail(src.getCode(), null, src.getMsg());
        }
        // Null data stays null, so the mapper never sees a null argument, and the response is
        // still reported as a success.
        T data = src.getData() == null ? null : mapper.apply(src.getData());
        return ApiResponse.success(src.getCode(), data, src.getMsg());
    }
}
