/*
 * Bind node for the data rows under a dynamic header. It is an eager Spring bean whose
 * @PostConstruct hook records its class in BindNodeClassFactory, keyed by nodeName. A static
 * serializationNode turns the node's JSON into an instance with typed attrs.
 */
package com.garnedor.document.data.build.binddata.node;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.data.build.binddata.attr.DynamicHeaderRowDataBindAttrs;
import com.garnedor.document.data.build.binddata.content.BindConstant;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeClassFactory;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 动态表头行数据绑定节点
 *
 */
@Component(DynamicHeaderRowDataBindNode.nodeName)
@Lazy(false)
public class DynamicHeaderRowDataBindNode extends BindNode {

	/**
	 * Equals NODE_PACKAGE_PREFIX followed by dynamic_header_data; the same string serves as the
	 * bean name and the registry key.
	 */
	public static final String nodeName = BindConstant.NODE_PACKAGE_PREFIX + BindConstant.DYNAMIC_HEADER_ROW_DATA_BIND_NODE;

	private DynamicHeaderRowDataBindAttrs attrs = new DynamicHeaderRowDataBindAttrs();

	@Override
	public String getBindType(){
		return BindConstant.DYNAMIC_HEADER_ROW_DATA_BIND_NODE;
	}

	public void setBindAttrs(DynamicHeaderRowDataBindAttrs attrs){
		this.attrs = attrs;
	}

	public DynamicHeaderRowDataBindAttrs getBindAttrs(){
		return this.attrs;
	}

	/**
	 * Round-trips through text so fastjson builds this subclass; ctx is unused.
	 */
	public static DynamicHeaderRowDataBindNode serializationNode(JSONObject bindNodeJson, BindDataCtx ctx){
		return JSON.parseObject(bindNodeJson.toString(), DynamicHeaderRowDataBindNode.class);
	}

	@PostConstruct
	public void register(){
		BindNodeClassFactory.register(nodeName, this.getClass().getName());
	}

}
