package com.garnedor.document.data.build.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * DataBuild自动配置类
 *
 */
@Configuration
@ComponentScan(basePackages = {"com.garnedor.document.data.build"})
public class HussarDataBuildAutoConfig {
}
