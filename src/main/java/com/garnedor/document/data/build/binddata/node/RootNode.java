/*
 * Root of the bind-node tree, carrying RootBindAttrs: the template's data set id and its input
 * parameters. It is an eager Spring bean whose @PostConstruct hook adds its class to
 * BindNodeClassFactory under nodeName. Its static serializationNode parses the root's JSON into
 * this subclass.
 */
package com.garnedor.document.data.build.binddata.node;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.data.build.binddata.attr.RootBindAttrs;
import com.garnedor.document.data.build.binddata.content.BindConstant;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeClassFactory;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 根节点
 *
 */

@Component(RootNode.nodeName)
@Lazy(false)
public class RootNode extends BindNode {

	public static final String nodeName = BindConstant.NODE_PACKAGE_PREFIX + BindConstant.ROOT_BIND_NODE;

	private RootBindAttrs attrs = new RootBindAttrs();

	/**
	 * Always reports root, even if the parsed JSON held another bindType.
	 */
	@Override
	public String getBindType(){
		return BindConstant.ROOT_BIND_NODE;
	}

	public void setBindAttrs(RootBindAttrs attrs){
		this.attrs = attrs;
	}

	public RootBindAttrs getBindAttrs(){
		return this.attrs;
	}

	public static RootNode serializationNode(JSONObject bindNodeJson, BindDataCtx ctx){
		// The JSON is re-read from its text form so fastjson fills attrs and base fields through
		// setters; ctx is not read.
		return JSON.parseObject(bindNodeJson.toString(), RootNode.class);
	}

	@PostConstruct
	public void register(){
		BindNodeClassFactory.register(nodeName, this.getClass().getName());
	}

}
