/*
 * Scans the Excel tools package for components, and for MyBatis mappers under any dao subpackage.
 * It registers lazy providers for the Excel template and instance document types in
 * DocumentFactory. It also supplies a default pre-hook name service that an application can
 * replace.
 */
package com.garnedor.document.excel.tools.config;

import com.garnedor.document.common.CommonDocumentInterface;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.factory.DocumentFactory;
import com.garnedor.document.excel.tools.hook.service.IExcelPreHookNameHookService;
import com.garnedor.document.excel.tools.hook.service.impl.ExcelPreHookNameHookServiceImpl;
import com.garnedor.document.excel.tools.word.service.impl.ExcelInstanceWordServiceImpl;
import com.garnedor.document.excel.tools.word.service.impl.ExcelTemplateWordServiceImpl;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * excel
 *
 */
@Configuration
@ComponentScan(basePackages = "com.garnedor.document.excel.tools")
@MapperScan("com.garnedor.document.excel.tools.**.dao")
public class ExcelToolAutoConfiguration {

    /**
     * 注册工厂
     *
     * @return BeanFactoryPostProcessor
     */
    @Bean("excelDocumentFactoryProviderRegistrar")
    public static BeanFactoryPostProcessor excelDocumentFactoryProviderRegistrar() {
        // The method is static so Spring can run this post-processor early, before this
        // configuration class or other beans are created. Registration happens once, while the
        // bean factory is post-processed.
        return beanFactory -> {
            // The supplier delays the bean lookup until the factory asks for it. It looks the bean
            // up by the class's fully qualified name, so the bean must be registered under that
            // name and implement CommonDocumentInterface.
            DocumentFactory.addProvider(DocumentType.EXCEL_REPORT_TOOL_FORM_TEMPLATE.getTypeName(),
                    () -> beanFactory.getBean(ExcelTemplateWordServiceImpl.class.getName(), CommonDocumentInterface.class));
            // Same lazy lookup as above, for the instance document type.
            DocumentFactory.addProvider(DocumentType.EXCEL_REPORT_TOOL_FORM_INSTANCE.getTypeName(),
                    () -> beanFactory.getBean(ExcelInstanceWordServiceImpl.class.getName(), CommonDocumentInterface.class));
        };
    }

    /**
     * Excel 工具箱扩展的挂钩s
     *
     * @return IExcelPreHookNameHookService
     */
    @ConditionalOnMissingBean(IExcelPreHookNameHookService.class)
    @Bean
    public IExcelPreHookNameHookService excelPreHookNameHookService() {
        // This default is created only when no other bean of this type exists, so a custom one
        // takes its place.
        return new ExcelPreHookNameHookServiceImpl();
    }

    /**
     * Returns its argument unchanged.
     */
    public static String abstract_(String s) {
        return s;
    }
}
