/*
 * Registers the MyBatis databaseId provider and scans the dao package for mapper interfaces, so
 * mapper statements tagged with a databaseId are picked to match the connected database.
 */
package com.garnedor.document.word.config;

import java.util.Properties;

import org.apache.ibatis.mapping.DatabaseIdProvider;
import org.apache.ibatis.mapping.VendorDatabaseIdProvider;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * MyBatis配置，按数据库厂商名称映射databaseId
 */
@Configuration
@MapperScan("com.garnedor.document.word.dao")
public class DocumentMybatisConfig {

    @Bean
    public DatabaseIdProvider databaseIdProvider() {
        // VendorDatabaseIdProvider reads the product name from the JDBC metadata and returns the
        // value of a key that the name contains; if the name contains no key, the databaseId is
        // null.
        DatabaseIdProvider dbIdProvider = new VendorDatabaseIdProvider();
        Properties properties = new Properties();
        properties.setProperty("MySQL", "mysql");
        properties.setProperty("KingbaseES", "kingbase");
        properties.setProperty("KingbaseES MySQL","kingbase-mysql");
        properties.setProperty("Oracle","oracle");
        properties.setProperty("DM DBMS", "dm");
        properties.setProperty("PostgreSQL", "postgresql");
        properties.setProperty("HighGo", "highgo");
        properties.setProperty("OSCAR", "oscar");
        properties.setProperty("GaussDB", "gauss");
        properties.setProperty("SQL Server", "sqlserver");
        // Without these properties, the provider would return the raw product name instead of
        // these short ids.
        dbIdProvider.setProperties(properties);
        return dbIdProvider;
    }
}
