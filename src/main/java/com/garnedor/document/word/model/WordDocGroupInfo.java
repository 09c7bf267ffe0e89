/*
 * Maps a document group to WORD_DOC_GROUP_INFO. Groups form a tree through parentId, which points
 * at another group's GROUP_ID.
 */
package com.garnedor.document.word.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;

/**
 * word文档分组实体类
 */
@TableName("WORD_DOC_GROUP_INFO")
public class WordDocGroupInfo extends HussarDelflagEntity {

    /**
     * 主键
     */
    @TableId(value = "GROUP_ID", type = IdType.ASSIGN_ID)
    private Long id;

    /**
     * 分组名称
     */
    @TableField("GROUP_NAME")
    private String groupName;

    /**
     * 父分组id
     */
    @TableField("PARENT_ID")
    private Long parentId;

    /**
     * The property is named id but maps to the GROUP_ID column, so queries by column name must use
     * GROUP_ID. ASSIGN_ID has MyBatis-Plus generate the value on insert when it is null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * A Long wrapper, so it can be null.
     */
    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
