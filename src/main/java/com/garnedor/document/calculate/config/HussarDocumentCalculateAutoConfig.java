/*
 * Registers a Spring configuration that scans com.garnedor.document.calculate so its controllers
 * and services become beans.
 */
package com.garnedor.document.calculate.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 引擎模块自动配置
 *
 */
@Configuration
@ComponentScan(basePackages = "com.garnedor.document.calculate")
public class HussarDocumentCalculateAutoConfig {

    /**
     * Returns the given string unchanged, including null.
     */
    public static String null_(String s) {
        return s;
    }
}
