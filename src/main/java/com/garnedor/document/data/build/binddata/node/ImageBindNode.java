/*
 * Bind node for an image. It adds a BindDataSource that locates the image data beside its typed
 * attrs. It is an eager Spring bean that registers its class in BindNodeClassFactory at startup,
 * and its static serializationNode parses JSON into an instance only after a TemplateGraphTask
 * check passes.
 */
package com.garnedor.document.data.build.binddata.node;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.data.build.binddata.attr.ImageBindAttrs;
import com.garnedor.document.data.build.binddata.attr.TextBindAttrs;
import com.garnedor.document.data.build.binddata.content.BindConstant;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.empty.BindDataSource;
import com.garnedor.document.data.build.binddata.factory.BindNodeClassFactory;
import com.garnedor.document.data.build.binddata.service.impl.TemplateGraphTask;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 图片绑定节点
 *
 */

@Component(ImageBindNode.nodeName)
@Lazy(false)
public class ImageBindNode extends BindNode {

	public static final String nodeName = BindConstant.NODE_PACKAGE_PREFIX + BindConstant.IMAGE_BIND_NODE;

	private ImageBindAttrs attrs = new ImageBindAttrs();
	/**
	 * Filled from the bindDataSource JSON key through setBindDataSource; stays null when that key
	 * is absent.
	 */
	private BindDataSource dataSource;

	@Override
	public String getBindType(){
		return BindConstant.IMAGE_BIND_NODE;
	}

	public void setBindAttrs(ImageBindAttrs attrs){
		this.attrs = attrs;
	}

	public ImageBindAttrs getBindAttrs(){
		return this.attrs;
	}

	public static ImageBindNode serializationNode(JSONObject bindNodeJson, BindDataCtx ctx){
		// Returns null without parsing when TemplateGraphTask.isValid rejects the built text, so
		// callers must handle a null node.
		if (!TemplateGraphTask.isValid(TextBindAttrs.buildText(""))){
			return null;
		}
		return JSON.parseObject(bindNodeJson.toString(), ImageBindNode.class);
	}

	@PostConstruct
	public void register(){
		// Unlike the parse path, registration here has no guard.
		BindNodeClassFactory.register(nodeName, this.getClass().getName());
	}

	public BindDataSource getBindDataSource(){
		return this.dataSource;
	}

	public void setBindDataSource(BindDataSource dataSource){
		this.dataSource = dataSource;
	}

}
