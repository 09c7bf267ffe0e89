package com.garnedor.document.common.word.service;

import com.garnedor.document.common.dto.WordHeadlessExportDto;
import com.garnedor.document.common.vo.WordHeadlessExportResultVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

/**
 * 使用 headless 方式将 Word 导出为 PDF 的服务
 */
public interface IWordHeadlessExportService {

    /**
     * 将 Word 转换为 PDF
     *
     * @param param 导出参数
     * @return 导出结果
     */
    ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadless(WordHeadlessExportDto param);

    /**
     * 将 Word 转换为 PDF 字节数组
     *
     * @param param 导出参数
     * @return 导出结果
     */
    ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadlessToBytes(WordHeadlessExportDto param);
    /**
     * 预加载 Word 文档
     *
     * @param param 导出参数
     * @return 预加载结果
     */
    ApiResponse<Boolean> preloadWord(WordHeadlessExportDto param);

}
