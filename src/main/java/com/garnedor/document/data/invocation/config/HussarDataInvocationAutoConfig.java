package com.garnedor.document.data.invocation.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Registers every component found under com.garnedor.document.data.invocation through component
 * scanning.
 */
@Configuration
@ComponentScan(basePackages = {"com.garnedor.document.data.invocation"})
public class HussarDataInvocationAutoConfig {

}
