/*
 * Part of the host platform stand-in (com.garnedor.hussar): registers the stand-ins that the host
 * platform supplied as beans (local user, user directory, file storage, entity column filling,
 * application context holder, in-memory MongoDB).
 */
package com.garnedor.hussar.platform.stub;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.garnedor.hussar.support.transdict.service.support.SpringContextUtil;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import javax.sql.DataSource;

@Configuration
@AutoConfigureBefore(MongoAutoConfiguration.class)
@EnableConfigurationProperties(LocalUserProperties.class)
public class PlatformStubAutoConfiguration {

    public PlatformStubAutoConfiguration(@Value("${spring.data.mongodb.uri}") String mongoUri) {
        InMemoryMongoServer.start(mongoUri);
    }

    @Bean
    public LocalUserDirectory localUserDirectory(LocalUserProperties localUser) {
        return new LocalUserDirectory(localUser);
    }

    @Bean
    public LocalFileStorage localFileStorage(@Value("${hussar.oss.path:./data/files}") String path) {
        return new LocalFileStorage(path);
    }

    @Bean
    public MetaObjectHandler auditFieldFiller() {
        return new AuditFieldFiller();
    }

    @Bean
    public static SpringContextUtil springContextUtil() {
        return new SpringContextUtil();
    }

    /** The data-set engine, store and metric integration, on the program's own database. */
    @Bean
    public LocalDataSetEngine localDataSetEngine(DataSource dataSource) {
        return new LocalDataSetEngine(dataSource);
    }

    /** The platform's MyBatis-Plus paging: a Page argument limits the rows and receives the total. */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor());
        return interceptor;
    }

    /** The dictionary, on the program's own database (SYS_DIC_SINGLE). */
    @Bean
    public LocalDictionary localDictionary(DataSource dataSource) {
        return new LocalDictionary(dataSource);
    }

    @Bean
    public HeadlessRendererStandIn headlessRendererStandIn() {
        return new HeadlessRendererStandIn();
    }
}
