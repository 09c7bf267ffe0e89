package com.garnedor.document.stamp.config;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * 三方包 印章管理自动装配
 * </p>
 */
@Configuration
@ComponentScan(basePackages = {"com.garnedor.document.stamp"})
@MapperScan(value = {"com.garnedor.document.stamp.sealmanagement.**.dao"})
public class HussarDocumentStampAutoConfiguration {

}
