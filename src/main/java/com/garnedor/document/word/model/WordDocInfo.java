/*
 * Maps a document's basic record to WORD_DOC_INFO: its name, group, status fields, validity time
 * and the template it was made from. The property id maps to the DOC_ID column, and through
 * ASSIGN_ID MyBatis-Plus generates it on insert when it is null. Content is not stored in this
 * entity; the content file table keys its rows by the same document id.
 */
package com.garnedor.document.word.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import java.time.LocalDateTime;

/**
 * word文档基本信息实体类
 */
@TableName("WORD_DOC_INFO")
public class WordDocInfo extends HussarDelflagEntity {

    /**
     * 主键
     */
    @TableId(value = "DOC_ID", type = IdType.ASSIGN_ID)
    private Long id;

    /**
     * 文档名称
     */
    @TableField("DOC_NAME")
    private String docName;

    /**
     * 文档分组id
     */
    @TableField("GROUP_ID")
    private Long groupId;

    /**
     * 文档状态
     */
    @TableField("DOC_STATUS")
    private String docStatus;

    /**
     * 编辑状态
     */
    @TableField("EDIT_STATUS")
    private String editStatus;

    /**
     * 有效时间
     */
    @TableField("VALID_TIME")
    private LocalDateTime validTime;

    /**
     * 所用模板id
     */
    @TableField("MODEL_ID")
    private Long modelId;

    /**
     * 所用模板编码
     */
    @TableField("MODEL_CODE")
    private String modelCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    /**
     * Status values are plain strings; their codes are not listed in this class.
     */
    public String getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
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
     * Both the template id and the template code are stored, so the code can be read from this row
     * without loading the template. Updating one does not change the other.
     */
    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }
}
