/*
 * Maps WORD_EDITOR_ROLE_USER with only its id mapped. With ASSIGN_ID, MyBatis-Plus fills in a
 * generated id on insert when the field is null.
 */
package com.garnedor.document.word.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * word编辑器角色用户实体类
 */
@TableName("WORD_EDITOR_ROLE_USER")
public class WordEditorRoleUser {

    /**
     * 主键
     */
    @TableId(value = "ID", type = IdType.ASSIGN_ID)
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
