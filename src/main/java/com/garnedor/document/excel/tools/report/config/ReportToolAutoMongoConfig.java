package com.garnedor.document.excel.tools.report.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * reportTool Auto Mongo Config
 * <p>文件名称: ReportToolAutoMongoConfig</p>
 *
 */
@Configuration
@ConditionalOnClass(MongoRepository.class)
@EnableMongoRepositories("com.garnedor.document.excel.tools.report.mongo.repository")
public class ReportToolAutoMongoConfig {

}
