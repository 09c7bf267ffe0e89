/*
 * MyBatis-Plus entity for table WORD_DOC_SPLIT_TEMP, holding one split piece of a parent document:
 * its content, options and sort position. When id is null on insert, MyBatis-Plus fills it through
 * the ASSIGN_ID strategy.
 */
package com.garnedor.document.word.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

/**
 * 文档拆分临时表实体类
 *
 */
@TableName("WORD_DOC_SPLIT_TEMP")
public class WordDocSplitTemp extends HussarBaseEntity {

    /**
     * 主键
     */
    @TableId(value="SPLIT_ID", type= IdType.ASSIGN_ID)
    private Long id;
    /**
     * 父文档id
     */
    @TableField("PARENT_DOC_ID")
    private String parentDocId;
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
     * 排序
     */
    @TableField("SORT_ORDER")
    private Integer sortOrder;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getParentDocId() {
        return parentDocId;
    }

    /**
     * Stored as a String, while the other entities key on a Long docId, so matching a split row to
     * a document needs a conversion.
     */
    public void setParentDocId(String parentDocId) {
        this.parentDocId = parentDocId;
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

    /**
     * Integer rather than int, so this is null until set, and code that sorts by it must allow for
     * null.
     */
    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
