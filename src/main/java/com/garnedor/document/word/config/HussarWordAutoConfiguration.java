/*
 * Wires the word module into Spring: it enables Mongo repositories, component scanning and MyBatis
 * mapper scanning for the word packages. It also registers the two word document types with the
 * shared DocumentFactory. The registration runs as a bean factory post-processor, before ordinary
 * beans are created. The Spring Environment is handed to ElnTransform when this configuration bean
 * is set up.
 */
package com.garnedor.document.word.config;

import com.garnedor.document.common.CommonDocumentInterface;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.factory.DocumentFactory;
import com.garnedor.document.word.service.impl.WordCommonDocumentImpl;
import com.garnedor.document.word.service.impl.WordReportDocumentImpl;
import com.garnedor.document.word.utils.dealReport.eln.ElnTransform;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * hussar-word自动配置类
 * <p>
 * 用于配置和注册word相关的bean
 *
 */
@Configuration
@EnableMongoRepositories("com.garnedor.document.word.storage.mongo")
@ComponentScan(basePackages = "com.garnedor.document.word")
@MapperScan(basePackages = "com.garnedor.document.word.dao")
public class HussarWordAutoConfiguration implements EnvironmentAware {

    /**
     * 向文档工厂注册word文档的提供者
     */
    @Bean("wordDocumentFactoryProviderRegistrar")
    public static BeanFactoryPostProcessor wordDocumentFactoryProviderRegistrar() {
        // The static bean method lets Spring run this post-processor without first building the
        // configuration instance.
        return beanFactory -> {
            // Each provider is a supplier, so the bean lookup happens only when the factory asks
            // for a document and not while beans are still being registered. Each implementation
            // must be registered under its fully qualified class name and be assignable to
            // CommonDocumentInterface.
            DocumentFactory.addProvider(DocumentType.WORD_MODEL.getTypeName(), () ->
                    beanFactory.getBean(WordCommonDocumentImpl.class.getName(), CommonDocumentInterface.class));
            DocumentFactory.addProvider(DocumentType.WORD_REPORT.getTypeName(), () ->
                    beanFactory.getBean(WordReportDocumentImpl.class.getName(), CommonDocumentInterface.class));
        };
    }

    /**
     * Spring calls this once during startup. ElnTransform keeps the Environment in a static
     * holder, so it cannot read it before this call.
     */
    @Override
    public void setEnvironment(Environment environment) {
        ElnTransform.setSpringEnvironment(environment);
    }
}
