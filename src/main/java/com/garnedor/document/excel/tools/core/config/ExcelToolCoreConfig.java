package com.garnedor.document.excel.tools.core.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * 配置类
 * </p>
 */
@Configuration
@ComponentScan(basePackages = {
        // 类型转换
        "com.garnedor.document.excel.tools.core.migration.convert.data"
})
public class ExcelToolCoreConfig {
}
