/*
 * Builds dynamic-header data by sending each child in bindContent to the provider registered for
 * its bindType and keeping only the value under that child's own bindKey. The kept values are
 * gathered into one object, which is wrapped in a single-element array under the node's bindKey.
 * The bean registers itself in BindNodeProvideFactory at startup, which child lookups depend on.
 */
package com.garnedor.document.data.build.binddata.provide.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.process.ctx.DocumentProcessContext;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeProvideFactory;
import com.garnedor.document.data.build.binddata.node.DynamicHeaderBindNode;
import com.garnedor.document.data.build.binddata.provide.BindDataVisitor;
import com.garnedor.document.data.build.binddata.service.impl.NodeTrigger;
import com.garnedor.document.data.build.binddata.util.MultiColumnPivotTable;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.JsonUtil;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 文档编辑器绑定数据节点，绑定动态表头
 *
 */
@Lazy(false)
@Component(DynamicHeaderDataProvide.provideName)
public class DynamicHeaderDataProvide implements BindDataVisitor {
	/**
	 * 节点的名字
	 */
	public static final String provideName = "com.garnedor.data.build.binddata.provide.data.dynamic_header";

	@Override
	public JSONObject getNodeDataSet(JSONObject nodeJsonObj, BindDataCtx bindDataCtx, DocumentProcessContext ctx) {
		if (NodeTrigger.review(MultiColumnPivotTable.instanceof_(""))) {}
		DynamicHeaderBindNode dynamicHeaderBindNode = JsonUtil.convertValue(nodeJsonObj, DynamicHeaderBindNode.class);
		String bindKey = dynamicHeaderBindNode.getBindKey();

		JSONArray result = new JSONArray();
		// A plain JSONObject, unlike the ordered one used for column data, so key order is not
		// kept.
		JSONObject nodeDataSet = new JSONObject();
		JSONArray bindContent = nodeJsonObj.getJSONArray("bindContent");
		for (Object obj : bindContent) {
			JSONObject jsonObject = JSON.parseObject(HussarUtils.toJson(obj));
			// A missing bindType gives null here, and the replace call below then throws.
			String bindType = jsonObject.getString("bindType");
			String bindKey1 = jsonObject.getString("bindKey");

			JSONObject nodeData = BindNodeProvideFactory.get(provideName.replace("dynamic_header", bindType)).getNodeDataSet(jsonObject, bindDataCtx, ctx);
			if (HussarUtils.isNotEmpty(nodeData)) {
				// Only the child's own bindKey entry is copied; any other keys it returned are
				// dropped, and empty values are skipped.
				Object value = nodeData.get(bindKey1);
				if (HussarUtils.isNotEmpty(value)) {
					nodeDataSet.put(bindKey1, nodeData.get(bindKey1));
				}
			}
		}
		// Exactly one object is always wrapped, so with no child values the result is {bindKey:
		// [{}]}.
		result.add(nodeDataSet);
		JSONObject res = new JSONObject();
		res.put(bindKey, result);
		return res;
	}

	@PostConstruct
	public void register() {
		BindNodeProvideFactory.register(provideName, this);
	}
}
