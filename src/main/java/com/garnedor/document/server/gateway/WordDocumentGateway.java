package com.garnedor.document.server.gateway;

import com.garnedor.document.api.dto.PdfUploadDto;
import com.garnedor.document.api.dto.basic.WordEditorDetailsDto;
import com.garnedor.document.api.dto.basic.WordEditorDetailsVo;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportVo;
import com.garnedor.document.api.dto.generateReport.GenerateReportSecondReplaceParam;
import com.garnedor.document.api.dto.generateReport.MergeAreaDocumentRequest;
import com.garnedor.document.api.dto.generateReport.WordCombineAreaVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

/**
 * Word 文档平台能力最小 Gateway。
 *
 * <p>当前只收敛 `WordEditorDetailsService` 与 `IWordDocExportService` 的现有入口能力。</p>
 */
public interface WordDocumentGateway {

    /**
     * 根据文档id获取文档详情对象
     */
    ApiResponse<WordEditorDetailsVo> getWordEditorDetailsByDocId(Long docId);

    /**
     * 创建文档详情并返回当前主键。
     */
    ApiResponse<Long> createReportDocument(WordEditorDetailsDto wordEditorDetails);

    /**
     * 保存文档详情表并更新文档详情文件内容。
     */
    ApiResponse<Long> insertOrUpdateOnBFile(WordEditorDetailsVo wordEditorDetails, byte[] detailContent);

    /**
     * 合并多份Word文档。
     */
    ApiResponse<Long> mergeDocument(List<Long> mergeIds, Long targetDocId, String mergeType);

    /**
     * 区域套打与合并
     */
    ApiResponse<Long> mergeAreaDocument(MergeAreaDocumentRequest mergeAreaDocumentRequest);

    /**
     * 获取文档区域套打json
     */
    ApiResponse<List<WordCombineAreaVo>> getCombineAreaJson(Long docId);

    /**
     * 上传PDF文件。
     */
    ApiResponse<Long> uploadPdf(PdfUploadDto pdfUploadDto);

    /**
     * 合并多个文档并根据JSON数据生成报表
     */
    ApiResponse<CombineDocGenerateReportVo> combineDocAndGenerateReport(CombineDocGenerateReportRequest request);

    /**
     * 第二次套打
     */
    ApiResponse<CombineDocGenerateReportVo> generateReportSecondReplace(GenerateReportSecondReplaceParam param);
}
