package com.garnedor.document.word.service;

import com.garnedor.document.word.dto.WordEditHistoryDto;
import com.garnedor.document.word.model.WordEditHistory;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

/**
 * <p>
 * word文件编辑历史记录 服务类
 * </p>
 *
 */
public interface IWordEditHistoryService {

    /***
     *  存储历史记录
     * @param wordEditHistoryDto 需要存储的那些值
     */
    void saveWordEditHistory(WordEditHistoryDto wordEditHistoryDto);

    /***
     *  根据docId查询历史记录
     * @param docId 文件id
     * @return
     */
    List<WordEditHistory> queryWordEditHistory(Long docId);

    /***
     *  回退到上个操作版本
     * @param docId  文件id
     */
    ApiResponse<String> rollbackWordEditHistoryLastVersion(Long docId);

    /**
     * 删除过期的历史记录
     */
    void deleteWordEditHistory();
}
