package com.garnedor.document.word.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>文档内容迁移进度埋点</p>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface WordContentMigrateProgressCache {

    /**
     * 迁移进度
     */
    int status() default 0;

    /**
     * 迁移状态
     */
    String msg() default "";

    /**
     * 是否迁移完成
     */
    boolean finish() default false;
}
