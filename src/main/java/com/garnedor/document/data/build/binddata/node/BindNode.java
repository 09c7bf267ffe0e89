/*
 * Base type of the bind-node tree: each node has an id, a key, a type string and a list of child
 * nodes, plus a back link to its parent. Subclasses add typed attributes and override getBindType
 * to return a fixed type, so the stored bindType field only shows on plain BindNode instances.
 */
package com.garnedor.document.data.build.binddata.node;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 绑定节点
 *
 */
public class BindNode implements Serializable {

    /**
     * 绑定节点id
     */
    private String bindNodeId;
    /**
     * 当前节点的所有子绑定节点
     */
    private CopyOnWriteArrayList<BindNode> bindContent;
    /**
     * Transient, so Java serialization skips it, and a deserialized node has a null parent until
     * setParentBindNode runs again.
     */
    public transient BindNode parentBindNode;
    private String bindKey;
    /**
     * 节点的类型，根据type来获取针对性的属性
     */
    private String bindType;

    public void setBindNodeId(String bindNodeId) {
        this.bindNodeId = bindNodeId;
    }

    public void setBindContent(CopyOnWriteArrayList<BindNode> bindContent) {
        this.bindContent = bindContent;
    }

    public void setParentBindNode(BindNode parentBindNode) {
        this.parentBindNode = parentBindNode;
    }

    public void setBindKey(String bindKey) {
        this.bindKey = bindKey;
    }

    public String getBindNodeId() {
        return bindNodeId;
    }

    public CopyOnWriteArrayList<BindNode> getBindContent() {
        return bindContent;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public BindNode getParentBindNode() {
        return parentBindNode;
    }

    public String getBindType() {
        return bindType;
    }

    public String getBindKey() {
        return bindKey;
    }

}
