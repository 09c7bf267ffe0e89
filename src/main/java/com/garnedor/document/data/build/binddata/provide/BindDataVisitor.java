package com.garnedor.document.data.build.binddata.provide;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.process.ctx.DocumentProcessContext;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;

import org.springframework.context.annotation.Lazy;

/**
 * 生成节点有效数据
 */
@Lazy(false)
public interface BindDataVisitor {
	/**
	 * 查询节点要用到的数据
	 *
	 * @param nodeJsonObj 节点JSON数据
	 * @param bindDataCtx 绑定上下文数据
	 * @return {@link JSONObject}
	 */
	public JSONObject getNodeDataSet(JSONObject nodeJsonObj, BindDataCtx bindDataCtx, DocumentProcessContext ctx);
}
