/*
 * Declares one operation that takes dataset and parameter-setting JSON arrays plus a settings map
 * and returns usage data as a map.
 */
package com.garnedor.document.data.invocation.service;

import com.alibaba.fastjson.JSONArray;

import java.util.Map;

import org.springframework.context.annotation.Lazy;

@Lazy(false)
public interface DataInvocationService {

    Map<String, Object> getUsageData(JSONArray datasets, JSONArray paramSetting,
                                     Map<String, Object> paramSettings);

}
