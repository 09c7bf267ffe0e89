/*
 * Makes Spring register components from the common package and MyBatis mappers from its dao
 * subpackage whenever this configuration class is loaded.
 */
package com.garnedor.document.common.config;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 公共模块自动配置类
 */
@Configuration
@ComponentScan(basePackages = "com.garnedor.document.common")
@MapperScan(basePackages = "com.garnedor.document.common.dao")
public class HussarDocumentCommonAutoConfiguration {

    /**
     * Returns the argument as is, so null in gives null out.
     */
    public static String class_(String s) {
        return s;
    }
}
