/*
 * Looks up the latest physical page snapshot for a document id. getByDocId reads the document row,
 * parses its stored detailsId text and checks that the details row exists. It then loads the
 * snapshot keyed by that detailsId and copies its fields into a response DTO. Each missing or
 * malformed link in that chain returns its own failure message.
 */
package com.garnedor.document.word.service.impl;

import com.garnedor.document.word.dto.WordEditorPageSnapshotResponseDto;
import com.garnedor.document.word.model.WordEditorPageSnapshot;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.service.WordEditorPageSnapshotQueryService;
import com.garnedor.document.word.service.WordEditorPageSnapshotService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 按docId查询物理分页快照的服务实现。
 * 
 * <p>
 * 服务层从当前文档绑定的详情行取 detailsId，并用该 detailsId 读取最新快照。
 * </p>
 */
@Service("com.garnedor.document.word.service.impl.WordEditorPageSnapshotQueryServiceImpl")
@HussarTokenDs
public class WordEditorPageSnapshotQueryServiceImpl implements WordEditorPageSnapshotQueryService {

    /**
     * 校验文档详情是否存在。
     */
    @Resource
    private WordEditorDetailsServiceImpl wordEditorDetailsService;

    /**
     * 读取文档行，用于取得文档绑定的详情ID。
     */
    @Resource
    private WordModelInfoServiceImpl wordModelInfoService;

    /**
     * 读取物理分页快照。
     */
    @Resource
    private WordEditorPageSnapshotService wordEditorPageSnapshotService;

    /**
     * 依据文档编号查询物理分页快照。
     *
     * @param docId 文档ID，用于标识要处理的文档
     * @return 快照查询结果；文档、详情或快照缺失时返回失败结果
     */
    @Override
    public ApiResponse<WordEditorPageSnapshotResponseDto> getByDocId(Long docId) {
        // Null, zero and negative ids are rejected before any lookup.
        if (docId == null || docId <= 0) {
            return ApiResponse.fail("docId必须是正整数");
        }
        /*
         * 先从当前文档行读取detailsId，再按detailsId读取快照。
         */
        WordModelInfo modelInfo = wordModelInfoService.getById(docId);
        if (modelInfo == null) {
            return ApiResponse.fail("文档不存在");
        }
        Long detailsId;
        try {
            // The document row holds detailsId as text. A blank value counts as absent, and a
            // non-numeric value gets its own failure message.
            detailsId = StringUtils.isBlank(modelInfo.getDetailsId()) ? null : Long.valueOf(modelInfo.getDetailsId());
        } catch (NumberFormatException e) {
            return ApiResponse.fail("文档关联的详情ID格式不正确");
        }
        // A detailsId that is zero, negative or names no details row gets the same failure as an
        // absent one. The non-null check here also keeps getLatestByEditorDetailsId from throwing
        // on null.
        if (detailsId == null || detailsId <= 0 || wordEditorDetailsService.getById(detailsId) == null) {
            return ApiResponse.fail("文档详情不存在");
        }
        WordEditorPageSnapshot pageDetails = wordEditorPageSnapshotService.getLatestByEditorDetailsId(detailsId);
        if (pageDetails == null) {
            return ApiResponse.fail("未找到文档物理分页快照，请先使用新版前端保存文档");
        }
        // docId and detailsId come from the request and the document row; every other field comes
        // from the snapshot row.
        WordEditorPageSnapshotResponseDto result = new WordEditorPageSnapshotResponseDto();
        result.setDocId(docId);
        result.setDetailsId(detailsId);
        result.setPageDetailsId(pageDetails.getPageDetailsId());
        result.setPageContent(pageDetails.getPageContent());
        result.setAttrsMap(pageDetails.getAttrsMap());
        result.setSectPrMap(pageDetails.getSectPrMap());
        result.setDetailOptions(pageDetails.getDetailOptions());
        result.setContentHash(pageDetails.getContentHash());
        result.setConverterVersion(pageDetails.getConverterVersion());
        return ApiResponse.success(result);
    }
}
