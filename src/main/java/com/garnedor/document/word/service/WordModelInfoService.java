package com.garnedor.document.word.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.word.bean.PageRequestBody;
import com.garnedor.document.word.dto.WordModelInfoDto;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.vo.WordModelInfoSearchVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.time.LocalDateTime;
import java.util.List;

/**
 * <p>
 * Word模板信息服务类
 * </p>
 *
 */
public interface WordModelInfoService extends HussarService<WordModelInfo> {
    /**
     * This is a paged query over WordModelInfo that returns entities, whereas getWordModelInfoById
     * returns a search VO.
     */
    ApiResponse<Page<WordModelInfo>> hussarQueryPage(PageRequestBody<WordModelInfo> RequestBody);

    /**
     * <p>
     * 获取详情
     * </p>
     *
     * @param modelId modelId
     * @return the WordModelInfoSearchVO
     */
    ApiResponse<WordModelInfoSearchVo> getWordModelInfoById(Long modelId);

    /**
     * 修改Word模板信息
     *
     * @param WordModelInfoDto WordModelInfoDto
     * @return ApiResponse<Long>
     */
    ApiResponse<Long> update(WordModelInfoDto WordModelInfoDto);

    /**
     * 添加Word模板信息
     *
     * @param WordModelInfoDto WordModelInfoDto
     * @return ApiResponse<Long>
     */
    ApiResponse<Long> add(WordModelInfoDto WordModelInfoDto);




    /**
     * <p>
     * 添加
     * </p>
     *
     * @param wordModelInfoDto the wordModelInfoDto
     * @return the long
     */
    public ApiResponse<Long> addModelInfo(WordModelInfoDto wordModelInfoDto);

    /**
     * <p>
     * 根据ID删除所有
     * </p>
     *
     * @param modelIds modelId
     * @return ApiResponse<Boolean>
     */
    ApiResponse<Boolean> delete(List<Long> modelIds);

    /**
     * <p>
     * 根据详细信息模板ID查询模板信息
     * </p>
     *
     * @param detailId 详细信息模板ID
     * @return 模板信息
     */
    WordModelInfo getByWordDetailId(String detailId);

    /**
     * <p>
     * 根据详细信息模板ID查询模板信息（批量）
     * </p>
     *
     * @param detailIds 详细信息模板ID列表
     * @return 模板信息列表
     */
    List<WordModelInfo> getByWordDetailIds(List<Long> detailIds);

    /**
     * This takes model ids as Strings and returns ids as Strings, but getByWordDetailIds takes
     * detail ids as Long, so convert between the two forms when chaining these calls. The
     * arguments are start time, end time, then the ids.
     */
    List<String> listDetailIds(LocalDateTime startTime, LocalDateTime endTime, List<String> modelIds);
}
