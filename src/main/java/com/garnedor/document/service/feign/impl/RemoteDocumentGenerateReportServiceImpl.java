/*
 * Implements IDocumentGenerateReportService by forwarding every call to the injected
 * RemoteDocumentGenerateReportService contract, which RemoteDocumentGenerateReportServiceFeign
 * extends. Synchronous, async, combine and merge variants all pass their parameters through
 * unchanged and return the contract's ApiResponse as is. No exceptions are caught, so a remote
 * failure reaches the caller directly rather than as a failed ApiResponse.
 */
package com.garnedor.document.service.feign.impl;

import com.garnedor.document.api.contract.RemoteDocumentGenerateReportService;
import com.garnedor.document.api.dto.common.GenerateReportParam;
import com.garnedor.document.api.dto.generateReport.AsyncCombineGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.AsyncGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportFromTemplateParam;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportVo;
import com.garnedor.document.api.dto.generateReport.GenerateReportSecondReplaceParam;
import com.garnedor.document.api.dto.generateReport.MergeAreaDocumentRequest;
import com.garnedor.document.api.dto.generateReport.WordCombineAreaVo;
import com.garnedor.document.api.service.IDocumentGenerateReportService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 文档报告生成 Feign 实现类
 * </p>
 *
 */
@Service(value = "com.garnedor.document.service.feign.impl.remoteDocumentGenerateReportServiceImpl")
public class RemoteDocumentGenerateReportServiceImpl implements IDocumentGenerateReportService {

    @Resource
    private RemoteDocumentGenerateReportService remoteDocumentGenerateReportService;

    /**
     * data is typed Object, so any structure the caller supplies is handed on untouched, and the
     * fullReplace flag goes with it unchanged.
     */
    @Override
    public ApiResponse<Object> replacePlaceholdersAndGenerate(Long id, Object data, boolean fullReplace) {
        return remoteDocumentGenerateReportService.replacePlaceholdersAndGenerate(id, data, fullReplace);
    }

    /**
     * generateReportIncrement and constructDocumentDSIncrement take the same parameter type and
     * differ only in which contract method they reach.
     */
    @Override
    public ApiResponse<Object> generateReportIncrement(GenerateReportParam generateReportParam) {
        return remoteDocumentGenerateReportService.generateReportIncrement(generateReportParam);
    }

    @Override
    public ApiResponse<Object> constructDocumentDSIncrement(GenerateReportParam generateReportParam) {
        return remoteDocumentGenerateReportService.constructDocumentDSIncrement(generateReportParam);
    }

    @Override
    public ApiResponse<Object> generateReportFromTemplate(GenerateReportParam generateReportParam) {
        return remoteDocumentGenerateReportService.generateReportFromTemplate(generateReportParam);
    }

    /**
     * The async variant takes its own request type instead of GenerateReportParam; whatever it
     * returns is passed back without inspection.
     */
    @Override
    public ApiResponse<Object> generateReportFromTemplateAsync(AsyncGenerateReportRequest request) {
        return remoteDocumentGenerateReportService.generateReportFromTemplateAsync(request);
    }

    /**
     * Returns CombineDocGenerateReportVo rather than Object, so callers get the typed result of
     * the contract directly.
     */
    @Override
    public ApiResponse<CombineDocGenerateReportVo> generateReportSecondReplace(GenerateReportSecondReplaceParam generateReportSecondReplaceParam) {
        return remoteDocumentGenerateReportService.generateReportSecondReplace(generateReportSecondReplaceParam);
    }

    @Override
    public ApiResponse<CombineDocGenerateReportVo> combineDocAndGenerateReport(CombineDocGenerateReportRequest combineDocGenerateReportRequest) {
        return remoteDocumentGenerateReportService.combineDocAndGenerateReport(combineDocGenerateReportRequest);
    }

    @Override
    public ApiResponse<Object> combineDocAndGenerateReportFromTemplate(CombineDocGenerateReportFromTemplateParam combineDocGenerateReportFromTemplateParam) {
        return remoteDocumentGenerateReportService.combineDocAndGenerateReportFromTemplate(combineDocGenerateReportFromTemplateParam);
    }

    @Override
    public ApiResponse<Object> combineDocAndGenerateReportFromTemplateAsync(AsyncCombineGenerateReportRequest request) {
        return remoteDocumentGenerateReportService.combineDocAndGenerateReportFromTemplateAsync(request);
    }

    /**
     * mergeIds, targetDocId and mergeType are forwarded in that order without checks; an empty id
     * list is not rejected here.
     */
    @Override
    public ApiResponse<Long> mergeDocument(List<Long> mergeIds, Long targetDocId, String mergeType) {
        return remoteDocumentGenerateReportService.mergeDocument(mergeIds, targetDocId, mergeType);
    }

    @Override
    public ApiResponse<Long> mergeAreaDocument(MergeAreaDocumentRequest request) {
        return remoteDocumentGenerateReportService.mergeAreaDocument(request);
    }

    /**
     * The list of combine areas is returned as the contract supplies it, without filtering.
     */
    @Override
    public ApiResponse<List<WordCombineAreaVo>> getCombineAreaJson(Long docId) {
        return remoteDocumentGenerateReportService.getCombineAreaJson(docId);
    }

}
