package com.garnedor.document.feign;

import com.garnedor.document.api.contract.RemoteDocumentGenerateReportService;

import org.springframework.cloud.openfeign.FeignClient;

/**
 * <p>
 * 文档报告生成服务 Feign 客户端
 * </p>
 */
@FeignClient(value = "${hussar-remote-server.document.name:hussar-cloud-document}", contextId = "com.garnedor.document.feign.remoteDocumentGenerateReportServiceFeign", url = "${hussar-remote-server.document.url:}")
public interface RemoteDocumentGenerateReportServiceFeign extends RemoteDocumentGenerateReportService {
}
