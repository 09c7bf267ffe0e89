/*
 * Holds a downloaded document fully in memory, with the name, suffix and content type a response
 * needs. The four-argument constructor sets everything at once; the empty one is for callers that
 * fill fields through setters.
 */
package com.garnedor.document.common.dto;

/**
 * 文档下载内容(字节)
 */
public class DocumentDownloadBytesDTO {

    /**
     * 文件内容
     */
    private byte[] fileContent;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 文件后缀
     */
    private String fileSuffix;

    /**
     * 内容类型
     */
    private String contentType;

    public DocumentDownloadBytesDTO() {
    }

    /**
     * Arguments are stored as given, with no defaulting;
     * DocumentCommonUtil.getContentTypeByFileType can supply contentType from a suffix, e.g. "pdf"
     * yields application/pdf.
     */
    public DocumentDownloadBytesDTO(byte[] fileContent, String fileName, String fileSuffix, String contentType) {
        this.fileContent = fileContent;
        this.fileName = fileName;
        this.fileSuffix = fileSuffix;
        this.contentType = contentType;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
