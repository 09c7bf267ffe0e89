/*
 * Part of the stand-in for the host platform's RMI-API client (com.garnedor.hussar): imported by
 * @RmiApiScan, it finds the @RmiApiClient interfaces under basePackages and registers, for each, a
 * bean (named by the interface's fully qualified name) that is a proxy sending the annotated HTTP
 * requests (RmiApiClientInvocationHandler).
 */
package com.garnedor.hussar.support.rmi.stub;

import com.garnedor.hussar.support.rmi.annotation.RmiApiScan;
import com.garnedor.hussar.support.rmi.core.annotation.RmiApiClient;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

public class RmiApiClientsRegistrar implements ImportBeanDefinitionRegistrar, EnvironmentAware {

    private Environment environment;

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
        Map<String, Object> attributes = metadata.getAnnotationAttributes(RmiApiScan.class.getName());
        if (attributes == null) {
            return;
        }
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false, environment) {
            @Override
            protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
                return beanDefinition.getMetadata().isInterface();
            }
        };
        scanner.addIncludeFilter(new AnnotationTypeFilter(RmiApiClient.class));
        ClassLoader classLoader = ClassUtils.getDefaultClassLoader();
        for (String basePackage : (String[]) attributes.get("basePackages")) {
            for (BeanDefinition candidate : scanner.findCandidateComponents(basePackage)) {
                String className = candidate.getBeanClassName();
                if (registry.containsBeanDefinition(className)) {
                    continue;
                }
                Class<?> clientType = ClassUtils.resolveClassName(className, classLoader);
                registry.registerBeanDefinition(className, proxyDefinition(clientType));
            }
        }
    }

    private <T> RootBeanDefinition proxyDefinition(Class<T> clientType) {
        return new RootBeanDefinition(clientType, () -> clientType.cast(Proxy.newProxyInstance(
                clientType.getClassLoader(), new Class<?>[]{clientType},
                new RmiApiClientInvocationHandler(clientType, environment))));
    }
}
