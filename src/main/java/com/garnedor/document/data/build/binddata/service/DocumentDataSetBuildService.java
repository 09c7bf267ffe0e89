/*
 * Declares the entry points for turning data-binding configuration into a JSON data set.
 * buildDataSet and buildDataSetIncrement start from the binding details, the dataset configuration
 * and the input parameters, while buildNodeDetails handles one node with a context that is already
 * prepared. The increment variant differs only in leaving out nodes whose value is empty.
 */
package com.garnedor.document.data.build.binddata.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.process.ctx.DocumentProcessContext;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;

import java.util.Map;

import org.springframework.context.annotation.Lazy;

@Lazy(false)
public interface DocumentDataSetBuildService {

    /**
     * 获取节点数据
     */
    JSONObject buildNodeDetails(JSONObject nodeJsonObj, BindDataCtx bindDataCtx, DocumentProcessContext documentProcessContext);

    /**
     * 生成数据集
     *
     * @param dataBindDetails 绑定内容JSON对象
     * @param dataSetDetails  数据集配置
     * @param inputParam      输入参数
     */
    JSONObject buildDataSet(JSONObject dataBindDetails, JSONArray dataSetDetails, Map<String, Map<String, Object>> inputParam);

    /**
     * 增量模式生成数据集，取值为空的节点不返回数据
     */
    JSONObject buildDataSetIncrement(JSONObject dataBindDetails, JSONArray dataSetDetails, Map<String, Map<String, Object>> inputParam);
}
