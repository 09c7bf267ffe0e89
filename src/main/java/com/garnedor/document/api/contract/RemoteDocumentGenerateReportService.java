/*
 * Declares the HTTP contract for report generation: replacing placeholders, generating reports
 * from templates in sync and async forms, a second replacement pass, combining documents, merging
 * whole documents or areas, and reading combine area data. Each async variant takes its own
 * request type rather than the parameter type of its sync counterpart. Most methods return
 * ApiResponse of Object, so callers must check the payload's runtime type themselves; only the
 * second replacement, the plain combine, the merges and the area read return a concrete type. The
 * paths repeat the REPORT prefix literally.
 */
package com.garnedor.document.api.contract;

import com.garnedor.document.api.dto.common.GenerateReportParam;
import com.garnedor.document.api.dto.generateReport.AsyncCombineGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.AsyncGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportFromTemplateParam;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportVo;
import com.garnedor.document.api.dto.generateReport.GenerateReportSecondReplaceParam;
import com.garnedor.document.api.dto.generateReport.MergeAreaDocumentRequest;
import com.garnedor.document.api.dto.generateReport.WordCombineAreaVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 远程调用文档生成报告接口
 * <p>
 * appId 为 {@link com.garnedor.document.api.constant.DocumentApiPaths#REPORT}
 * </p>
 *
 */
public interface RemoteDocumentGenerateReportService {

    /**
     * The data body is untyped, while id and fullReplace are required query parameters;
     * fullReplace is a primitive boolean, so a request without it cannot be bound.
     */
    @PostMapping(value = "/remoteDocumentGenerateReportService/replacePlaceholdersAndGenerate")
    ApiResponse<Object> replacePlaceholdersAndGenerate(
            @RequestParam("id") Long id,
            @RequestBody Object data,
            @RequestParam("fullReplace") boolean fullReplace);

    /**
     * generateReportIncrement, constructDocumentDSIncrement and generateReportFromTemplate all
     * take the same GenerateReportParam body and differ only by path.
     */
    @PostMapping(value = "/remoteDocumentGenerateReportService/generateReportIncrement")
    ApiResponse<Object> generateReportIncrement(@RequestBody GenerateReportParam param);

    @PostMapping(value = "/remoteDocumentGenerateReportService/constructDocumentDSIncrement")
    ApiResponse<Object> constructDocumentDSIncrement(@RequestBody GenerateReportParam param);

    @PostMapping(value = "/remoteDocumentGenerateReportService/generateReportFromTemplate")
    ApiResponse<Object> generateReportFromTemplate(@RequestBody GenerateReportParam param);

    /**
     * Uses AsyncGenerateReportRequest instead of the GenerateReportParam taken by the sync form.
     */
    @PostMapping(value = "/remoteDocumentGenerateReportService/generateReportFromTemplateAsync")
    ApiResponse<Object> generateReportFromTemplateAsync(@RequestBody AsyncGenerateReportRequest req);

    /**
     * Returns the same typed CombineDocGenerateReportVo as combineDocAndGenerateReport.
     */
    @PostMapping(value = "/remoteDocumentGenerateReportService/generateReportSecondReplace")
    ApiResponse<CombineDocGenerateReportVo> generateReportSecondReplace(@RequestBody GenerateReportSecondReplaceParam param);

    @PostMapping(value = "/remoteDocumentGenerateReportService/combineDocAndGenerateReport")
    ApiResponse<CombineDocGenerateReportVo> combineDocAndGenerateReport(@RequestBody CombineDocGenerateReportRequest req);

    /**
     * Unlike combineDocAndGenerateReport, this template form answers with an untyped Object.
     */
    @PostMapping(value = "/remoteDocumentGenerateReportService/combineDocAndGenerateReportFromTemplate")
    ApiResponse<Object> combineDocAndGenerateReportFromTemplate(
            @RequestBody CombineDocGenerateReportFromTemplateParam param);

    @PostMapping(value = "/remoteDocumentGenerateReportService/combineDocAndGenerateReportFromTemplateAsync")
    ApiResponse<Object> combineDocAndGenerateReportFromTemplateAsync(@RequestBody AsyncCombineGenerateReportRequest req);

    /**
     * The source ids go in the body while targetDocId and mergeType are required query parameters;
     * mergeType is a free string not checked by the contract.
     */
    @PostMapping(value = "/remoteDocumentGenerateReportService/mergeDocument")
    ApiResponse<Long> mergeDocument(
            @RequestBody List<Long> docIds,
            @RequestParam("targetDocId") Long targetDocId,
            @RequestParam("mergeType") String mergeType);

    /**
     * Unlike mergeDocument, every input is carried in a single request body.
     */
    @PostMapping(value = "/remoteDocumentGenerateReportService/mergeAreaDocument")
    ApiResponse<Long> mergeAreaDocument(@RequestBody MergeAreaDocumentRequest req);

    /**
     * Answers with a list of WordCombineAreaVo for the given document.
     */
    @GetMapping(value = "/remoteDocumentGenerateReportService/getCombineAreaJson")
    ApiResponse<List<WordCombineAreaVo>> getCombineAreaJson(@RequestParam("docId") Long docId);
}
