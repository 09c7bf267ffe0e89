package com.garnedor.document.word.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.word.bean.PageRequestBody;
import com.garnedor.document.word.dto.WordDocInfoDto;
import com.garnedor.document.word.model.WordDocInfo;
import com.garnedor.document.word.vo.WordDocInfoSearchVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.HussarService;

/**
 * <p>
 * Word文档信息服务类
 * </p>
 *
 */
public interface WordDocInfoService extends HussarService<WordDocInfo> {
    /**
     * This takes a paging body typed on WordDocInfo and returns a MyBatis-Plus Page of entities,
     * whereas getWordDocInfoById returns a search VO; choose the method by the shape the caller
     * needs.
     */
    ApiResponse<Page<WordDocInfo>> hussarQueryPage(PageRequestBody<WordDocInfo> RequestBody);

    /**
     * <p>
     * 获取详情
     * </p>
     *
     * @param docId docId
     * @return WordDocInfoSearchVo
     */
    ApiResponse<WordDocInfoSearchVo> getWordDocInfoById(Long docId);

    /**
     * 修改Word文档信息表信息
     *
     * @param WordDocInfoDto WordDocInfoDto
     * @return ApiResponse<Long>
     */
    ApiResponse<Long> update(WordDocInfoDto WordDocInfoDto);

    /**
     * 添加Word文档信息表信息
     *
     * @param WordDocInfoDto WordDocInfoDto
     * @return ApiResponse<Long>
     */
    ApiResponse<Long> add(WordDocInfoDto WordDocInfoDto);


    /**
     * 删除所有的
     *
     * @param docId docId
     * @return ApiResponse<Boolean>
     */
    ApiResponse<Boolean> delete(Long docId);
}
