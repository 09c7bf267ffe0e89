/*
 * MyBatis-Plus entity for WORD_EDIT_HISTORY, holding one snapshot of a document's content and
 * options, tied to the document by docId. Like WordEditSavedVersion, it extends
 * HussarDelflagEntity rather than HussarBaseEntity.
 */
package com.garnedor.document.word.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;

import io.swagger.annotations.ApiModelProperty;

/**
 * 编辑历史实体类
 *
 */
@TableName("WORD_EDIT_HISTORY")
public class WordEditHistory extends HussarDelflagEntity {

    /**
     * 主键
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "ID", type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 文档id
     */
    @TableField("DOC_ID")
    private Long docId;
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
     * Null until insert, when MyBatis-Plus assigns it through ASSIGN_ID.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDocId() {
        return docId;
    }

    /**
     * A Long, the same type as WordEditorDetails.docId, so history rows can be matched to editor
     * records by this value directly.
     */
    public void setDocId(Long docId) {
        this.docId = docId;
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
}
