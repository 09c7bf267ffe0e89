/*
 * Maps an attachment referenced by an exported document to the attachment created when that
 * document is imported. The three-argument constructor records name, original id and type;
 * newFileId stays null until the import sets it.
 */
package com.garnedor.document.common.model;

/**
 * 文档中的附件(图片、文件)信息，导出导入时使用
 */
public class DocumentAttachmentModel {

    /**
     * 附件文件名称
     */
    private String fileName;

    /**
     * 原附件id
     */
    private String originalFileId;

    /**
     * 导入后新附件id
     */
    private Long newFileId;

    /**
     * 附件类型
     */
    private String attachmentType;

    public DocumentAttachmentModel() {
    }

    public DocumentAttachmentModel(String fileName, String originalFileId, String attachmentType) {
        this.fileName = fileName;
        this.originalFileId = originalFileId;
        this.attachmentType = attachmentType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOriginalFileId() {
        return originalFileId;
    }

    /**
     * originalFileId is a String while newFileId is a Long, so comparing or substituting the two
     * ids requires a conversion.
     */
    public void setOriginalFileId(String originalFileId) {
        this.originalFileId = originalFileId;
    }

    public Long getNewFileId() {
        return newFileId;
    }

    public void setNewFileId(Long newFileId) {
        this.newFileId = newFileId;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }
}
