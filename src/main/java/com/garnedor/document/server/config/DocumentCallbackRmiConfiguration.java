/*
 * Registers the callback beans only when RmiApiAvailableCondition finds the RMI-API annotations on
 * the classpath. It also scans the callback.rmi package so that DocumentReportCallbackClient gets
 * an implementation. The validator, built from a property, is passed with that client into
 * RmiReportCallbackNotifier, which becomes the ReportCallbackNotifier bean.
 */
package com.garnedor.document.server.config;

import com.garnedor.document.server.callback.CallbackUrlValidator;
import com.garnedor.document.server.callback.ReportCallbackNotifier;
import com.garnedor.document.server.callback.RmiReportCallbackNotifier;
import com.garnedor.document.server.callback.rmi.DocumentReportCallbackClient;
import com.garnedor.hussar.support.rmi.annotation.RmiApiScan;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

/**
 * RMI-API 回调配置。
 */
@Configuration
@Conditional(RmiApiAvailableCondition.class)
@RmiApiScan(basePackages = "com.garnedor.document.server.callback.rmi")
public class DocumentCallbackRmiConfiguration {

    /**
     * The property defaults to an empty string when unset; CallbackUrlValidator decides how that
     * host list is parsed and applied.
     */
    @Bean
    public CallbackUrlValidator documentCallbackUrlValidator(
        @Value("${document.callback.allowed-hosts:}") String allowedHosts) {
        return new CallbackUrlValidator(allowedHosts);
    }

    @Bean
    public ReportCallbackNotifier reportCallbackNotifier(DocumentReportCallbackClient documentReportCallbackClient,
                                                         CallbackUrlValidator documentCallbackUrlValidator) {
        return new RmiReportCallbackNotifier(documentReportCallbackClient, documentCallbackUrlValidator);
    }
}
