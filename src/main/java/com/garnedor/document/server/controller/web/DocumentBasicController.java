/*
 * Maps HTTP endpoints under /document/basic onto IDocumentBasicService. They cover blank-document
 * creation, copying, batch deletion, paged listing, saving and reading editor details, signatures
 * and linked data-set ids. Each handler binds query parameters or a JSON body with Spring
 * annotations, passes them to the service and returns its ApiResponse as the response body. Spring
 * rejects a request that lacks a required parameter before the handler runs, while groupId and
 * exParam are optional and reach the service as null when absent. insertOrUpdateOnBFile repeats
 * the same two checks as RemoteDocumentBasicController, so changing one copy without the other
 * would leave the two paths out of step.
 */
package com.garnedor.document.server.controller.web;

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

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文档基础信息web层
 */
@RestController("com.garnedor.document.server.controller.web.documentBasicController")
@RequestMapping("/document/basic")
public class DocumentBasicController {


    /**
     * This is injected by the sole constructor and never reassigned; every handler delegates to
     * it.
     */
    private final IDocumentBasicService documentBasicService;

    public DocumentBasicController(IDocumentBasicService documentBasicService) {
        this.documentBasicService = documentBasicService;
    }

    /**
     * 添加空白文档
     */
    @PostMapping("/addBlankDocument")
    public ApiResponse<Long> addBlankDocument(@RequestParam("documentName") String documentName,
                                              @RequestParam("type") String type,
                                              @RequestParam(value = "groupId", required = false) String groupId) {
        // documentName and type are required, but groupId is optional, so the service receives
        // null when the client leaves it out.
        return this.documentBasicService.addBlankDocument(documentName, type, groupId);
    }

    /**
     * 批量删除文档
     */
    @PostMapping("/batchDeleteDocument")
    public ApiResponse<Boolean> batchDeleteDocument(@RequestBody List<String> docIds) {
        // The JSON array body becomes the id list as a whole; an empty array is forwarded as an
        // empty list rather than rejected.
        return this.documentBasicService.batchDeleteDocument(docIds);
    }

    /**
     * 复制文档并修改名称
     */
    @PostMapping("/copyDocumentChangeName")
    public ApiResponse<Long> copyDocumentChangeName(@RequestParam("docId") Long docId,
                                                    @RequestParam("docName") String docName,
                                                    @RequestParam("docGroupId") String docGroupId) {
        // All three parameters are required here, unlike groupId in addBlankDocument; a missing
        // docGroupId is rejected by Spring before this runs.
        return this.documentBasicService.copyDocumentChangeName(docId, docName, docGroupId);
    }

    /**
     * 分页查询word表格基础信息
     */
    @PostMapping("/queryTableList")
    public ApiResponse<PageDto<WordDocTypeInfoVo>> queryTableList(@RequestBody PageDto<WordDocTypeInfoQueryParamVo> page) {
        // Paging settings and filter parameters arrive together in one JSON body as
        // PageDto<WordDocTypeInfoQueryParamVo>, and the page of results comes back in the same
        // wrapper type.
        return this.documentBasicService.queryTableList(page);
    }

    /**
     * 保存文档详情
     */
    @PostMapping("/saveWordEditorDetail")
    public ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(@RequestBody DocumentSaveDetailsDto documentSaveDetails) {
        return this.documentBasicService.saveWordEditorDetail(documentSaveDetails);
    }

    /**
     * 查询文档基础信息
     */
    @GetMapping("/queryDocumentDetail")
    public ApiResponse<DocumentDetailsVo> queryDocumentDetail(@RequestParam("docId") String docId) {
        // docId is bound as a String here, so a non-numeric value passes binding and reaches the
        // service. The Long-typed lookups below behave differently.
        return this.documentBasicService.queryDocumentDetail(docId);
    }

    /**
     * 获取文档编辑器详情
     */
    @GetMapping("/getWordEditorDetailsByDocId")
    public ApiResponse<WordEditorDetailsVo> getWordEditorDetailsByDocId(@RequestParam("docId") Long docId) {
        // Because docId is bound as a Long, a value such as "abc" fails type conversion in Spring
        // before this line runs.
        return this.documentBasicService.getWordEditorDetailsByDocId(docId);
    }

    /**
     * 创建报告管理单据
     */
    @PostMapping("/createReportDocument")
    public ApiResponse<Long> createReportDocument(@RequestBody WordEditorDetailsDto wordEditorDetails) {
        return this.documentBasicService.createReportDocument(wordEditorDetails);
    }

    /**
     * 根据文档ID获取签名列表
     */
    @GetMapping("/getSignaturesByDocId")
    public ApiResponse<List<SignatureDto>> getSignaturesByDocId(@RequestParam("docId") Long docId) {
        return this.documentBasicService.getSignaturesByDocId(docId);
    }

    /**
     * 设置多个签名的显示/隐藏状态
     */
    @PostMapping("/setSignaturesVisible")
    public ApiResponse<Boolean> setSignaturesVisible(@RequestBody ExcelSignatureVo signatureVisibility, @RequestParam(value = "exParam", required = false) String exParam) {
        // The visibility settings come from the JSON body and exParam from the query string;
        // exParam is null when it is omitted.
        return this.documentBasicService.setSignaturesVisible(signatureVisibility, exParam);
    }

    /**
     * 根据文档ID查询关联的数据集ID列表
     */
    @GetMapping("/getDataSetIdsByDocId")
    public ApiResponse<List<Long>> getDataSetIdsByDocId(@RequestParam("docId") Long docId) {
        return this.documentBasicService.getDataSetIdsByDocId(docId);
    }

    /**
     * 更新b文件（接收文档详情和byte数组）
     */
    @PostMapping(value = "/insertOrUpdateOnBFile", consumes = MediaType.APPLICATION_JSON_VALUE)
    public ApiResponse<Long> insertOrUpdateOnBFile(@RequestBody WordEditorDetailsContentDto request) {
        // The endpoint consumes only application/json, so the byte content inside
        // WordEditorDetailsContentDto must arrive inside the JSON body. A null body or missing
        // details stops the request here with a failed response.
        if (request == null || request.getWordEditorDetails() == null) {
            return ApiResponse.fail("文档详情参数不能为空");
        }

        // For example, a body whose detailContent is an empty array has length 0, so it gets the
        // content message and the service is never called.
        if (request.getDetailContent() == null || request.getDetailContent().length == 0) {
            return ApiResponse.fail("文档详情文件内容不能为空");
        }

        // Only the two unpacked parts reach the service; the wrapper object itself goes no
        // further.
        return this.documentBasicService.insertOrUpdateOnBFile(request.getWordEditorDetails(), request.getDetailContent());
    }
}
