/*
 * Carries the inputs for a headless document export: the document's id, name and group, its URL,
 * an authentication token, and flags for encrypting the output with an owner password and for
 * uploading a PDF. It is a plain mutable bean with getters and setters and no logic. The two flags
 * have field defaults, so an instance whose setters were never called reports isEncrypt as false
 * and isUploadPdf as true.
 */
package com.garnedor.document.common.dto;

public class WordHeadlessExportDto {
    /**
     * 文档ID
     */
    private String docId;

    /**
     * 文档名称
     */
    private String docName;

    /**
     * 文档分组ID
     */
    private String groupId;

    /**
     * 文档URL
     */
    private String docUrl;

    /**
     * 认证token
     */
    private String token;

    /**
     * 是否加密
     */
    private Boolean isEncrypt = false;

    /**
     * 密码
     */
    private String ownerPassword;

    /**
     * 是否上传PDF
     */
    private Boolean isUploadPdf = true;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDocUrl() {
        return docUrl;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Boolean is a wrapper type, so this returns null if setIsEncrypt(null) was called. In that
     * case the false default no longer applies.
     */
    public Boolean getIsEncrypt() {
        return isEncrypt;
    }

    /**
     * This overwrites the false default, and null is accepted as is.
     */
    public void setIsEncrypt(Boolean encrypt) {
        isEncrypt = encrypt;
    }

    public String getOwnerPassword() {
        return ownerPassword;
    }

    public void setOwnerPassword(String ownerPassword) {
        this.ownerPassword = ownerPassword;
    }

    public Boolean getIsUploadPdf() {
        return isUploadPdf;
    }

    /**
     * This overwrites the true default, and null is accepted as is.
     */
    public void setIsUploadPdf(Boolean uploadPdf) {
        isUploadPdf = uploadPdf;
    }
}
