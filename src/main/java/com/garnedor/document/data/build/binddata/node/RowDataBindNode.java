/*
 * Describes a row-data binding node as a Spring bean that is built eagerly at startup and then
 * registers its node name against its class name in BindNodeClassFactory. Node instances for a
 * document are rebuilt from JSON by serializationNode, which fastjson fills through the bindAttrs
 * getter and setter pair. The bind type it reports is "row_data".
 */
package com.garnedor.document.data.build.binddata.node;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.data.build.binddata.attr.RowDataBindAttrs;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeClassFactory;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 文档编辑器行绑定数据节点，行数据
 */
@Lazy(false)
@Component(RowDataBindNode.nodeName)
public class RowDataBindNode extends BindNode {
	/**
	 * 节点的名字
	 */
	public static final String nodeName = "com.garnedor.document.editor.core.binddata.node.row_data";

	/**
	 * 绑定属性
	 */
	private RowDataBindAttrs attrs = new RowDataBindAttrs();

	@Override
	public String getBindType() {
		return "row_data";
	}

	/**
	 * 绑定属性配置
	 *
	 * @return {@link RowDataBindAttrs}
	 */
	public RowDataBindAttrs getBindAttrs(){
		return attrs;
	}

	/**
	 * 设置绑定属性
	 *
	 * @param bindAttrs 绑定属性
	 */
	public void setBindAttrs(RowDataBindAttrs bindAttrs){
		this.attrs = bindAttrs;
	}

	/**
	 * 序列化绑定类
	 *
	 * @param nodeJsonObj json信息
	 * @param bindDataCtx 绑定上下文
	 * @return {@link RowDataBindNode}
	 */
	public static RowDataBindNode serializationNode(JSONObject nodeJsonObj, BindDataCtx bindDataCtx) {
		// The context argument is not read; the JSON is rendered to text and parsed again, so a
		// new node is returned, not this bean, and attrs keeps its default when the JSON has no
		// bindAttrs key.
		return JSON.parseObject(nodeJsonObj.toString(), RowDataBindNode.class);
	}

	/**
	 * 在项目启动阶段完成节点注册
	 */
	@PostConstruct
	public void register() {
		// Runs once per bean after construction, and since the bean is not lazy this happens
		// during context startup, before any lookup by node name.
		BindNodeClassFactory.register(RowDataBindNode.nodeName, this.getClass().getName());
	}
}
