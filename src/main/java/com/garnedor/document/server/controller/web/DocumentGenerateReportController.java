/*
 * Exposes the document report-generation operations as REST endpoints under
 * /document/generateReport, and each handler hands its inputs to IDocumentGenerateReportService
 * unchanged. Every handler returns the service's ApiResponse as is, so result codes, messages and
 * payload types are set by the service. Request data arrives as JSON bodies, query parameters or
 * both. The controller keeps no state of its own beyond the injected service reference, and the
 * handlers have no required call order between them.
 */
package com.garnedor.document.server.controller.web;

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

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring registers the bean under the fully qualified name given here instead of the default name
 * derived from the class name.
 */
@RestController("com.garnedor.document.server.controller.web.documentGenerateReportController")
@RequestMapping("/document/generateReport")
public class DocumentGenerateReportController {
    /**
     * This is the only collaborator, and it is set once through the constructor, which Spring uses
     * for injection because it is the sole constructor.
     */
    private final IDocumentGenerateReportService documentGenerateReportService;

    public DocumentGenerateReportController(IDocumentGenerateReportService documentGenerateReportService) {
        this.documentGenerateReportService = documentGenerateReportService;
    }

    /**
     * The id and fullReplace values come from query parameters and are required by default, so a
     * request missing either is rejected before the service runs. The body is bound as a plain
     * Object, so any JSON shape is accepted, for example a map for an object or a list for an
     * array.
     */
    @PostMapping("/replacePlaceholdersAndGenerate")
    public ApiResponse<Object> replacePlaceholdersAndGenerate(@RequestParam("id") Long id, @RequestBody Object doc, @RequestParam("fullReplace") boolean fullReplace) {
        return this.documentGenerateReportService.replacePlaceholdersAndGenerate(id, doc, fullReplace);
    }

    /**
     * This handler, and the two handlers after it, take the same GenerateReportParam body and
     * differ only in which service operation receives it.
     */
    @PostMapping("/generateReportIncrement")
    public ApiResponse<Object> generateReportIncrement(@RequestBody GenerateReportParam generateReportParam) {
        return this.documentGenerateReportService.generateReportIncrement(generateReportParam);
    }

    @PostMapping("/constructDocumentDSIncrement")
    public ApiResponse<Object> constructDocumentDSIncrement(@RequestBody GenerateReportParam generateReportParam) {
        return this.documentGenerateReportService.constructDocumentDSIncrement(generateReportParam);
    }

    @PostMapping("/generateReportFromTemplate")
    public ApiResponse<Object> generateReportFromTemplate(@RequestBody GenerateReportParam generateReportParam) {
        return this.documentGenerateReportService.generateReportFromTemplate(generateReportParam);
    }

    /**
     * This handler takes the async request wrapper instead of the plain parameter. The response is
     * typed as Object, so its content depends entirely on the service.
     */
    @PostMapping("/generateReportFromTemplateAsync")
    public ApiResponse<Object> generateReportFromTemplateAsync(@RequestBody AsyncGenerateReportRequest asyncRequest) {
        return this.documentGenerateReportService.generateReportFromTemplateAsync(asyncRequest);
    }

    /**
     * Unlike the generate handlers above it, this one returns a typed CombineDocGenerateReportVo
     * payload.
     */
    @PostMapping("/generateReportSecondReplace")
    public ApiResponse<CombineDocGenerateReportVo> generateReportSecondReplace(@RequestBody GenerateReportSecondReplaceParam secondReplaceParam) {
        return this.documentGenerateReportService.generateReportSecondReplace(secondReplaceParam);
    }

    @PostMapping("/combineDocAndGenerateReport")
    public ApiResponse<CombineDocGenerateReportVo> combineDocAndGenerateReport(@RequestBody CombineDocGenerateReportRequest combineDocGenerateReportRequest) {
        return this.documentGenerateReportService.combineDocAndGenerateReport(combineDocGenerateReportRequest);
    }

    @PostMapping("/combineDocAndGenerateReportFromTemplate")
    public ApiResponse<Object> combineDocAndGenerateReportFromTemplate(@RequestBody CombineDocGenerateReportFromTemplateParam combineParam) {
        return this.documentGenerateReportService.combineDocAndGenerateReportFromTemplate(combineParam);
    }

    @PostMapping("/combineDocAndGenerateReportFromTemplateAsync")
    public ApiResponse<Object> combineDocAndGenerateReportFromTemplateAsync(@RequestBody AsyncCombineGenerateReportRequest asyncRequest) {
        return this.documentGenerateReportService.combineDocAndGenerateReportFromTemplateAsync(asyncRequest);
    }

    /**
     * The document ids to merge are sent as a JSON array in the body, while targetDocId and
     * mergeType are required query parameters. The service returns a Long inside the response.
     */
    @PostMapping("/mergeDocument")
    public ApiResponse<Long> mergeDocument(@RequestBody List<Long> mergeDocIds, @RequestParam("targetDocId") Long targetDocId, @RequestParam("mergeType") String mergeType) {
        return this.documentGenerateReportService.mergeDocument(mergeDocIds, targetDocId, mergeType);
    }

    @PostMapping("/mergeAreaDocument")
    public ApiResponse<Long> mergeAreaDocument(@RequestBody MergeAreaDocumentRequest mergeAreaDocumentRequest) {
        return this.documentGenerateReportService.mergeAreaDocument(mergeAreaDocumentRequest);
    }

    /**
     * This is the only GET endpoint here. It needs the docId query parameter and returns a list of
     * combine-area descriptions.
     */
    @GetMapping("/getCombineAreaJson")
    public ApiResponse<List<WordCombineAreaVo>> getCombineAreaJson(@RequestParam("docId") Long docId) {
        return this.documentGenerateReportService.getCombineAreaJson(docId);
    }
}
