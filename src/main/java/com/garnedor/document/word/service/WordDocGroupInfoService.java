/*
 * Service for a report's group directory entries: a list by business id, plus update, add and
 * delete, each wrapped in an ApiResponse.
 */
package com.garnedor.document.word.service;

import com.garnedor.document.word.dto.WordDocGroupInfoDto;
import com.garnedor.document.word.model.WordDocGroupInfo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

/**
 * <p>
 * 报告管理结构目录 服务类
 * </p>
 *
 */
public interface WordDocGroupInfoService {

    ApiResponse<List<WordDocGroupInfo>> getList(Long businessId);

    /**
     * update takes the entity itself, while add takes a DTO.
     */
    ApiResponse<Integer> update(WordDocGroupInfo WordDocGroupInfo);

    ApiResponse<Integer> add(WordDocGroupInfoDto WordDocGroupInfoDto);

    ApiResponse<Integer> delete(Long id);

}
