/*
 * Stand-in for the host platform's entity base with a deletion flag (com.garnedor.hussar): "0" is
 * kept, "1" deleted; filled with "0" on insert by the stand-in's MetaObjectHandler.
 */
package com.garnedor.hussar.platform.core.base.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;

public class HussarDelflagEntity extends HussarBaseEntity {
    @TableField(value = "DEL_FLAG", fill = FieldFill.INSERT)
    private String delFlag;

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }
}
