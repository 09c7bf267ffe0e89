package com.garnedor.document.word.service;

import com.garnedor.document.common.dto.DocumentDownloadBytesDTO;
import com.garnedor.document.common.dto.DocumentDownloadStreamDTO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文书文档导出服务接口
 */
public interface IWordDocExportService {

    /**
     * 导出
     */
    public void exportDoc(HttpServletResponse response, Long docId);

    /**
     * This overload takes the servlet response and returns nothing. exportDocument(Long) returns a
     * stream DTO, and exportDocumentBytes returns the content as bytes.
     */
    public void exportDocument(HttpServletResponse response, Long docId);

    /**
     * 上传报告相关文件
     *
     * @param file
     * @param fileName
     * @param docName
     * @return
     */
    public ApiResponse<Long> uploadReportPdfFile(MultipartFile file, String fileName, String docName);

    /**
     * 上传报告相关文件
     *
     * @param file
     * @param fileName
     * @param docName
     * @return
     */
    public ApiResponse<Long> uploadPDF(MultipartFile file, String fileName, String docName);

    /**
     * 导出pdf
     * @param response 响应
     * @param docId 文档ID
     * @param userId 用户ID
     */
    void exportPdf(HttpServletResponse response,  Long docId, Long userId);

    /**
     * 导出文档，以流数据返回
     * @param docId 文档ID
     * @return 返回流数据
     */
    DocumentDownloadStreamDTO exportDocument(Long docId);

    /**
     * 导出文档，以byte[]返回
     * @param docId 文档ID
     * @return 返回字节数据
     */
    DocumentDownloadBytesDTO exportDocumentBytes(Long docId);
    }
