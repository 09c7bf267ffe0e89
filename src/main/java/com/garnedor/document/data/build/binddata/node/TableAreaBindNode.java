/*
 * Describes a table-area binding node, a non-lazy Spring bean that after construction maps its
 * node name to its class name in BindNodeClassFactory. serializationNode turns a JSON node into a
 * fresh instance through fastjson, using the no-argument constructor and the bindAttrs accessors.
 * The type it reports is "table_area".
 */
package com.garnedor.document.data.build.binddata.node;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.data.build.binddata.attr.TableAreaBindAttrs;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeClassFactory;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 表格区域绑定
 */
@Lazy(false)
@Component(TableAreaBindNode.nodeName)
public class TableAreaBindNode extends BindNode {

    public static final String nodeName = "com.garnedor.document.editor.core.binddata.node.table_area";

    /**
     * Starts as an empty attrs object, so getBindAttrs returns non-null unless setBindAttrs is
     * passed null.
     */
    private TableAreaBindAttrs attrs = new TableAreaBindAttrs();
    public TableAreaBindNode(){}
    
    public TableAreaBindAttrs getBindAttrs(){
		return attrs;
	}

    public void setBindAttrs(TableAreaBindAttrs bindAttrs){
		this.attrs = bindAttrs;
	}

    /**
     * 序列化
     * @param nodeJsonObj JSONObject
     * @return TableAreaBindNode
     */
    public static TableAreaBindNode serializationNode(JSONObject nodeJsonObj, BindDataCtx bindDataCtx) {
        // The context is ignored; a null JSON object throws here when toString is called on it.
        return JSON.parseObject(nodeJsonObj.toString(), TableAreaBindNode.class);
    }

    /**
     * 将这个序列化节点注册到 BindNodeClassFactory 当中
     */
    @PostConstruct
    public void register() {
        BindNodeClassFactory.register(TableAreaBindNode.nodeName, this.getClass().getName());
    }

    /**
     * 获取节点的类型
     * @return String
     */
    @Override
    public String getBindType(){ return "table_area";}
}
