/*
 * Holds a downloadable file as separate fields: its bytes, name, suffix and content type.
 */
package com.garnedor.document.api.dto.file;

import java.io.Serializable;

/**
 * 文档下载内容
 */
public class DocumentDownloadVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文件内容
     */
    private byte[] fileContent;

    /**
     * 文件名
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

    /**
     * Returns the stored array itself, so writes by the caller alter the download content.
     */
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

    /**
     * fileSuffix is kept apart from fileName; nothing here checks that it matches the name's
     * extension, and whether it includes a dot is left to the caller.
     */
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
