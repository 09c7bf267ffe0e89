/*
 * Carries the result of exporting a PDF through a headless browser: the attachment id, the file
 * name, the password and the raw PDF bytes. getPdfBytes and setPdfBytes hand over the array itself
 * rather than a copy, so changing the array after setting it also changes what the bean returns.
 */
package com.garnedor.document.common.vo;

/**
 * 无头浏览器导出PDF结果
 */
public class WordHeadlessExportResultVo {

    /**
     * PDF附件id
     */
    private Long fileId;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * PDF密码
     */
    private String password;

    /**
     * PDF内容
     */
    private byte[] pdfBytes;

    public Long getFileId() {
        return fileId;
    }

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

    public void setPdfBytes(byte[] pdfBytes) {
        this.pdfBytes = pdfBytes;
    }
}
