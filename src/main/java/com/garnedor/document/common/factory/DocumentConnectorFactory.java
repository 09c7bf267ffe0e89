/*
 * Selects the IDocumentConnectorService implementation at runtime. Because of @Lazy(false), Spring
 * creates this bean eagerly and calls setApplicationContext at startup, which stores the context
 * in a static field. The static getInstance then reads that field. It returns the data-service
 * implementation if a bean is registered under that class name, and otherwise the default
 * implementation. Calling getInstance before the context is set dereferences a null field.
 */
package com.garnedor.document.common.factory;

import com.garnedor.document.common.service.IDocumentConnectorService;
import com.garnedor.document.common.service.impl.DocumentConnectorDefaultServiceImpl;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 服务工厂
 * </p>
 */
@Lazy(false)
@Component("com.garnedor.document.common.factory.DocumentConnectorFactory")
public class DocumentConnectorFactory implements ApplicationContextAware {

    /**
     * 应用上下文对象
     */
    private static ApplicationContext applicationContext;

    /**
     * 数据服务实现类名
     */
    private static final String DS_IMPL_CLASS = "com.garnedor.document.data.invocation.service.impl.DSDocumentConnectorServiceImpl";

    /**
     * 获得实例
     *
     * @return {@link IDocumentConnectorService}
     */
    public static IDocumentConnectorService getInstance() {
        // 如果存在数据服务的实现，则调用数据服务有关的实现类
        if (applicationContext.containsBean(DS_IMPL_CLASS)) {
            // containsBean checks a bean name, so the bean must be registered under this exact
            // string. getBean with the interface type fails if that bean does not implement it.
            return applicationContext.getBean(DS_IMPL_CLASS, IDocumentConnectorService.class);
        }

        // 否则，调用默认的服务实现
        return applicationContext.getBean(DocumentConnectorDefaultServiceImpl.class);
    }

    /**
     * 设置应用程序上下文
     *
     * @param applicationContext ApplicationContext
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // This instance callback writes a static field, and every later getInstance call reads it.
        DocumentConnectorFactory.applicationContext = applicationContext;
    }
}
