/*
 * Stand-in for the host platform's entity base (com.garnedor.hussar): creation and last-edit
 * columns, filled on insert and update by the stand-in's MetaObjectHandler.
 */
package com.garnedor.hussar.platform.core.base.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;

import java.io.Serializable;
import java.time.LocalDateTime;

public class HussarBaseEntity implements Serializable {
    @TableField(value = "CREATOR", fill = FieldFill.INSERT)
    private Long creator;
    @TableField(value = "CREATE_TIME", fill = FieldFill.INSERT)
    private LocalDateTime createTime;
    @TableField(value = "LAST_EDITOR", fill = FieldFill.INSERT_UPDATE)
    private Long lastEditor;
    @TableField(value = "LAST_TIME", fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime lastTime;

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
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

    public LocalDateTime getLastTime() {
        return lastTime;
    }

    public void setLastTime(LocalDateTime lastTime) {
        this.lastTime = lastTime;
    }
}
