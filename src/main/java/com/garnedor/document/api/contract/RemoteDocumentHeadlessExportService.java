/*
 * Declares the HTTP contract for headless-browser work: two PDF export calls and a preload call,
 * all three taking the same WordHeadlessExportDto body. The paths repeat the HEADLESS prefix
 * literally.
 */
package com.garnedor.document.api.contract;

import com.garnedor.document.api.dto.headless.WordHeadlessExportDto;
import com.garnedor.document.api.dto.headless.WordHeadlessExportResultVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 远程调用：无头浏览器生成 PDF、预热等。
 * <p>
 * appId：{@link com.garnedor.document.api.constant.DocumentApiPaths#HEADLESS}
 * </p>
 */
public interface RemoteDocumentHeadlessExportService {

    @PostMapping(value = "/remoteDocumentHeadlessExportService/exportPdfByHeadless")
    ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadless(@RequestBody WordHeadlessExportDto dto);

    /**
     * Shares its body and result types with exportPdfByHeadless, so only the path tells the two
     * apart.
     */
    @PostMapping(value = "/remoteDocumentHeadlessExportService/exportPdfByHeadlessToBytes")
    ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadlessToBytes(@RequestBody WordHeadlessExportDto dto);

    /**
     * Preloading answers with only a Boolean, not an export result.
     */
    @PostMapping(value = "/remoteDocumentHeadlessExportService/preloadWord")
    ApiResponse<Boolean> preloadWord(@RequestBody WordHeadlessExportDto dto);
}
