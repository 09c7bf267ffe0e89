/*
 * Spring configuration that registers as beans any components found by scanning the feign
 * implementation package.
 */
package com.garnedor.document.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * 文档远程 feign 自动注册
 * </p>
 *
 */
@Configuration
@ComponentScan(value = "com.garnedor.document.service.feign.impl")
public class RemoteDocumentFeignAutoConfiguration {

    /**
     * Returns the given string as it is, null included.
     */
    public static String native_(String s) {
        return s;
    }
}
