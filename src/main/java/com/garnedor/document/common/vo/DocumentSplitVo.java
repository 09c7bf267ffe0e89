/*
 * Combines the fields of a document model (code, name, group, version, statuses, valid time,
 * parent model, delete flag and audit fields) with the fields of its detail (document id, status,
 * content, options, extended info) in one flat bean. Children of the same type hang under
 * childDocument, so a document and its subdocuments form a tree of any depth. The bean holds
 * values only: it converts nothing, checks no status values and does not keep parentModelId in
 * step with where a node sits in the tree.
 */
package com.garnedor.document.common.vo;

import java.time.LocalDateTime;
import java.util.List;

/**
 * 文档内容(含子文档)
 */
public class DocumentSplitVo {

    /**
     * 文档模型id
     */
    private Long id;

    /**
     * 模型编码
     */
    private String modelCode;

    /**
     * 模型名称
     */
    private String modelName;

    /**
     * 分组id
     */
    private Long groupId;

    /**
     * 模型版本
     */
    private String modelVersion;

    /**
     * 模型状态
     */
    private String modelStatus;

    /**
     * 编辑状态
     */
    private String editStatus;

    /**
     * 有效时间
     */
    private LocalDateTime validTime;

    /**
     * 详情id
     */
    private String detailsId;

    /**
     * 父模型id
     */
    private Long parentModelId;

    /**
     * 删除标识
     */
    private String delFlag;

    /**
     * 创建人
     */
    private Long creator;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    /**
     * 最后修改人
     */
    private Long lastEditor;

    /**
     * 最后修改时间
     */
    private LocalDateTime lastTime;

    /**
     * 文档id
     */
    private Long docId;

    /**
     * 状态
     */
    private String detailStatus;

    /**
     * 内容
     */
    private String detailContent;

    /**
     * 选项
     */
    private String detailOptions;

    /**
     * 扩展信息
     */
    private String extendedInfo;

    /**
     * 子文档
     */
    private List<DocumentSplitVo> childDocument;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public String getModelStatus() {
        return modelStatus;
    }

    public void setModelStatus(String modelStatus) {
        this.modelStatus = modelStatus;
    }

    public String getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(String editStatus) {
        this.editStatus = editStatus;
    }

    /**
     * validTime, createTime and lastTime are LocalDateTime values without a zone, and the bean
     * keeps whatever instant the caller sets.
     */
    public LocalDateTime getValidTime() {
        return validTime;
    }

    public void setValidTime(LocalDateTime validTime) {
        this.validTime = validTime;
    }

    /**
     * detailsId is a String while id, groupId and docId are Long, and no conversion happens
     * between them here.
     */
    public String getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(String detailsId) {
        this.detailsId = detailsId;
    }

    public Long getParentModelId() {
        return parentModelId;
    }

    public void setParentModelId(Long parentModelId) {
        this.parentModelId = parentModelId;
    }

    /**
     * delFlag, modelStatus, editStatus and detailStatus are free strings, and no allowed set of
     * values is enforced by this class.
     */
    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public Long getLastEditor() {
        return lastEditor;
    }

    public void setLastEditor(Long lastEditor) {
        this.lastEditor = lastEditor;
    }

    public LocalDateTime getLastTime() {
        return lastTime;
    }

    public void setLastTime(LocalDateTime lastTime) {
        this.lastTime = lastTime;
    }

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public String getDetailStatus() {
        return detailStatus;
    }

    public void setDetailStatus(String detailStatus) {
        this.detailStatus = detailStatus;
    }

    /**
     * detailContent, detailOptions and extendedInfo are kept as raw strings, and any parsing of
     * them happens outside this bean.
     */
    public String getDetailContent() {
        return detailContent;
    }

    public void setDetailContent(String detailContent) {
        this.detailContent = detailContent;
    }

    public String getDetailOptions() {
        return detailOptions;
    }

    public void setDetailOptions(String detailOptions) {
        this.detailOptions = detailOptions;
    }

    public String getExtendedInfo() {
        return extendedInfo;
    }

    public void setExtendedInfo(String extendedInfo) {
        this.extendedInfo = extendedInfo;
    }

    /**
     * Returns the stored list reference itself, which is null when no children were set. A walk
     * over the tree must handle both null and empty lists, and it must recurse because each child
     * has its own childDocument.
     */
    public List<DocumentSplitVo> getChildDocument() {
        return childDocument;
    }

    public void setChildDocument(List<DocumentSplitVo> childDocument) {
        this.childDocument = childDocument;
    }
}
