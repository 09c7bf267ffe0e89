/*
 * Exposes HTTP endpoints under /document/excel/common that hand each call straight to the Excel
 * common service. The endpoints tell whether a document ID is a template or an instance, stream an
 * exported workbook, list a document's signatures and switch their visibility.
 */
package com.garnedor.document.excel.tools.common.controller;

import com.garnedor.document.excel.tools.common.dto.DocumentExcelExporterDTO;
import com.garnedor.document.excel.tools.common.service.IExcelCommonService;
import com.garnedor.document.excel.tools.common.vo.ExcelSignatureVo;
import com.garnedor.document.excel.tools.common.vo.ExcelTemplateOrInstanceResultVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * excel控制器
 *
 */
@RestController("com.garnedor.document.excel.tools.common.controller.ExcelCommonController")
@RequestMapping("/document/excel/common")
public class ExcelCommonController {

    /**
     * excel公共接口service
     */
    @Autowired
    private IExcelCommonService excelCommonService;

    /**
     * 根据文档ID获取是模板还是实例
     *
     * @param docId 文档ID
     * @return ApiResponse<ExcelTemplateOrInstanceResultVo> 结果类
     */
    @GetMapping("/templateOrInstanceByDocId")
    public ApiResponse<ExcelTemplateOrInstanceResultVo> templateOrInstanceByDocId(
            @RequestParam("docId") Long docId) {
        // The service already wraps its result in an ApiResponse, so it is returned as is; the
        // other JSON endpoints wrap the raw service result themselves.
        return excelCommonService.templateOrInstanceByDocId(docId);
    }

    /**
     * 文档导出为excel 流
     *
     * @param documentExcelExporterDTO 实体类
     * @param response                 response
     */
    @PostMapping("/downDocument")
    public void downDocument(@RequestBody DocumentExcelExporterDTO documentExcelExporterDTO,
                             HttpServletResponse response) {
        // The service writes the headers and file bytes straight into the response and returns
        // nothing, so a failed export never turns into an ApiResponse error here.
        excelCommonService.downDocument(documentExcelExporterDTO, response);
    }

    /**
     * 根据文档ID获取文档的签章
     *
     * @param docId 文档ID
     * @return ApiResponse<List < SignatureDto>> 结果类
     */
    @GetMapping("/getSignaturesByDocId")
    public ApiResponse getSignaturesByDocId(@RequestParam("docId") Long docId) {
        // The raw list is wrapped in a success response, so an empty list still comes back as
        // success.
        return ApiResponse.success(excelCommonService.getSignaturesByDocId(docId));
    }

    /**
     * 设置签章是否生效
     *
     * @param excelSignatureVo excel的签章处理类
     * @param exParam          扩展参数
     * @return ApiResponse<Boolean> 结果类
     */
    @PostMapping("/setSignaturesVisible")
    public ApiResponse setSignaturesVisible(@RequestBody ExcelSignatureVo excelSignatureVo, @RequestParam(required = false) String exParam) {
        // exParam is optional and is passed through even when null; a missing body makes the
        // service return false.
        return ApiResponse.success(excelCommonService.setSignaturesVisible(excelSignatureVo, exParam));
    }

    /**
     * Returns its argument unchanged.
     */
    public static String const_(String s) {
        return s;
    }
}
