package com.garnedor.document.service.feign.impl;

import com.garnedor.document.api.contract.RemoteDocumentHeadlessExportService;
import com.garnedor.document.api.dto.headless.WordHeadlessExportDto;
import com.garnedor.document.api.dto.headless.WordHeadlessExportResultVo;
import com.garnedor.document.api.service.IDocumentHeadlessExportService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import feign.FeignException;

import java.util.function.Function;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 无头导出 Feign 实现类
 * </p>
 * 作为 {@link IDocumentHeadlessExportService} 的消费端实现，
 * 通过 OpenFeign 调用 document 服务完成实际导出。
 * 此处屏蔽远程异常，返回统一的 ApiResponse 失败结果，调用方无需感知 Feign 异常。
 */
@Service(value = "com.garnedor.document.service.feign.impl.remoteDocumentHeadlessExportServiceImpl")
public class RemoteDocumentHeadlessExportServiceImpl implements IDocumentHeadlessExportService {

    /**
     * Filled by the Feign client for RemoteDocumentHeadlessExportService. Its configuration copies
     * the caller's credential headers onto each call.
     */
    @Resource
    private RemoteDocumentHeadlessExportService remoteDocumentHeadlessExportService;

    /**
     * 无头模式导出 Word 文档为 PDF
     *
     * @param dto 无头导出请求参数
     * @return 导出结果
     */
    @Override
    public ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadless(WordHeadlessExportDto dto) {
        // All three methods go through invoke, so remote HTTP errors reach callers as a failed
        // ApiResponse instead of an exception.
        return invoke(dto, remoteDocumentHeadlessExportService::exportPdfByHeadless);
    }

    /**
     * 无头模式导出 Word 文档为 PDF（返回 PDF 字节流）
     *
     * @param dto 无头导出请求参数
     * @return 导出结果
     */
    @Override
    public ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadlessToBytes(WordHeadlessExportDto dto) {
        return invoke(dto, remoteDocumentHeadlessExportService::exportPdfByHeadlessToBytes);
    }

    /**
     * 预热无头导出环境
     *
     * @param dto 无头导出请求参数
     * @return 预热结果
     */
    @Override
    public ApiResponse<Boolean> preloadWord(WordHeadlessExportDto dto) {
        return invoke(dto, remoteDocumentHeadlessExportService::preloadWord);
    }

    /**
     * 执行远程调用并接管异常
     *
     * @param dto    请求参数
     * @param remote 远程调用函数
     * @param <T>    返回数据类型
     * @return 统一返回结果
     */
    private <T> ApiResponse<T> invoke(WordHeadlessExportDto dto, Function<WordHeadlessExportDto, ApiResponse<T>> remote) {
        // Only FeignException is caught; other runtime exceptions still propagate. status() is -1
        // when no response arrived, such as on a connection failure, so the message then reads
        // HTTP -1. A failed ApiResponse returned normally passes through unchanged.
        try {
            return remote.apply(dto);
        } catch (FeignException feignException) {
            // 提取FeignException中的详细信息
            return ApiResponse.fail("无头导出远程调用失败（HTTP " + feignException.status() + "）：" + feignException.getMessage());
        }
    }
}
