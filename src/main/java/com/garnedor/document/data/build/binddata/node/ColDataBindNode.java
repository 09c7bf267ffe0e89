/*
 * Bind node for a list column. It is a Spring bean named by nodeName, created eagerly so that its
 * @PostConstruct hook records the class in BindNodeClassFactory at startup. Its static
 * serializationNode turns a node's JSON into an instance.
 */
package com.garnedor.document.data.build.binddata.node;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.data.build.binddata.attr.ColDataBindAttrs;
import com.garnedor.document.data.build.binddata.content.BindConstant;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeClassFactory;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 列表集合绑定节点
 *
 */

@Component(ColDataBindNode.nodeName)
@Lazy(false)
public class ColDataBindNode extends BindNode {

	public static final String nodeName = BindConstant.NODE_PACKAGE_PREFIX + BindConstant.COL_DATA_BIND_NODE;

	/**
	 * Starts as an empty attrs object, so getBindAttrs is non-null until a parse or a setter
	 * replaces it.
	 */
	private ColDataBindAttrs attrs = new ColDataBindAttrs();

	@Override
	public String getBindType(){
		return BindConstant.COL_DATA_BIND_NODE;
	}

	public void setBindAttrs(ColDataBindAttrs attrs){
		this.attrs = attrs;
	}

	public ColDataBindAttrs getBindAttrs(){
		return this.attrs;
	}

	public static ColDataBindNode serializationNode(JSONObject bindNodeJson, BindDataCtx ctx){
		// Converts the JSONObject to text and parses it back into this subclass, so fastjson fills
		// bindAttrs and the base fields through their setters; ctx is not read.
		return JSON.parseObject(bindNodeJson.toString(), ColDataBindNode.class);
	}

	@PostConstruct
	public void register(){
		BindNodeClassFactory.register(nodeName, this.getClass().getName());
	}

}
