/*
 * Pairs a file's name, size, type and raw content in one object.
 */
package com.garnedor.document.common.dto;

/**
 * 文件信息及内容
 */
public class FileInfoDto {

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 文件大小
     */
    private Long fileSize;

    /**
     * 文件类型
     */
    private String fileType;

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

    public Long getFileSize() {
        return fileSize;
    }

    /**
     * fileSize is stored separately from fileContent and nothing here keeps them in step, so
     * setting one does not update the other; getFileContent().length gives the actual byte count.
     */
    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }
}
