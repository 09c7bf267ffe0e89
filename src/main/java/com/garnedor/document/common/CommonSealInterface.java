package com.garnedor.document.common;

import com.garnedor.document.common.vo.TzglPageVO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

/**
 * 印章查询接口，各印章实现通过 SealFactory 按类型注册
 */
public interface CommonSealInterface {

    /**
     * 查询印章列表
     */
    ApiResponse<TzglPageVO> hussarQuery();
}
