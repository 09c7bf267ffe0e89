/*
 * Builds row data for a dynamic header by merging the results of each bindContent child's
 * provider, chosen by bindType, into one ordered object. That object goes through
 * DataBindUtil.convert and then DataBindUtil.transform with the node's bindKey, and the result is
 * stored under bindKey. The bean registers itself with BindNodeProvideFactory at startup.
 */
package com.garnedor.document.data.build.binddata.provide.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.process.ctx.DocumentProcessContext;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeProvideFactory;
import com.garnedor.document.data.build.binddata.node.DynamicHeaderRowDataBindNode;
import com.garnedor.document.data.build.binddata.provide.BindDataVisitor;
import com.garnedor.document.data.build.binddata.util.DataBindUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.JsonUtil;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 文档编辑器绑定数据节点，绑定动态表头行数据
 *
 */
@Lazy(false)
@Component(DynamicHeaderRowDataProvide.provideName)
public class DynamicHeaderRowDataProvide implements BindDataVisitor {
	/**
	 * 节点的名字
	 */
	public static final String provideName = "com.garnedor.data.build.binddata.provide.data.dynamic_header_data";

	@PostConstruct
	public void register() {
		BindNodeProvideFactory.register(provideName, this);
	}

	@Override
	public JSONObject getNodeDataSet(JSONObject nodeJsonObj, BindDataCtx bindDataCtx, DocumentProcessContext ctx) {
		DynamicHeaderRowDataBindNode bindNode = JsonUtil.convertValue(nodeJsonObj, DynamicHeaderRowDataBindNode.class);
		String bindKey = bindNode.getBindKey();

		// Ordered so merged values follow bindContent order; a repeated key keeps the last child's
		// value.
		JSONObject nodeDataSet = new JSONObject(true);
		JSONArray bindContent = nodeJsonObj.getJSONArray("bindContent");
		for (Object obj : bindContent) {
			JSONObject jsonObject = JSON.parseObject(HussarUtils.toJson(obj));
			String bindType = jsonObject.get("bindType").toString();

			// The "dynamic_header_data" part of the name is replaced by the child's bindType, so
			// "text" selects the provider ending in ".text".
			JSONObject nodeData = BindNodeProvideFactory.get(provideName.replace("dynamic_header_data", bindType)).getNodeDataSet(jsonObject, bindDataCtx, ctx);
			// Merged without an emptiness check, so each child provider has to return an object
			// here.
			nodeDataSet.putAll(nodeData);
		}

		JSONArray jsonArray = DataBindUtil.transform(DataBindUtil.convert(nodeDataSet), bindKey);
		JSONObject result = new JSONObject();
		// The result always contains bindKey, whatever the transformed array holds.
		result.put(bindKey, jsonArray);
		return result;
	}
}
