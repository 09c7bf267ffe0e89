/*
 * Input for adding or editing a template group, including its place in the group tree and its
 * display order.
 */
package com.garnedor.document.word.dto;

/**
 * 模板分组新增、修改参数
 */
public class WordModelGroupInfoDto {

    /**
     * 分组id
     */
    private Long id;

    /**
     * 分组名称
     */
    private String groupName;

    /**
     * 父分组id
     */
    private Long parentId;

    /**
     * 显示顺序
     */
    private Integer showSeq;

    /**
     * 是否根节点
     */
    private Boolean root;

    /**
     * 是否叶子节点
     */
    private Boolean leaf;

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
     * Integer wrapper, so an omitted display order is null, not 0, and any ordering by it has to
     * decide where nulls go.
     */
    public Integer getShowSeq() {
        return showSeq;
    }

    public void setShowSeq(Integer showSeq) {
        this.showSeq = showSeq;
    }

    /**
     * Boolean wrapper, so root and leaf each have three states: true, false, or null when the
     * request leaves them out.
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
