/*
 * Runnable command-line sample that calls the document service through Feign. main builds a
 * non-web Spring context from this configuration class and fetches the IDocumentBasicService bean.
 * It then makes one create-blank-document call and prints the response as JSON. Try-with-resources
 * closes the context whether main returns or throws.
 */
package com.garnedor.document.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.api.service.IDocumentBasicService;
import com.garnedor.document.config.RemoteDocumentFeignAutoConfiguration;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * 客户端示例：启动只含文档 Feign 客户端的上下文（{@link RemoteDocumentFeignAutoConfiguration}），
 * 由 hussar-remote-server.document.url 指向运行中的文档服务，新建一个空白文档并打印服务的应答。
 */
@Configuration(proxyBeanMethods = false)
@ImportAutoConfiguration({JacksonAutoConfiguration.class, HttpMessageConvertersAutoConfiguration.class, FeignAutoConfiguration.class})
@EnableFeignClients(basePackages = "com.garnedor.document.feign")
@Import(RemoteDocumentFeignAutoConfiguration.class)
public class RemoteDocumentClientExample {

    public static void main(String[] args) throws Exception {
        // WebApplicationType.NONE stops an embedded server from starting. Only the
        // auto-configurations imported above, Jackson, message converters and Feign, plus the
        // document Feign configuration, make up the context.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(RemoteDocumentClientExample.class)
                .web(WebApplicationType.NONE)
                .run(args)) {
            // The Feign proxy for this interface comes from the @EnableFeignClients scan of the
            // feign package; if no bean is found, getBean throws and main exits.
            IDocumentBasicService documentBasicService = context.getBean(IDocumentBasicService.class);
            ApiResponse<Long> response = documentBasicService.addBlankDocument(
                    "example", DocumentType.WORD_MODEL.getTypeName(), null);
            // Uses the context's own Jackson ObjectMapper so the printed text matches the
            // application's serialisation; a serialisation error propagates out of main.
            System.out.println(context.getBean(ObjectMapper.class).writeValueAsString(response));
        }
    }
}
