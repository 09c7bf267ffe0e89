/*
 * Declares the HTTP contract for basic document work through Spring MVC mapping annotations:
 * creating blank or report documents, copying, batch deleting, paging type info, saving and
 * reading editor details, and reading signatures and data set ids. Every method wraps its payload
 * in ApiResponse, so callers unwrap that envelope before using the result. The paths spell out the
 * BASIC prefix literally rather than referencing the constant, so a change to the constant must be
 * mirrored here by hand.
 */
package com.garnedor.document.api.contract;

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
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 远程调用文档业务处理接口
 * <p>
 * appId 为 {@link com.garnedor.document.api.constant.DocumentApiPaths#BASIC}
 * </p>
 *
 */
public interface RemoteDocumentBasicService {

    /**
     * documentName and type are required request parameters, while groupId may be left out; the
     * created result comes back as a Long.
     */
    @PostMapping(value = "/remoteDocumentBasicService/addBlankDocument")
    ApiResponse<Long> addBlankDocument(
            @RequestParam("documentName") String documentName,
            @RequestParam("type") String type,
            @RequestParam(name = "groupId", required = false) String groupId);

    /**
     * Ids travel as a JSON array of strings in the body, although most single-document calls here
     * take docId as a Long.
     */
    @PostMapping(value = "/remoteDocumentBasicService/batchDeleteDocument")
    ApiResponse<Boolean> batchDeleteDocument(@RequestBody List<String> ids);

    /**
     * All three parameters are required, including docGroupId, unlike the optional groupId of
     * addBlankDocument.
     */
    @PostMapping(value = "/remoteDocumentBasicService/copyDocumentChangeName")
    ApiResponse<Long> copyDocumentChangeName(
            @RequestParam("docId") Long docId,
            @RequestParam("docName") String docName,
            @RequestParam("docGroupId") String docGroupId);

    /**
     * The same PageDto type carries the query criteria in and the page of WordDocTypeInfoVo
     * results out.
     */
    @PostMapping(value = "/remoteDocumentBasicService/queryTableList")
    ApiResponse<PageDto<WordDocTypeInfoVo>> queryTableList(@RequestBody PageDto<WordDocTypeInfoQueryParamVo> pageDto);

    @PostMapping(value = "/remoteDocumentBasicService/saveWordEditorDetail")
    ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(@RequestBody DocumentSaveDetailsDto dto);

    /**
     * docId is a String here but a Long in getWordEditorDetailsByDocId, so a caller holding a Long
     * must convert it first.
     */
    @GetMapping(value = "/remoteDocumentBasicService/queryDocumentDetail")
    ApiResponse<DocumentDetailsVo> queryDocumentDetail(@RequestParam("docId") String docId);

    @GetMapping(value = "/remoteDocumentBasicService/getWordEditorDetailsByDocId")
    ApiResponse<WordEditorDetailsVo> getWordEditorDetailsByDocId(@RequestParam("docId") Long docId);

    /**
     * The body is a WordEditorDetailsDto, which bundles editor details with a parameter map and
     * data binding strings.
     */
    @PostMapping(value = "/remoteDocumentBasicService/createReportDocument")
    ApiResponse<Long> createReportDocument(@RequestBody WordEditorDetailsDto dto);

    @GetMapping(value = "/remoteDocumentBasicService/getSignaturesByDocId")
    ApiResponse<List<SignatureDto>> getSignaturesByDocId(@RequestParam("docId") Long docId);

    /**
     * The signature settings go in the body; exParam is an optional query parameter and may be
     * omitted.
     */
    @PostMapping(value = "/remoteDocumentBasicService/setSignaturesVisible")
    ApiResponse<Boolean> setSignaturesVisible(
            @RequestBody ExcelSignatureVo vo, @RequestParam(name = "exParam", required = false) String exParam);

    @GetMapping(value = "/remoteDocumentBasicService/getDataSetIdsByDocId")
    ApiResponse<List<Long>> getDataSetIdsByDocId(@RequestParam("docId") Long docId);

    /**
     * Only this mapping declares consumes, so a request whose Content-Type is not application/json
     * does not match it.
     */
    @PostMapping(
            value = "/remoteDocumentBasicService/insertOrUpdateOnBFile",
            consumes = "application/json")
    ApiResponse<Long> insertOrUpdateOnBFile(@RequestBody WordEditorDetailsContentDto dto);
}
