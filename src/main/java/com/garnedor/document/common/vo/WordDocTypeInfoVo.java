/*
 * Describes one entry of the document list as a tree node: the row's own id, the document id, name
 * and type code, its group and parent document, and the creator and last editor, each both as a
 * numeric id and as a display name. Children of the same type sit under childTypeInfo, so the list
 * can nest to any depth. The bean performs no lookups, so the display names and the children stay
 * null until a caller fills them.
 */
package com.garnedor.document.common.vo;

import java.time.LocalDateTime;
import java.util.List;

/**
 * 文档列表项(树)
 */
public class WordDocTypeInfoVo {

    /**
     * 主键
     */
    private Long id;

    /**
     * 文档id
     */
    private Long reportId;

    /**
     * 文档名称
     */
    private String reportName;

    /**
     * 文档类型编码
     */
    private Integer reportType;

    /**
     * 文档分组id
     */
    private Long groupId;

    /**
     * 父文档id
     */
    private Long parentReportId;

    /**
     * 创建人
     */
    private Long creator;

    /**
     * 创建人名称
     */
    private String creatorDesc;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    /**
     * 最后修改人
     */
    private Long lastEditor;

    /**
     * 最后修改人名称
     */
    private String lastEditorDesc;

    /**
     * 最后修改时间
     */
    private LocalDateTime lastTime;

    /**
     * 子文档
     */
    private List<WordDocTypeInfoVo> childTypeInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public Integer getReportType() {
        return reportType;
    }

    public void setReportType(Integer reportType) {
        this.reportType = reportType;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * parentReportId is a plain value, and nothing here checks that it matches the node whose
     * childTypeInfo holds this one.
     */
    public Long getParentReportId() {
        return parentReportId;
    }

    public void setParentReportId(Long parentReportId) {
        this.parentReportId = parentReportId;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    /**
     * creatorDesc and lastEditorDesc sit beside the ids in creator and lastEditor, and the setters
     * do not keep each pair in step.
     */
    public String getCreatorDesc() {
        return creatorDesc;
    }

    public void setCreatorDesc(String creatorDesc) {
        this.creatorDesc = creatorDesc;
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

    public String getLastEditorDesc() {
        return lastEditorDesc;
    }

    public void setLastEditorDesc(String lastEditorDesc) {
        this.lastEditorDesc = lastEditorDesc;
    }

    public LocalDateTime getLastTime() {
        return lastTime;
    }

    public void setLastTime(LocalDateTime lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * Returns the stored list reference, or null when no children were set.
     */
    public List<WordDocTypeInfoVo> getChildTypeInfo() {
        return childTypeInfo;
    }

    public void setChildTypeInfo(List<WordDocTypeInfoVo> childTypeInfo) {
        this.childTypeInfo = childTypeInfo;
    }
}
