package com.garnedor.document.excel.tools.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * 报表工具模式下的mongo配置
 */
@Configuration
@ConditionalOnClass(MongoRepository.class)
@EnableMongoRepositories(value = "com.garnedor.document.excel.tools.mongo.repository")
public class ReportToolAutoMongoConfig {

}
