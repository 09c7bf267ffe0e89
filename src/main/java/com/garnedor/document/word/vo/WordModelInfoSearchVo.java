/*
 * Holds the stored facts of one template together with its content and options: id, name, code,
 * group, version, template and edit status, validity time and deletion marker, creator and
 * last-editor ids with their times, and the detail content and options as raw strings. It matches
 * the document record field for field. The difference is a template name, code and version in
 * place of a document name and the template it came from. Ids are boxed Long values, so an unset
 * id reads as null, and every value passes through plain accessors with no checks.
 */
package com.garnedor.document.word.vo;

import java.time.LocalDateTime;

/**
 * 模板信息详情
 */
public class WordModelInfoSearchVo {

    /**
     * 模板id
     */
    private Long modelId;

    /**
     * 模板名称
     */
    private String modelName;

    /**
     * 模板编码
     */
    private String modelCode;

    /**
     * 分组id
     */
    private Long groupId;

    /**
     * 模板版本
     */
    private String modelVersion;

    /**
     * 模板状态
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
     * 删除标识
     */
    private String delFlag;

    /**
     * 创建人
     */
    private Long creator;

    /**
     * 最后修改人
     */
    private Long lastEditor;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    /**
     * 最后修改时间
     */
    private LocalDateTime lastTime;

    /**
     * 文档内容
     */
    private String detailContent;

    /**
     * 文档配置
     */
    private String detailOptions;

    /**
     * Returns null when the id is unset, so code unboxing it to a long must check first.
     */
    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * The version is a free string, so nothing here orders or compares versions; a caller needs
     * its own rule for that.
     */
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

    public LocalDateTime getValidTime() {
        return validTime;
    }

    public void setValidTime(LocalDateTime validTime) {
        this.validTime = validTime;
    }

    /**
     * The deletion marker is a string, not a boolean, and its values are not fixed in this class.
     */
    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    /**
     * The creator and last editor are ids, not names, unlike the creator display names on saved
     * versions.
     */
    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Long getLastEditor() {
        return lastEditor;
    }

    public void setLastEditor(Long lastEditor) {
        this.lastEditor = lastEditor;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public LocalDateTime getLastTime() {
        return lastTime;
    }

    public void setLastTime(LocalDateTime lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * These fields are documented as document content and options even on a template record, and
     * they are held as raw strings.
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
}
