/*
 * Produces column data by running every child of a node's bindContent through the provider
 * registered for that child's bindType and merging their key/value results in order. The merged
 * object goes through DataBindUtil.convert into an array stored under the node's bindKey. The bean
 * registers itself in BindNodeProvideFactory at startup, and child providers must be registered
 * there under names that follow the same prefix.
 */
package com.garnedor.document.data.build.binddata.provide.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.process.ctx.DocumentProcessContext;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeProvideFactory;
import com.garnedor.document.data.build.binddata.node.ColDataBindNode;
import com.garnedor.document.data.build.binddata.provide.BindDataVisitor;
import com.garnedor.document.data.build.binddata.util.DataBindUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.JsonUtil;

import java.util.Collection;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 文档编辑器绑定数据节点，列数据
 */
@Lazy(false)
@Component(ColDataNodeDataProvide.provideName)
public class ColDataNodeDataProvide implements BindDataVisitor {
	/**
	 * 节点的名字
	 */
	public static final String provideName = "com.garnedor.data.build.binddata.provide.data.col_data";

	@PostConstruct
	public void register() {
		BindNodeProvideFactory.register(provideName, this);
	}

	/**
	 * True only when the object has at least one entry and every value is an empty string, an
	 * empty collection or an empty JSONObject; {a:"", b:[]} gives true, while {a:"", b:0}, a null
	 * value or an empty object give false.
	 */
	private static boolean containsOnlyExplicitEmptyValues(JSONObject data) {
		if (HussarUtils.isEmpty(data)) {
			return false;
		}
		for (Object value : data.values()) {
			if ("".equals(value) || (value instanceof Collection && ((Collection<?>) value).isEmpty())) {
				continue;
			}
			if (value instanceof JSONObject && ((JSONObject) value).isEmpty()) {
				continue;
			}
			return false;
		}
		return true;
	}

	@Override
	public JSONObject getNodeDataSet(JSONObject nodeJsonObj, BindDataCtx bindDataCtx, DocumentProcessContext ctx) {
		ColDataBindNode colDataBindNode = JsonUtil.convertValue(nodeJsonObj, ColDataBindNode.class);
		String bindKey = colDataBindNode.getBindKey();

		// Ordered mode keeps child values in bindContent order; a later child with the same key
		// overwrites an earlier one.
		JSONObject nodeDataSet = new JSONObject(true);
		JSONArray bindContent = nodeJsonObj.getJSONArray("bindContent");
		for (Object obj : bindContent) {
			JSONObject jsonObject = JSON.parseObject(HussarUtils.toJson(obj));
			String bindType = jsonObject.get("bindType").toString();

			// The child provider is found by swapping "col_data" for the child's bindType, so
			// "text" selects the provider ending in ".text"; a child without bindType throws
			// before this line.
			JSONObject nodeData = BindNodeProvideFactory.get(provideName.replace("col_data", bindType)).getNodeDataSet(jsonObject, bindDataCtx, ctx);
			if (HussarUtils.isNotEmpty(nodeData)) {
				nodeDataSet.putAll(nodeData);
			}
		}
		JSONObject obj = new JSONObject();
		JSONArray jsonArray = DataBindUtil.convert(nodeDataSet);
		if (!HussarUtils.isEmpty(jsonArray) && !(bindDataCtx.isIncrement() && containsOnlyExplicitEmptyValues(nodeDataSet))) {
			obj.put(bindKey, jsonArray);
			// 如果是增量绑定，传递的空数据也说明是有效数据
			return obj;
		}

		// In an incremental bind with no child values at all, the key is left out of the result
		// entirely.
		if (bindDataCtx.isIncrement() && HussarUtils.isEmpty(nodeDataSet)) {
			return new JSONObject();
		}
		obj.put(bindKey, new JSONObject());

		// In every other case the result holds bindKey with the converted array, even when that
		// array is empty.
		obj.put(bindKey, jsonArray);
		return obj;
	}
}
