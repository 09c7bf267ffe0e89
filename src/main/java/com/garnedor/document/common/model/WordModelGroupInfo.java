/*
 * MyBatis-Plus entity for WORD_MODEL_GROUP_INFO, one node in a tree of model groups: parentId
 * points to the parent node, showSeq gives display order, and root and leaf flag the node's
 * position. WordModelGroupInfoDto supplies only the name and parent when a group is created.
 */
package com.garnedor.document.common.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;

/**
 * 文档模型分组信息,表名:WORD_MODEL_GROUP_INFO
 */
@TableName("WORD_MODEL_GROUP_INFO")
public class WordModelGroupInfo extends HussarDelflagEntity {

    /**
     * 主键
     */
    @TableId(value = "ID", type = IdType.ASSIGN_ID)
    private Long id;

    /**
     * 分组名称
     */
    @TableField("GROUP_NAME")
    private String groupName;

    /**
     * 父分组id
     */
    @TableField("PARENT_ID")
    private Long parentId;

    /**
     * 显示顺序
     */
    @TableField("SHOW_SEQ")
    private Integer showSeq;

    /**
     * 是否根节点
     */
    @TableField("ROOT")
    private Boolean root;

    /**
     * 是否叶子节点
     */
    @TableField("LEAF")
    private Boolean leaf;

    /**
     * IdType.ASSIGN_ID makes MyBatis-Plus generate the id on insert when it is null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * showSeq is an Integer and may be null, so sorting or arithmetic on it must handle a missing
     * value.
     */
    public Integer getShowSeq() {
        return showSeq;
    }

    public void setShowSeq(Integer showSeq) {
        this.showSeq = showSeq;
    }

    /**
     * root and leaf are boxed Booleans and may be null; using one directly in an if would unbox it
     * and throw NullPointerException.
     */
    public Boolean getRoot() {
        return root;
    }

    public void setRoot(Boolean root) {
        this.root = root;
    }

    public Boolean getLeaf() {
        return leaf;
    }

    public void setLeaf(Boolean leaf) {
        this.leaf = leaf;
    }
}
