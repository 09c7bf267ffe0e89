/*
 * Serves the RemoteDocumentGenerateReportService contract by passing each report-generation,
 * document-combine and merge call to the injected IDocumentGenerateReportService and returning its
 * ApiResponse unchanged. No validation, conversion or state lives in this class, so any
 * precondition on templates, ids or merge types is whatever the service enforces. The synchronous
 * and Async variants take different request types and are forwarded as separate calls. Several
 * methods return ApiResponse<Object>, so the payload type is decided entirely by the service.
 */
package com.garnedor.document.server.controller;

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

import org.springframework.web.bind.annotation.RestController;

/**
 * 文档生成报告远程实现
 */
@RestController("com.garnedor.document.server.controller.remoteDocumentGenerateReportController")
public class RemoteDocumentGenerateReportController implements RemoteDocumentGenerateReportService {


    /**
     * This is injected once through the only constructor and shared by every delegating method
     * below.
     */
    private final IDocumentGenerateReportService documentGenerateReportService;

    public RemoteDocumentGenerateReportController(IDocumentGenerateReportService documentGenerateReportService) {
        this.documentGenerateReportService = documentGenerateReportService;
    }

    @Override
    public ApiResponse<Object> replacePlaceholdersAndGenerate(Long id, Object data, boolean fullReplace) {
        // data is an untyped Object and fullReplace is a primitive boolean, so fullReplace can
        // never be null; both are forwarded along with the id exactly as received.
        return this.documentGenerateReportService.replacePlaceholdersAndGenerate(id, data, fullReplace);
    }

    @Override
    public ApiResponse<Object> generateReportIncrement(GenerateReportParam generateReportParam) {
        // Both this method and constructDocumentDSIncrement take the same GenerateReportParam and
        // differ only in which service method they call.
        return this.documentGenerateReportService.generateReportIncrement(generateReportParam);
    }

    @Override
    public ApiResponse<Object> constructDocumentDSIncrement(GenerateReportParam generateReportParam) {
        return this.documentGenerateReportService.constructDocumentDSIncrement(generateReportParam);
    }

    @Override
    public ApiResponse<Object> generateReportFromTemplate(GenerateReportParam generateReportParam) {
        return this.documentGenerateReportService.generateReportFromTemplate(generateReportParam);
    }

    @Override
    public ApiResponse<Object> generateReportFromTemplateAsync(AsyncGenerateReportRequest request) {
        // The async variant takes its own AsyncGenerateReportRequest instead of
        // GenerateReportParam, so the two entry points cannot share a request object.
        return this.documentGenerateReportService.generateReportFromTemplateAsync(request);
    }

    @Override
    public ApiResponse<CombineDocGenerateReportVo> generateReportSecondReplace(GenerateReportSecondReplaceParam param) {
        // Unlike the Object-typed generators, this returns a typed CombineDocGenerateReportVo, the
        // same result type as combineDocAndGenerateReport.
        return this.documentGenerateReportService.generateReportSecondReplace(param);
    }

    @Override
    public ApiResponse<CombineDocGenerateReportVo> combineDocAndGenerateReport(CombineDocGenerateReportRequest request) {
        return this.documentGenerateReportService.combineDocAndGenerateReport(request);
    }

    @Override
    public ApiResponse<Object> combineDocAndGenerateReportFromTemplate(CombineDocGenerateReportFromTemplateParam param) {
        return this.documentGenerateReportService.combineDocAndGenerateReportFromTemplate(param);
    }

    @Override
    public ApiResponse<Object> combineDocAndGenerateReportFromTemplateAsync(AsyncCombineGenerateReportRequest request) {
        // Forwards the async combine request unchanged, mirroring generateReportFromTemplateAsync
        // for the combine path.
        return this.documentGenerateReportService.combineDocAndGenerateReportFromTemplateAsync(request);
    }

    @Override
    public ApiResponse<Long> mergeDocument(List<Long> mergeIds, Long targetDocId, String mergeType) {
        // The list of ids to merge, the target id and the free-form mergeType string are passed
        // through in that order; none of them is checked here.
        return this.documentGenerateReportService.mergeDocument(mergeIds, targetDocId, mergeType);
    }

    @Override
    public ApiResponse<Long> mergeAreaDocument(MergeAreaDocumentRequest request) {
        return this.documentGenerateReportService.mergeAreaDocument(request);
    }

    @Override
    public ApiResponse<List<WordCombineAreaVo>> getCombineAreaJson(Long docId) {
        // Returns the service's list of WordCombineAreaVo for one document id.
        return this.documentGenerateReportService.getCombineAreaJson(docId);
    }
}
