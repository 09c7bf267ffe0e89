/*
 * Carries a PDF to attach to an existing document: the target document id as a String, the file
 * name and the raw bytes.
 */
package com.garnedor.document.api.dto;

import java.io.Serializable;

/**
 * 上传PDF参数
 */
public class PdfUploadDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文档id
     */
    private String docId;

    /**
     * PDF文件名
     */
    private String fileName;

    /**
     * PDF文件内容
     */
    private byte[] fileContent;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    /**
     * Stores the array reference as given, with no copy and no size or null check.
     */
    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }
}
