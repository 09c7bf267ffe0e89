/*
 * Contract for looking up the names of signature pictures from a free-form parameter map.
 */
package com.garnedor.document.common.service;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 获取签章列表的图片名称数组
 */
public interface IDocumentSignatureService {

    /**
     * 查询签批图片列表
     */
    default ApiResponse<List<String>> querySignaturePictureList(Map<String, Object> params) {
        // The default answers success with an empty immutable list, so implementations that don't
        // override it report no pictures.
        return ApiResponse.success(Collections.emptyList(), "查询成功");
    }
}
