package com.garnedor.document.calculate.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 文档自定义数据接口
 *
 */
public interface DocumentCustomDataInterface {


    /**
     *  生成自定义数据
     * @param businessId 业务id
     * @param inputParam 入参1
     * @param customParams 入参2
     * @param jsonObject 原数据
     * @return JSONObject 自定义数据
     */
    JSONObject generateCustomData(Long businessId, Map<String, Object> inputParam , Map<String, Object> customParams, JSONObject jsonObject);


    /**
     * 获取当前接口标识
     * @return String
     */
    String getIdentifier();

}
