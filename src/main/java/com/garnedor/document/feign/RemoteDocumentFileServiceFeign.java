package com.garnedor.document.feign;

import com.garnedor.document.api.contract.RemoteDocumentFileService;

import org.springframework.cloud.openfeign.FeignClient;

/**
 * <p>
 * 文档单文件操作服务 Feign 客户端
 * </p>
 */
@FeignClient(value = "${hussar-remote-server.document.name:hussar-cloud-document}", contextId = "com.garnedor.document.feign.remoteDocumentFileServiceFeign", url = "${hussar-remote-server.document.url:}")
public interface RemoteDocumentFileServiceFeign extends RemoteDocumentFileService {
}
