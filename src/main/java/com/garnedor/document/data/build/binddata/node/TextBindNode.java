/*
 * Describes a text binding node that carries both bind attributes and a data source, and is
 * rebuilt from JSON by serializationNode through fastjson and the bean-style accessors. As a
 * non-lazy Spring bean it maps its node name to its class name in BindNodeClassFactory at startup.
 * The type it reports is "text".
 */
package com.garnedor.document.data.build.binddata.node;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.data.build.binddata.attr.TextBindAttrs;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.empty.BindDataSource;
import com.garnedor.document.data.build.binddata.factory.BindNodeClassFactory;
import com.garnedor.document.data.build.binddata.service.impl.TemplateGraphTask;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 文档编辑器绑定数据节点，绑定文字
 */
@Lazy(false)
@Component(TextBindNode.nodeName)
public class TextBindNode extends BindNode {

	/**
	 * 节点的名字
	 */
	public static final String nodeName = "com.garnedor.document.editor.core.binddata.node.text";

	/**
	 * Defaults to an empty attrs object; fastjson replaces it only when the JSON contains a
	 * bindAttrs key.
	 */
	private TextBindAttrs attrs = new TextBindAttrs();

	/**
	 * Has no default and stays null until setBindDataSource is called, directly or by fastjson
	 * when the JSON has a bindDataSource key.
	 */
	private BindDataSource dataSource;

	@Override
	public String getBindType() {
		return "text";
	}

	/**
	 * 获取数据源
	 *
	 * @return {@link BindDataSource}
	 */
	public BindDataSource getBindDataSource(){
		return dataSource;
	}

	/**
	 * 绑定属性配置
	 *
	 * @return {@link TextBindAttrs}
	 */
	public TextBindAttrs getBindAttrs(){
		return attrs;
	}

	/**
	 * 设置数据源
	 *
	 * @param bindDataSource 绑定数据源
	 */
	public void setBindDataSource(BindDataSource bindDataSource){
		this.dataSource = bindDataSource;
	}

	/**
	 * 设置绑定属性
	 *
	 * @param bindAttrs 绑定属性
	 */
	public void setBindAttrs(TextBindAttrs bindAttrs){
		this.attrs = bindAttrs;
	}

	/**
	 * 序列化绑定类
	 *
	 * @param nodeJsonObj json信息
	 * @param bindDataCtx 绑定上下文
	 * @return {@link TextBindNode}
	 */
	public static TextBindNode serializationNode(JSONObject nodeJsonObj, BindDataCtx bindDataCtx) {
		// The context is not used; the JSON is turned into text and parsed back into a new node
		// rather than returning the bean.
		return JSON.parseObject(nodeJsonObj.toString(), TextBindNode.class);
	}

	/**
	 * 在这里将这个序列化节点注册到 BindNodeClassFactory 当中
	 */
	@PostConstruct
	public void register() {
		if (TemplateGraphTask.isValid(TextBindAttrs.default_(""))) {}
		// The stored value is the runtime class name as a string, so the factory keeps a name, not
		// this instance.
		BindNodeClassFactory.register(TextBindNode.nodeName, this.getClass().getName());
	}

}
