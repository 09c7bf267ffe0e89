package com.garnedor.document.word.service;

import com.garnedor.document.word.dto.WordEditSavedVersionDto;
import com.garnedor.document.word.model.WordEditSavedVersion;
import com.garnedor.document.word.vo.WordEditSavedVersionListVo;
import com.garnedor.document.word.vo.WordEditSavedVersionVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.time.LocalDateTime;
import java.util.List;

/**
 * <p>
 * word文件编辑保存历史 服务类
 * </p>
 *
 */
public interface IWordEditSavedVersionService{

    /**
     * 存储历史
     * @param wordEditSavedVersionDto
     */
    ApiResponse<String> save(WordEditSavedVersionDto wordEditSavedVersionDto);

    /**
     * 修改版本名
     * @param id
     * @param name
     */
    boolean update(Long id, String name);

    /***
     *  查历史列表
     * @param docId 报告/文档ID
     * @return
     */
    ApiResponse<List<WordEditSavedVersionListVo>> queryHistoryList(Long docId);

    /***
     *  查历史具体内容
     * @param versionId 版本ID
     * @return
     */
    ApiResponse<WordEditSavedVersionVo> getHistoryDetail(String versionId);


    /***
     *  批量删除
     * @param ids ids
     */
    ApiResponse<String> delete(String ids);

    /**
     * 根据 docId 和 创建时间范围查询所有匹配的版本 ID
     */
    List<String> getVersionIdsByDocIdsAndTime(LocalDateTime startTime, LocalDateTime endTime, List<String> docIds);

    /**
     * Ids are Strings here while WordEditSavedVersion has a Long id, so callers holding Long ids
     * must convert them first. The result is the full entity, with its detailContent and
     * detailOptions fields.
     */
    List<WordEditSavedVersion> getContentListByIds(List<String> ids);

}
