/*
 * MyBatis-Plus entity for WORD_EDITOR_DETAILS, holding a document's editor state: status, content,
 * options and extended info, linked by docId. Three fields are marked exist = false: modelName,
 * checkedTitleIds and childDetails. MyBatis-Plus neither reads nor writes them, so they only carry
 * data in memory and stay null after a plain database load.
 */
package com.garnedor.document.word.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * word编辑器详细实体类
 *
 */
@TableName("WORD_EDITOR_DETAILS")
public class WordEditorDetails extends HussarBaseEntity {

    /**
     * 主键
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "EDITOR_DETAILS_ID", type = IdType.ASSIGN_ID)
    private Long id;

    /**
     * 文档id
     */
    @TableField("DOC_ID")
    private Long docId;

    /**
     * 状态
     */
    @TableField("DETAIL_STATUS")
    private String detailStatus;

    /**
     * 内容
     */
    @TableField("DETAIL_CONTENT")
    private String detailContent;
    /**
     * 选项
     */
    @TableField("DETAIL_OPTIONS")
    private String detailOptions;

    /**
     * 扩展信息
     */
    @TableField("EXTENDED_INFO")
    private String extendedInfo;

    /**
     * 模版名称
     */
    @TableField(exist = false)
    private String modelName;

    /**
     * 已选章节
     */
    @TableField(exist = false)
    private String checkedTitleIds;

    /**
     * A list of the same type, so one record can carry nested child records. It is not a column,
     * so the code that builds the object must fill it.
     */
    @TableField(exist = false)
    private List<WordEditorDetails> childDetails;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
     * Returns the stored list itself, not a copy, so a caller who changes it also changes this
     * object.
     */
    public List<WordEditorDetails> getChildDetails() {
        return childDetails;
    }

    public void setChildDetails(List<WordEditorDetails> childDetails) {
        this.childDetails = childDetails;
    }

    /**
     * Not persisted, so it is null unless the code that builds this object sets it.
     */
    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Held as one String rather than a list, and not persisted, so it is null unless a caller sets
     * it.
     */
    public String getCheckedTitleIds() {
        return checkedTitleIds;
    }

    public void setCheckedTitleIds(String checkedTitleIds) {
        this.checkedTitleIds = checkedTitleIds;
    }
}
