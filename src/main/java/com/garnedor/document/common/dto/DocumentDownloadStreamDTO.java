/*
 * Describes a download as an open InputStream with its name and suffix; unlike
 * DocumentDownloadBytesDTO it carries no content type and keeps the content as a stream instead of
 * a byte array.
 */
package com.garnedor.document.common.dto;

import java.io.InputStream;

/**
 * 文档下载内容(流)
 */
public class DocumentDownloadStreamDTO {

    /**
     * 文件流
     */
    private InputStream dataStream;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 文件后缀
     */
    private String fileSuffix;

    public DocumentDownloadStreamDTO() {
    }

    public DocumentDownloadStreamDTO(InputStream dataStream, String fileName, String fileSuffix) {
        this.dataStream = dataStream;
        this.fileName = fileName;
        this.fileSuffix = fileSuffix;
    }

    /**
     * The stream is passed out as is and nothing here closes it, so whichever code reads it must
     * close it.
     */
    public InputStream getDataStream() {
        return dataStream;
    }

    public void setDataStream(InputStream dataStream) {
        this.dataStream = dataStream;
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
}
