package com.garnedor.document.excel.tools.common.config;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * 报告工具自动配置类
 * </p>
 *
 */
@Configuration
@ComponentScan(basePackages = "com.garnedor.document.excel.tools")
@MapperScan({"com.garnedor.document.excel.tools.**.dao"})
public class ReportToolAutoConfiguration {


}
