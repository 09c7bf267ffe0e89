/*
 * Seal service contract returning TzglPageVO pages inside ApiResponse.
 */
package com.garnedor.document.common.service;

import com.garnedor.document.common.dto.TzglSelectCondition;
import com.garnedor.document.common.vo.TzglPageVO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

/**
 * 签章Service接口
 */
public interface ISealService {
    /**
     * 查询图片列表
     */
    default ApiResponse<TzglPageVO> sealQuery(TzglSelectCondition tzglSelectCondition) {
        // The default returns null rather than an ApiResponse, so an implementation that does not
        // override sealQuery hands callers null.
        return null;
    }

    /**
     * 查询图片
     */
    ApiResponse<TzglPageVO> hussarQueryPage();
}
