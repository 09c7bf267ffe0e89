/*
 * Input for adding or editing a template. Its fields mirror the columns of WordModelInfo, minus
 * the parent template, the checked title ids and the child list. It adds detailContent and
 * detailOptions, which that entity has no column for, so the editor content travels with the
 * template record in one request.
 */
package com.garnedor.document.word.dto;

import java.time.LocalDateTime;

/**
 * 模板（文档）信息新增、修改参数
 */
public class WordModelInfoDto {

    /**
     * 模板id
     */
    private Long id;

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
     * 编辑器详情id
     */
    private String detailsId;

    /**
     * 文档内容
     */
    private String detailContent;

    /**
     * 文档配置
     */
    private String detailOptions;

    /**
     * A wrapper Long, so it is null when the request leaves it out.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
     * LocalDateTime carries no zone or offset, so the request value is kept as the wall-clock date
     * and time it names.
     */
    public LocalDateTime getValidTime() {
        return validTime;
    }

    public void setValidTime(LocalDateTime validTime) {
        this.validTime = validTime;
    }

    /**
     * A String here, even though the template's own id is a Long; this matches the String
     * DETAILS_ID column of WordModelInfo.
     */
    public String getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(String detailsId) {
        this.detailsId = detailsId;
    }

    /**
     * Content and options are raw strings and are not parsed or validated in this class.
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
