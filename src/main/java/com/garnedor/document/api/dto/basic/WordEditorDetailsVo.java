/*
 * Holds a document's editor details as strings (status, content, options, extended info, document
 * name and checked title ids) along with audit times and user ids. It nests the details of child
 * documents in childDetails, which is of the same type, to any depth.
 */
package com.garnedor.document.api.dto.basic;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

/**
 * 文档详情（子文档详情在childDetails中）
 */
public class WordEditorDetailsVo implements Serializable {

    /**
     * Serialization writes childDetails together with the root, so the whole child tree is carried
     * in one object.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private Long id;

    /**
     * 文档id
     */
    private Long docId;

    /**
     * 详情状态
     */
    private String detailStatus;

    /**
     * 详情内容
     */
    private String detailContent;

    /**
     * 详情配置
     */
    private String detailOptions;

    /**
     * 扩展信息
     */
    private String extendedInfo;

    /**
     * 文档名称
     */
    private String modelName;

    /**
     * 选中的标题id
     */
    private String checkedTitleIds;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    /**
     * 最后修改时间
     */
    private LocalDateTime lastTime;

    /**
     * 创建人
     */
    private Long creator;

    /**
     * 最后修改人
     */
    private Long lastEditor;

    /**
     * 子文档详情
     */
    private List<WordEditorDetailsVo> childDetails;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * docId is the owning document's id and differs from id, which is the details record's own
     * key.
     */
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
     * detailContent is a String here, while WordEditorDetailsContentDto carries the file content
     * as raw bytes beside this object.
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

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getCheckedTitleIds() {
        return checkedTitleIds;
    }

    /**
     * checkedTitleIds is kept as one String, and no splitting or parsing of the ids happens in
     * this class.
     */
    public void setCheckedTitleIds(String checkedTitleIds) {
        this.checkedTitleIds = checkedTitleIds;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    /**
     * createTime and lastTime are LocalDateTime values with no zone, and nothing here checks that
     * lastTime is not earlier than createTime.
     */
    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public LocalDateTime getLastTime() {
        return lastTime;
    }

    public void setLastTime(LocalDateTime lastTime) {
        this.lastTime = lastTime;
    }

    public Long getCreator() {
        return creator;
    }

    /**
     * creator and lastEditor are user ids only; unlike WordDocTypeInfoVo, this class has no
     * matching name fields.
     */
    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Long getLastEditor() {
        return lastEditor;
    }

    public void setLastEditor(Long lastEditor) {
        this.lastEditor = lastEditor;
    }

    public List<WordEditorDetailsVo> getChildDetails() {
        return childDetails;
    }

    /**
     * Stores the list reference as given, so the caller and this object share the same child list.
     */
    public void setChildDetails(List<WordEditorDetailsVo> childDetails) {
        this.childDetails = childDetails;
    }
}
