/*
 * Holds the stored facts of one document together with its content and options: identity and name,
 * the group and template it belongs to, its document and edit status, validity and deletion
 * markers, who created and last edited it and when, and the detail content and options as raw
 * strings. Ids are boxed Long values, so an unset id reads as null rather than zero. The status,
 * edit and deletion markers are free strings with no checks. Every field goes through plain
 * accessors and nothing is derived.
 */
package com.garnedor.document.word.vo;

import java.time.LocalDateTime;

/**
 * 文档基本信息详情
 */
public class WordDocInfoSearchVo {

    /**
     * 文档id
     */
    private Long docId;

    /**
     * 文档名称
     */
    private String docName;

    /**
     * 分组id
     */
    private Long groupId;

    /**
     * 文档状态
     */
    private String docStatus;

    /**
     * 所用模板id
     */
    private Long modelId;

    /**
     * 所用模板编码
     */
    private String modelCode;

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
     * Returns null when the document id was never set, so code unboxing it to a long must check
     * first.
     */
    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    /**
     * The template code is kept alongside the template id, but the two are set separately and
     * nothing ties them together, so changing one means changing the other too.
     */
    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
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
     * The deletion marker is a string compared by value, not a boolean, and its accepted values
     * are not fixed in this class.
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
     * Content and options are held as unparsed strings and returned exactly as they were set.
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
