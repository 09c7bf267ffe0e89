/*
 * Describes one stored attachment: its id, the business record it belongs to, its name, type and
 * directory. DocumentCommonUtil.getFilePath joins path and attachmentName to locate the file in
 * local storage.
 */
package com.garnedor.document.common.dto;

/**
 * 附件信息
 */
public class AttachmentInfoDto {

    /**
     * 附件id
     */
    private Long fileId;

    /**
     * 业务id
     */
    private Long businessId;

    /**
     * 附件名称
     */
    private String attachmentName;

    /**
     * 附件类型
     */
    private String attachmentType;

    /**
     * 附件所在目录
     */
    private String path;

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    /**
     * A null or empty path is skipped by FileUtil.posixPath, so the located file is then just
     * attachmentName, e.g. "a.png".
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
