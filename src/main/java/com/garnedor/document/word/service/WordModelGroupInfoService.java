/*
 * Service for template directory entries: a list by template id, plus update, add and delete, each
 * wrapped in an ApiResponse.
 */
package com.garnedor.document.word.service;

import com.garnedor.document.common.model.WordModelGroupInfo;
import com.garnedor.document.word.dto.WordModelGroupInfoDto;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

/**
 * <p>
 * 报告模版目录 服务类
 * </p>
 *
 */
public interface WordModelGroupInfoService {

    ApiResponse<List<WordModelGroupInfo>> getList(Long templateId);

    /**
     * Unlike WordDocGroupInfoService, update takes a DTO here, the same type as add.
     */
    ApiResponse<Integer> update(WordModelGroupInfoDto wordModelGroupInfoDto);

    ApiResponse<Integer> add(WordModelGroupInfoDto wordModelGroupInfoDto);

    ApiResponse<Integer> delete(Long id);

}
