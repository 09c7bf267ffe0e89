/*
 * Adapts the Excel signature and data-set services to the gateway contract, looking each service
 * up on every call through Spring's ObjectProvider so the services may be absent from a
 * deployment. When a service bean is missing, a method returns a failure response instead of
 * calling it. Otherwise the signature methods convert between gateway and legacy DTOs with the
 * shared converter and wrap the raw result as a success, while the data-set method returns the
 * service's own response.
 */
package com.garnedor.document.server.gateway.impl;

import com.garnedor.document.api.dto.basic.ExcelSignatureVo;
import com.garnedor.document.api.dto.basic.SignatureDto;
import com.garnedor.document.excel.tools.common.service.IExcelCommonService;
import com.garnedor.document.excel.tools.dataset.service.IExcelDataSetService;
import com.garnedor.document.server.converter.DocumentBasicConverter;
import com.garnedor.document.server.gateway.ExcelDocumentGateway;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

import org.springframework.beans.factory.ObjectProvider;

/**
 * Excel 文档平台能力 Gateway 实现。
 */
public class ExcelDocumentGatewayImpl implements ExcelDocumentGateway {

    /**
     * Both providers are resolved on every call and never cached, so each call sees the bean as
     * present or absent at that moment.
     */
    private final ObjectProvider<IExcelCommonService> excelCommonServiceProvider;
    private final ObjectProvider<IExcelDataSetService> excelDataSetServiceProvider;
    private final DocumentBasicConverter converter;

    public ExcelDocumentGatewayImpl(ObjectProvider<IExcelCommonService> excelCommonServiceProvider,
                                    ObjectProvider<IExcelDataSetService> excelDataSetServiceProvider,
                                    DocumentBasicConverter converter) {
        this.excelCommonServiceProvider = excelCommonServiceProvider;
        this.excelDataSetServiceProvider = excelDataSetServiceProvider;
        this.converter = converter;
    }

    @Override
    public ApiResponse<List<SignatureDto>> getSignaturesByDocId(Long docId) {
        // getIfAvailable returns null when no such bean exists, and that null leads to the
        // unavailable failure instead of a NullPointerException.
        IExcelCommonService excelCommonService = excelCommonServiceProvider.getIfAvailable();
        if (excelCommonService == null) {
            return excelCapabilityUnavailable();
        }
        // The legacy service returns a plain list rather than a response, so success is reported
        // whenever the call returns; an exception from the service propagates to the caller.
        return ApiResponse.success(converter.fromLegacySignatures(excelCommonService.getSignaturesByDocId(docId)));
    }

    @Override
    public ApiResponse<Boolean> setSignaturesVisible(ExcelSignatureVo signatureVisibility, String exParam) {
        IExcelCommonService excelCommonService = excelCommonServiceProvider.getIfAvailable();
        if (excelCommonService == null) {
            return excelCapabilityUnavailable();
        }
        // The visibility DTO is converted to the legacy type before the call, and exParam is
        // passed through unchanged.
        return ApiResponse.success(excelCommonService.setSignaturesVisible(converter.toLegacySignatureVisibility(signatureVisibility), exParam));
    }

    @Override
    public ApiResponse<List<Long>> getDataSetIdsByDocId(Long docId) {
        IExcelDataSetService excelDataSetService = excelDataSetServiceProvider.getIfAvailable();
        // Unlike the signature methods, the data-set service already returns an ApiResponse, which
        // is handed back unchanged, failures included.
        return excelDataSetService == null ? excelCapabilityUnavailable() : excelDataSetService.getDataSetIdsByDocId(docId);
    }

    /**
     * Generic so that the same failure message can be returned as any payload type.
     */
    private static <T> ApiResponse<T> excelCapabilityUnavailable() {
        return ApiResponse.fail("当前部署未启用 Excel 文档能力");
    }
}
