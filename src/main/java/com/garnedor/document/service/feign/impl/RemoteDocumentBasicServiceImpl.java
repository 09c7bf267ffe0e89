/*
 * Implements IDocumentBasicService by passing each call unchanged to the injected
 * RemoteDocumentBasicService contract, which RemoteDocumentBasicServiceFeign extends, and
 * returning its ApiResponse as is. Nothing here catches exceptions, so a failing remote call
 * propagates to the caller. Only insertOrUpdateOnBFile reshapes its input, because the contract
 * method takes one combined object instead of separate details and bytes.
 */
package com.garnedor.document.service.feign.impl;

import com.garnedor.document.api.contract.RemoteDocumentBasicService;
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

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 文档基础信息 Feign 实现类
 * </p>
 *
 */
@Service(value = "com.garnedor.document.service.feign.impl.remoteDocumentBasicServiceImpl")
public class RemoteDocumentBasicServiceImpl implements IDocumentBasicService {

    @Resource
    private RemoteDocumentBasicService remoteDocumentBasicService;

    @Override
    public ApiResponse<Long> addBlankDocument(String documentName, String type, String groupId) {
        return remoteDocumentBasicService.addBlankDocument(documentName, type, groupId);
    }

    /**
     * The id list goes through unchanged; empty or null lists are not checked here and reach the
     * contract as given.
     */
    @Override
    public ApiResponse<Boolean> batchDeleteDocument(List<String> docIdList) {
        return remoteDocumentBasicService.batchDeleteDocument(docIdList);
    }

    @Override
    public ApiResponse<Long> copyDocumentChangeName(Long docId, String docName, String docGroupId) {
        return remoteDocumentBasicService.copyDocumentChangeName(docId, docName, docGroupId);
    }

    /**
     * The whole paging wrapper is forwarded; this class applies no page limits or defaults of its
     * own.
     */
    @Override
    public ApiResponse<PageDto<WordDocTypeInfoVo>> queryTableList(PageDto<WordDocTypeInfoQueryParamVo> paramVoPageDto) {
        return remoteDocumentBasicService.queryTableList(paramVoPageDto);
    }

    @Override
    public ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(DocumentSaveDetailsDto documentSaveDetailsDto) {
        return remoteDocumentBasicService.saveWordEditorDetail(documentSaveDetailsDto);
    }

    /**
     * Takes the id as a String, unlike the Long ids of the neighbouring lookups, and forwards it
     * without parsing.
     */
    @Override
    public ApiResponse<DocumentDetailsVo> queryDocumentDetail(String docId) {
        return remoteDocumentBasicService.queryDocumentDetail(docId);
    }

    @Override
    public ApiResponse<WordEditorDetailsVo> getWordEditorDetailsByDocId(Long docId) {
        return remoteDocumentBasicService.getWordEditorDetailsByDocId(docId);
    }

    @Override
    public ApiResponse<Long> createReportDocument(WordEditorDetailsDto wordEditorDetailsDto) {
        return remoteDocumentBasicService.createReportDocument(wordEditorDetailsDto);
    }

    @Override
    public ApiResponse<List<SignatureDto>> getSignaturesByDocId(Long docId) {
        return remoteDocumentBasicService.getSignaturesByDocId(docId);
    }

    /**
     * exParam travels alongside the signature settings without inspection.
     */
    @Override
    public ApiResponse<Boolean> setSignaturesVisible(ExcelSignatureVo excelSignatureVo, String exParam) {
        return remoteDocumentBasicService.setSignaturesVisible(excelSignatureVo, exParam);
    }

    @Override
    public ApiResponse<List<Long>> getDataSetIdsByDocId(Long docId) {
        return remoteDocumentBasicService.getDataSetIdsByDocId(docId);
    }

    /**
     * Wraps the two arguments so they cross the contract as a single body: the editor details
     * become wordEditorDetails and the raw bytes become detailContent.
     */
    @Override
    public ApiResponse<Long> insertOrUpdateOnBFile(WordEditorDetailsVo wordEditorDetailsVo, byte[] bytes) {
        WordEditorDetailsContentDto wordEditorDetailsContentDto = new WordEditorDetailsContentDto();
        wordEditorDetailsContentDto.setWordEditorDetails(wordEditorDetailsVo);
        wordEditorDetailsContentDto.setDetailContent(bytes);
        return remoteDocumentBasicService.insertOrUpdateOnBFile(wordEditorDetailsContentDto);
    }
}
