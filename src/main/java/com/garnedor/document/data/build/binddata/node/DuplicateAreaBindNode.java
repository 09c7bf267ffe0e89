/*
 * Bind node for a repeated area, carrying DuplicateAreaBindAttrs. As a Spring bean created
 * eagerly, its @PostConstruct hook adds the class to BindNodeClassFactory under nodeName. Its
 * static serializationNode parses a node's JSON into this subclass.
 */
package com.garnedor.document.data.build.binddata.node;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.data.build.binddata.attr.DuplicateAreaBindAttrs;
import com.garnedor.document.data.build.binddata.content.BindConstant;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeClassFactory;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 重复区域绑定节点
 *
 */
@Component(DuplicateAreaBindNode.nodeName)
@Lazy(false)
public class DuplicateAreaBindNode extends BindNode {

	public static final String nodeName = BindConstant.NODE_PACKAGE_PREFIX + BindConstant.DUPLICATE_AREA_BIND_NODE;

	/**
	 * Starts as an empty DuplicateAreaBindAttrs, so getBindAttrs is non-null until a parse or
	 * setBindAttrs replaces it; setBindAttrs accepts null.
	 */
	private DuplicateAreaBindAttrs attrs = new DuplicateAreaBindAttrs();

	/**
	 * The type is fixed, whatever bindType the JSON held.
	 */
	@Override
	public String getBindType(){
		return BindConstant.DUPLICATE_AREA_BIND_NODE;
	}

	public DuplicateAreaBindAttrs getBindAttrs(){
		return this.attrs;
	}

	public static DuplicateAreaBindNode serializationNode(JSONObject bindNodeJson, BindDataCtx ctx){
		// Round-trips through text so fastjson builds this subclass and fills its attrs from the
		// bindAttrs key; ctx is unused.
		return JSON.parseObject(bindNodeJson.toString(), DuplicateAreaBindNode.class);
	}

	@PostConstruct
	public void register(){
		BindNodeClassFactory.register(nodeName, this.getClass().getName());
	}

    public void setBindAttrs(DuplicateAreaBindAttrs attrs) {
	    this.attrs = attrs;
    }
}
