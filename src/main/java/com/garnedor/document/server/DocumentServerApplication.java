/*
 * Starts Spring Boot with this class as the primary source and, when run as a context initializer,
 * replaces the bean name generator before any configuration class is processed.
 */
package com.garnedor.document.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;

/**
 * The document server's start. It scans no package itself: each part comes in through its own
 * auto-configuration, listed in META-INF/spring.factories. As an initializer (listed there too) it
 * names scanned beans by their fully qualified class name, as the parts' document factories look
 * them up.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class DocumentServerApplication implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    public static void main(String[] args) {
        SpringApplication.run(DocumentServerApplication.class, args);
    }

    @Override
    public void initialize(ConfigurableApplicationContext context) {
        // Under this name the configuration-class processor takes the generator for scanned and
        // imported beans, so same-named classes in different packages no longer clash. It only
        // works if registered before refresh, which is when initializers run.
        context.getBeanFactory().registerSingleton(AnnotationConfigUtils.CONFIGURATION_BEAN_NAME_GENERATOR,
                FullyQualifiedAnnotationBeanNameGenerator.INSTANCE);
    }
}
