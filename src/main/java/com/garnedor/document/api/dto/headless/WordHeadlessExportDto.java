/*
 * Serializable parameters for exporting a document without a user interface: its id, name, group
 * id and URL, a token, and options for encryption and PDF upload. Ids are held as strings here.
 * Two Boolean flags carry defaults, encryption off and PDF upload on, while every other field
 * starts null.
 */
package com.garnedor.document.api.dto.headless;

import java.io.Serializable;

public class WordHeadlessExportDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文档id
     */
    private String docId;

    /**
     * 文档名称
     */
    private String docName;

    /**
     * 文档分组id
     */
    private String groupId;

    /**
     * 文档url路径
     */
    private String docUrl;

    /**
     * token
     */
    private String token;

    /**
     * 是否加密
     */
    private Boolean isEncrypt = false;

    /**
     * 加密密码
     */
    private String ownerPassword;

    /**
     * 是否上传pdf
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

    public Boolean getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(Boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    /**
     * Password paired with the encryption flag; nothing here ties the two together, so it may be
     * set while encryption is off.
     */
    public String getOwnerPassword() {
        return ownerPassword;
    }

    public void setOwnerPassword(String ownerPassword) {
        this.ownerPassword = ownerPassword;
    }

    /**
     * Boxed flag defaulting to true; a null passed through the setter replaces that default.
     */
    public Boolean getIsUploadPdf() {
        return isUploadPdf;
    }

    public void setIsUploadPdf(Boolean isUploadPdf) {
        this.isUploadPdf = isUploadPdf;
    }
}
