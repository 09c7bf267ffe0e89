/*
 * Pairs one file name with its raw bytes as a single entry of a batch import list.
 */
package com.garnedor.document.api.dto;

import java.io.Serializable;

/**
 * 迁移包中的一个文件：文件名与文件内容
 */
public class ImportFileDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 文件内容
     */
    private byte[] fileContent;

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
     * Keeps the caller's array reference without copying it or checking its length, so null is
     * stored as is.
     */
    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }
}
