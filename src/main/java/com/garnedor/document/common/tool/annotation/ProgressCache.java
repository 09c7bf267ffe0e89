package com.garnedor.document.common.tool.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
*
* FileName: ProgressCache
* Description: 导出应用缓存
* 
*
*/
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ProgressCache {

    /**
     * 进度状态码
     */
    int status() default 0;

    /**
     * 提示信息
     */
    String msg() default "";

    /**
     * 是否完成
     */
    boolean finish() default false;
}
