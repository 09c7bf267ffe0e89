/*
 * Contract for saving DocDataBindInfo rows and for reading them singly or for a list of ids, with
 * each result wrapped in an ApiResponse.
 */
package com.garnedor.document.common.service;

import com.garnedor.document.common.model.DocDataBindInfo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

public interface DocumentDataBindService {
    /**
     * 新增或更新绑定数据
     */
    ApiResponse<Long> insertOrUpdate(DocDataBindInfo docDataBindInfo);

    /**
     * 根据ID获取绑定数据
     */
    ApiResponse<DocDataBindInfo> getDataBindById(Long docId);

    /**
     * 根据文档ID列表获取绑定数据信息
     */
    ApiResponse<List<DocDataBindInfo>> getDataBindsInDocIds(List<Long> ids);

}
