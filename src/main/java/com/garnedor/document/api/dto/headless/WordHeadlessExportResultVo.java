/*
 * Returns the outcome of a headless PDF export: a file id, a file name, an encryption password and
 * the PDF bytes.
 */
package com.garnedor.document.api.dto.headless;

import java.io.Serializable;

/**
 * 无头导出结果：上传时有fileId，返回字节时有pdfBytes
 */
public class WordHeadlessExportResultVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * PDF文件id
     */
    private Long fileId;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 加密密码
     */
    private String password;

    /**
     * PDF字节
     */
    private byte[] pdfBytes;

    public Long getFileId() {
        return fileId;
    }

    /**
     * fileId is a Long wrapper, so an unset id reads as null.
     */
    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public byte[] getPdfBytes() {
        return pdfBytes;
    }

    /**
     * Stores the array reference as given; fileId and pdfBytes are independent fields, and nothing
     * here requires exactly one of them to be set.
     */
    public void setPdfBytes(byte[] pdfBytes) {
        this.pdfBytes = pdfBytes;
    }
}
