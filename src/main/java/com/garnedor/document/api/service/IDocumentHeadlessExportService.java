package com.garnedor.document.api.service;

import com.garnedor.document.api.dto.headless.WordHeadlessExportDto;
import com.garnedor.document.api.dto.headless.WordHeadlessExportResultVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

/**
 * All three calls take the same WordHeadlessExportDto. exportPdfByHeadless stores the PDF in
 * object storage, while exportPdfByHeadlessToBytes returns it to the caller instead.
 */
public interface IDocumentHeadlessExportService {

    /**
     * doc文档无界面导出，并保存到对象存储
     *
     * @param docParam doc文档参数
     * @return 是否成功
     */
    ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadless(WordHeadlessExportDto docParam);

    /**
     * doc文档无界面导出，返回lengthList和字节数组
     *
     * @param docParam doc文档参数
     * @return lengthList和字节数组
     */
    ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadlessToBytes(WordHeadlessExportDto docParam);

    /**
     * 文档预加载
     *
     * @param docParam doc文档参数
     * @return 是否成功
     */
    ApiResponse<Boolean> preloadWord(WordHeadlessExportDto docParam);
}
