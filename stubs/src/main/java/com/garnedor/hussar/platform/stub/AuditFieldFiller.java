/*
 * Part of the host platform stand-in (com.garnedor.hussar): fills the creation, last-edit and
 * deletion-flag columns of the platform's entity bases, as the platform does on insert and update.
 */
package com.garnedor.hussar.platform.stub;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import org.apache.ibatis.reflection.MetaObject;

import java.time.LocalDateTime;

public class AuditFieldFiller implements MetaObjectHandler {
    @Override
    public void insertFill(MetaObject metaObject) {
        Long userId = LocalUserProperties.current().getId();
        LocalDateTime now = LocalDateTime.now();
        strictInsertFill(metaObject, "creator", Long.class, userId);
        strictInsertFill(metaObject, "createTime", LocalDateTime.class, now);
        strictInsertFill(metaObject, "lastEditor", Long.class, userId);
        strictInsertFill(metaObject, "lastTime", LocalDateTime.class, now);
        strictInsertFill(metaObject, "delFlag", String.class, "0");
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        strictUpdateFill(metaObject, "lastEditor", Long.class, LocalUserProperties.current().getId());
        strictUpdateFill(metaObject, "lastTime", LocalDateTime.class, LocalDateTime.now());
    }
}
