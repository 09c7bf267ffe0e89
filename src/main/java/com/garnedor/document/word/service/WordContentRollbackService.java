package com.garnedor.document.word.service;

import com.garnedor.document.word.dto.WordContentRollbackDto;
import com.garnedor.document.word.vo.WordContentRollbackProgressVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.Map;

/**
 * <p>
 * 文档内容回退恢复服务接口
 * </p>
 */
public interface WordContentRollbackService {

    /**
     * 按创建或保存时间回退恢复文档内容（异步执行）
     *
     * @param rollbackDto 回退参数
     * @return 缓存Key
     */
    ApiResponse<Map<String, String>> rollbackContent(WordContentRollbackDto rollbackDto);

    /**
     * 获取文档内容回退恢复进度（根据缓存Key）
     *
     * @param contentRollbackCacheKey 缓存Key
     * @return 进度信息
     */
    ApiResponse<WordContentRollbackProgressVo> getRollbackProgress(String contentRollbackCacheKey);
}
