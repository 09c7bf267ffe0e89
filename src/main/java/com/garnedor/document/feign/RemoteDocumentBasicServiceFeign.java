package com.garnedor.document.feign;

import com.garnedor.document.api.contract.RemoteDocumentBasicService;

import org.springframework.cloud.openfeign.FeignClient;

/**
 * <p>
 * 文档基础信息服务 Feign 客户端
 * </p>
 */
@FeignClient(value = "${hussar-remote-server.document.name:hussar-cloud-document}", contextId = "com.garnedor.document.feign.remoteDocumentBasicServiceFeign", url = "${hussar-remote-server.document.url:}")
public interface RemoteDocumentBasicServiceFeign extends RemoteDocumentBasicService {
}
