/*
 * Stores and reads links between a word document id and its PDF file id. Lookups ignore rows whose
 * delFlag is "1". A missing link yields null, which WordPdfPreviewSupport reports as a failure
 * response.
 */
package com.garnedor.document.word.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.document.word.dao.WordPdfRelationshipMapper;
import com.garnedor.document.word.enums.OwnErrorEnum;
import com.garnedor.document.word.model.WordAndPdfRelationship;
import com.garnedor.document.word.service.WordPdfRelationshipService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * PDF和Word关系表 服务实现类
 * </p>
 */
@Service("com.garnedor.document.word.service.impl.wordPdfRelationshipServiceImpl")
@HussarTokenDs
public class WordPdfRelationshipServiceImpl extends HussarServiceImpl<WordPdfRelationshipMapper, WordAndPdfRelationship> implements WordPdfRelationshipService {

    @Resource
    private WordPdfRelationshipMapper mapper;

    /**
     * Rejects a relationship without docId, otherwise inserts it as given and returns the number
     * of inserted rows.
     */
    public ApiResponse<Integer> add(WordAndPdfRelationship wordAndPdfRelationship) {
        if (HussarUtils.isEmpty(wordAndPdfRelationship.getDocId())) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        int row = mapper.insert(wordAndPdfRelationship);
        return ApiResponse.success(row);
    }

    @Override
    public Long getFileIdByDocId(Long docId) {
        // An empty docId throws instead of returning null.
        if (HussarUtils.isEmpty(docId)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        LambdaQueryWrapper<WordAndPdfRelationship> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(WordAndPdfRelationship::getDocId, docId);
        queryWrapper.ne(WordAndPdfRelationship::getDelFlag, "1");
        // selectOne expects at most one live relationship per docId, and the mapper throws when
        // several match.
        WordAndPdfRelationship wordAndPdfRelationship = mapper.selectOne(queryWrapper);
        if (HussarUtils.isEmpty(wordAndPdfRelationship)) {
            return null;
        }
        // pdfId is returned as stored, so a row without one also gives null.
        Long fileId = wordAndPdfRelationship.getPdfId();
        return fileId;
    }
}
