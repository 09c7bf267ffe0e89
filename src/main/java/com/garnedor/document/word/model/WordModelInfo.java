/*
 * Maps a template, or a document split from one, to WORD_MODEL_INFO. A split child points at the
 * template it came from through parentModelId and records the chosen sections in checkedTitleIds.
 * childModelInfo is not a column: @TableField(exist = false) keeps it out of every generated SQL
 * statement. It is therefore only filled in memory, and a row read from the database has it null
 * until something sets it.
 */
package com.garnedor.document.word.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import java.time.LocalDateTime;
import java.util.List;

/**
 * word模板（文档）信息实体类
 */
@TableName("WORD_MODEL_INFO")
public class WordModelInfo extends HussarDelflagEntity {

    /**
     * 主键
     */
    @TableId(value = "MODEL_ID", type = IdType.ASSIGN_ID)
    private Long id;

    /**
     * 模板名称
     */
    @TableField("MODEL_NAME")
    private String modelName;

    /**
     * 模板编码
     */
    @TableField("MODEL_CODE")
    private String modelCode;

    /**
     * 分组id
     */
    @TableField("GROUP_ID")
    private Long groupId;

    /**
     * 模板版本
     */
    @TableField("MODEL_VERSION")
    private String modelVersion;

    /**
     * 模板状态
     */
    @TableField("MODEL_STATUS")
    private String modelStatus;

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
     * 编辑器详情id
     */
    @TableField("DETAILS_ID")
    private String detailsId;

    /**
     * 父模板id（拆分子文档所属的文档）
     */
    @TableField("PARENT_MODEL_ID")
    private Long parentModelId;

    /**
     * 子文档已选章节id，逗号分隔
     */
    @TableField("CHECKED_TITLE_IDS")
    private String checkedTitleIds;

    /**
     * 子模板，分页查询时组装成树
     */
    @TableField(exist = false)
    private List<WordModelInfo> childModelInfo;

    /**
     * The property id maps to MODEL_ID, and ASSIGN_ID has MyBatis-Plus generate it on insert when
     * it is null. Children refer to this value through PARENT_MODEL_ID.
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

    public LocalDateTime getValidTime() {
        return validTime;
    }

    public void setValidTime(LocalDateTime validTime) {
        this.validTime = validTime;
    }

    /**
     * Kept as a String, even though the template id is a Long.
     */
    public String getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(String detailsId) {
        this.detailsId = detailsId;
    }

    /**
     * A Long wrapper; null means no parent is recorded.
     */
    public Long getParentModelId() {
        return parentModelId;
    }

    public void setParentModelId(Long parentModelId) {
        this.parentModelId = parentModelId;
    }

    /**
     * Ids are joined by commas in one string, for example "3,7,12", which splits on "," into three
     * ids. The column holds text, so nothing here checks that each part is a number.
     */
    public String getCheckedTitleIds() {
        return checkedTitleIds;
    }

    public void setCheckedTitleIds(String checkedTitleIds) {
        this.checkedTitleIds = checkedTitleIds;
    }

    public List<WordModelInfo> getChildModelInfo() {
        return childModelInfo;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show in this tree
     * node.
     */
    public void setChildModelInfo(List<WordModelInfo> childModelInfo) {
        this.childModelInfo = childModelInfo;
    }
}
