/*
 * Plain holder that pairs an attachment's file name with its attachment id. Both fields are
 * mutable and may be null, are set through either constructor or the setters, and are never
 * validated.
 */
package com.garnedor.document.word.model;

/**
 * 导出时文档中的附件（文件名与附件id）
 */
public class WordTempAttachmentModel {

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 附件id
     */
    private String fileId;

    public WordTempAttachmentModel() {
    }

    public WordTempAttachmentModel(String fileName, String fileId) {
        this.fileName = fileName;
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
