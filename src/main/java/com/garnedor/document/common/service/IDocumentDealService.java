package com.garnedor.document.common.service;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

/**
 * 文档服务
 * 处理一些特定的任务
 */
public interface IDocumentDealService {
    /**
     * 文档图片大小适配
     * @param docId 文档ID
     */
    ApiResponse<Long> dealImageSize(Long docId);
}
