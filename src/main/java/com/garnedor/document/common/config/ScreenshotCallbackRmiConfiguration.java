/*
 * Registers a callback URL validator and an RMI-backed screenshot callback notifier, but only when
 * RmiApiAvailableCondition finds the RMI annotations on the classpath. The validator is built from
 * a configured host list. It is then handed to the notifier together with a
 * ScreenshotCallbackClient from the callback.rmi package, which the RmiApiScan above covers. The
 * notifier bean therefore needs both of those beans to exist first.
 */
package com.garnedor.document.common.config;

import com.garnedor.document.common.callback.ScreenshotCallbackNotifier;
import com.garnedor.document.common.callback.ScreenshotCallbackUrlValidator;
import com.garnedor.document.common.callback.rmi.RmiScreenshotCallbackNotifier;
import com.garnedor.document.common.callback.rmi.ScreenshotCallbackClient;
import com.garnedor.hussar.support.rmi.annotation.RmiApiScan;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

/**
 * RMI模式下的截图回调配置
 * 仅在support-rmi-api模块可用时生效
 */
@Configuration
@Conditional(RmiApiAvailableCondition.class)
@RmiApiScan(basePackages = "com.garnedor.document.common.callback.rmi")
public class ScreenshotCallbackRmiConfiguration {

    /**
     * 创建回调URL验证器
     */
    @Bean
    public ScreenshotCallbackUrlValidator screenshotCallbackUrlValidator(
            @Value("${document.callback.allowed-hosts:}") String allowedHosts) {
        // If the property is unset, the empty default after the colon applies, so allowedHosts is
        // an empty string, not null.
        return new ScreenshotCallbackUrlValidator(allowedHosts);
    }

    /**
     * 创建RMI模式的回调通知实现
     */
    @Bean
    public ScreenshotCallbackNotifier screenshotCallbackNotifier(
            ScreenshotCallbackClient screenshotCallbackClient,
            ScreenshotCallbackUrlValidator screenshotCallbackUrlValidator) {
        return new RmiScreenshotCallbackNotifier(screenshotCallbackClient, screenshotCallbackUrlValidator);
    }
}
