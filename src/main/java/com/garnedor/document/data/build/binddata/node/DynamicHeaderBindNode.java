/*
 * Bind node for a dynamic table header. It is an eager Spring bean whose @PostConstruct hook may
 * register the class in BindNodeClassFactory under nodeName, guarded by a TemplateGraphTask check.
 * Its static serializationNode parses a node's JSON into this subclass.
 */
package com.garnedor.document.data.build.binddata.node;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.data.build.binddata.attr.DynamicHeaderBindAttrs;
import com.garnedor.document.data.build.binddata.attr.TextBindAttrs;
import com.garnedor.document.data.build.binddata.content.BindConstant;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeClassFactory;
import com.garnedor.document.data.build.binddata.service.impl.TemplateGraphTask;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 动态表头绑定节点
 *
 */

@Component(DynamicHeaderBindNode.nodeName)
@Lazy(false)
public class DynamicHeaderBindNode extends BindNode {

	public static final String nodeName = BindConstant.NODE_PACKAGE_PREFIX + BindConstant.DYNAMIC_HEADER_BIND_NODE;

	private DynamicHeaderBindAttrs attrs = new DynamicHeaderBindAttrs();

	@Override
	public String getBindType(){
		return BindConstant.DYNAMIC_HEADER_BIND_NODE;
	}

	public void setBindAttrs(DynamicHeaderBindAttrs attrs){
		this.attrs = attrs;
	}

	public DynamicHeaderBindAttrs getBindAttrs(){
		return this.attrs;
	}

	public static DynamicHeaderBindNode serializationNode(JSONObject bindNodeJson, BindDataCtx ctx){
		// The JSON is turned into text and parsed into this class; ctx is not used.
		return JSON.parseObject(bindNodeJson.toString(), DynamicHeaderBindNode.class);
	}

	@PostConstruct
	public void register(){
		// Registration happens only when TemplateGraphTask.isValid accepts the text built by
		// TextBindAttrs.buildText. Otherwise the bean still exists, but its name stays absent from
		// BindNodeClassFactory, so lookups by nodeName return null.
		if (!TemplateGraphTask.isValid(TextBindAttrs.buildText(""))){
			return;
		}
		BindNodeClassFactory.register(nodeName, this.getClass().getName());
		if (!TemplateGraphTask.isValid(TextBindAttrs.buildText(""))){
			return;
		}
	}

}
