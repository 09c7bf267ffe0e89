/*
 * Turns the API's byte-array file DTOs into the MultipartFile objects that the existing upload
 * code expects, and maps legacy progress and download results back to API types. Each upload
 * becomes a ByteArrayMultipartFile with the form field name "file". The content type is chosen per
 * DTO type, and only DocumentImportDto derives it from the file name. copyFailure carries a failed
 * legacy response's code and message into a response of any other type.
 */
package com.garnedor.document.server.converter;

import com.garnedor.document.api.dto.DocumentImportDto;
import com.garnedor.document.api.dto.ImportFileDto;
import com.garnedor.document.api.dto.ImportProgressVo;
import com.garnedor.document.api.dto.PdfUploadDto;
import com.garnedor.document.api.dto.file.DocumentDownloadVo;
import com.garnedor.document.common.dto.DocumentDownloadBytesDTO;
import com.garnedor.document.common.util.ByteArrayMultipartFile;
import com.garnedor.document.common.vo.ImportStatusVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件和存量 MultipartFile 之间的转换。
 */
public class DocumentFileConverter {

    /**
     * The content type comes from the file name's extension, through contentType below.
     */
    public MultipartFile toMultipartFile(DocumentImportDto source) {
        return new ByteArrayMultipartFile(
                "file",
                source.getFileName(),
                contentType(source.getFileName()),
                source.getFileContent());
    }

    /**
     * Import files always use the generic binary type, whatever their name is.
     */
    public MultipartFile toMultipartFile(ImportFileDto source) {
        return new ByteArrayMultipartFile(
                "file",
                source.getFileName(),
                "application/octet-stream",
                source.getFileContent());
    }

    /**
     * PDF uploads are always marked application/pdf, without checking the file name.
     */
    public MultipartFile toMultipartFile(PdfUploadDto source) {
        return new ByteArrayMultipartFile(
                "file",
                source.getFileName(),
                "application/pdf",
                source.getFileContent());
    }

    /**
     * A null list gives an empty list. Otherwise each item is converted in order, so the result
     * has the same size as the input.
     */
    public List<MultipartFile> toMultipartFiles(List<ImportFileDto> source) {
        if (source == null) {
            return Collections.emptyList();
        }
        List<MultipartFile> result = new ArrayList<>(source.size());
        for (ImportFileDto file : source) {
            result.add(this.toMultipartFile(file));
        }
        return result;
    }

    /**
     * The wildcard type lets any legacy status be mapped. Its data value is copied across as an
     * untyped object.
     */
    public ImportProgressVo fromLegacyProgress(ImportStatusVo<?> source) {
        if (source == null) {
            return null;
        }
        ImportProgressVo target = new ImportProgressVo();
        target.setStatus(source.getStatus());
        target.setMsg(source.getMsg());
        target.setFinishFlag(source.isFinishFlag());
        target.setErrorFlag(source.isErrorFlag());
        target.setTotal(source.getTotal());
        target.setData(source.getData());
        return target;
    }

    public DocumentDownloadVo fromLegacyDownload(DocumentDownloadBytesDTO source) {
        if (source == null) {
            return null;
        }
        DocumentDownloadVo target = new DocumentDownloadVo();
        target.setFileContent(source.getFileContent());
        target.setFileName(source.getFileName());
        target.setFileSuffix(source.getFileSuffix());
        target.setContentType(source.getContentType());
        return target;
    }

    /**
     * The result is always a failure. A null source gets a fixed message, and otherwise the code
     * and message are copied while the data is set to null, which lets the response take on any
     * generic type.
     */
    public <T> ApiResponse<T> copyFailure(ApiResponse<?> source) {
        if (source == null) {
            return ApiResponse.fail("存量服务返回为空");
        }
        return ApiResponse.fail(source.getCode(), null, source.getMsg());
    }

    /**
     * The match ignores case. For example, "Report.PDF" lowercases to "report.pdf" and gives
     * application/pdf, while "a.docx" or a null name gives application/octet-stream.
     */
    private static String contentType(String fileName) {
        if (fileName != null && fileName.toLowerCase().endsWith(".pdf")) {
            return "application/pdf";
        }
        return "application/octet-stream";
    }
}
