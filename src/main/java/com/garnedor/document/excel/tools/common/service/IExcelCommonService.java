/*
 * Declares operations on a document identified by a Long docId: classifying it as a template or an
 * instance, downloading it, listing its signatures and changing their visibility. Classification
 * is wrapped in an ApiResponse, while the signature calls return a plain List or Boolean.
 */
package com.garnedor.document.excel.tools.common.service;

import com.garnedor.document.common.dto.DocumentDownloadStreamDTO;
import com.garnedor.document.excel.tools.common.dto.DocumentExcelExporterDTO;
import com.garnedor.document.excel.tools.common.vo.ExcelSignatureVo;
import com.garnedor.document.excel.tools.common.vo.ExcelTemplateOrInstanceResultVo;
import com.garnedor.hussar.application.report.Dto.SignatureDto;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * The two downDocument overloads take the same DTO. One hands the content back as a
 * DocumentDownloadStreamDTO, and the other writes to the given HttpServletResponse and returns
 * nothing.
 */
public interface IExcelCommonService {

    /**
     * 根据传入的docId判断是模板还是文档实例
     * @param docId
     * @return ApiResponse<ExcelTemplateOrInstanceResultVo>
     */
    ApiResponse<ExcelTemplateOrInstanceResultVo> templateOrInstanceByDocId(Long docId);

    /**
     * docId获取模板
     * @param documentExcelExporterDto
     * @return DocumentDownloadStreamDTO
     */
    DocumentDownloadStreamDTO downDocument(DocumentExcelExporterDTO documentExcelExporterDto);

    /**
     * docId获取模板
     * @param documentExcelExporterDto
     */
    void downDocument(DocumentExcelExporterDTO documentExcelExporterDto, HttpServletResponse response);

    /**
     * 根据docId获取所有印章
     * @param docId
     */
    List<SignatureDto> getSignaturesByDocId(Long docId);

    /**
     * 根据印章名和印章编码设置印章可见性
     * @param excelSignatureVo
     * @param visible
     */
    Boolean setSignaturesVisible(ExcelSignatureVo excelSignatureVo, String visible);

}
