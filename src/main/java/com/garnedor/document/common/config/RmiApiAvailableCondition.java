/*
 * Spring condition that matches only when both RMI annotation classes named below can be loaded.
 * Configuration guarded by it is then skipped, rather than failing, when the RMI module is missing
 * from the classpath.
 */
package com.garnedor.document.common.config;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.util.ClassUtils;

/**
 * RMI API 模块可用性检查条件类
 * <p>
 * 用于检查 support-rmi-api 模块是否可用，如果可用则启用相关的 RMI 配置
 */
public class RmiApiAvailableCondition implements Condition {

    private static final String RMI_SCAN_ANNOTATION = "com.garnedor.hussar.support.rmi.annotation.RmiApiScan";
    private static final String RMI_CLIENT_ANNOTATION = "com.garnedor.hussar.support.rmi.core.annotation.RmiApiClient";

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        ClassLoader classLoader = context.getClassLoader();
        // The context may supply no class loader, so fall back to Spring's default one and the
        // presence check can still run.
        if (classLoader == null) {
            classLoader = ClassUtils.getDefaultClassLoader();
        }

        // 检查 support-rmi-api 模块是否可用
        boolean rmiApiAvailable = ClassUtils.isPresent(RMI_SCAN_ANNOTATION, classLoader)
                && ClassUtils.isPresent(RMI_CLIENT_ANNOTATION, classLoader);

        return rmiApiAvailable;
    }
}
