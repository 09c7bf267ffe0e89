/*
 * Declares one lookup that returns, wrapped in an ApiResponse, the ids of every data set a
 * document uses, given its numeric id.
 */
package com.garnedor.document.excel.tools.dataset.service;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

public interface IExcelDataSetService {
    /**
     * 根据文档ID获得所有使用的数据集
     * @param docId 文档ID
     * @return 数据集id集合
     */
    ApiResponse<List<Long>> getDataSetIdsByDocId(Long docId);
}
