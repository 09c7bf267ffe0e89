/*
 * Stand-in for the host platform's application context holder (com.garnedor.hussar).
 */
package com.garnedor.hussar.support.transdict.service.support;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringContextUtil implements ApplicationContextAware {
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        return context;
    }

    public static <T> T getBeanByClass(Class<T> type) {
        return context.getBeanProvider(type).getIfAvailable();
    }
}
