package com.garnedor.document.feign;

import com.garnedor.document.api.contract.RemoteDocumentHeadlessExportService;
import com.garnedor.document.config.DocumentHeadlessFeignConfiguration;

import org.springframework.cloud.openfeign.FeignClient;

/**
 * <p>
 * 无头导出服务 Feign 客户端
 * </p>
 * 主应用通过此 feign 将导出请求转发给 document 服务，
 * 并由 {@link DocumentHeadlessFeignConfiguration} 透传登录凭证请求头。
 */
@FeignClient(value = "${hussar-remote-server.document.name:hussar-cloud-document}",
        contextId = "com.garnedor.document.feign.remoteDocumentHeadlessExportServiceFeign",
        url = "${hussar-remote-server.document.url:}",
        configuration = DocumentHeadlessFeignConfiguration.class)
public interface RemoteDocumentHeadlessExportServiceFeign extends RemoteDocumentHeadlessExportService {
}
