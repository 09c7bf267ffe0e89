/*
 * Spring condition that passes only when both the RMI-API scan annotation and the client
 * annotation can be loaded. The classes are checked by name, so this class itself loads without
 * the RMI-API library.
 */
package com.garnedor.document.server.config;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.util.ClassUtils;

/**
 * RMI-API 可用判定。
 */
public class RmiApiAvailableCondition implements Condition {
    private static final String RMI_SCAN_ANNOTATION = "com.garnedor.hussar.support.rmi.annotation.RmiApiScan";
    private static final String RMI_CLIENT_ANNOTATION = "com.garnedor.hussar.support.rmi.core.annotation.RmiApiClient";

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        // Falls back to the default class loader when the context supplies none, so the presence
        // check still runs.
        ClassLoader classLoader = context.getClassLoader();
        if (classLoader == null) {
            classLoader = ClassUtils.getDefaultClassLoader();
        }
        return ClassUtils.isPresent(RMI_SCAN_ANNOTATION, classLoader)
            && ClassUtils.isPresent(RMI_CLIENT_ANNOTATION, classLoader);
    }
}
