/*
 * Describes one signature on a document: a drawing id, a signature id and name, and a Boolean flag
 * for whether it is signed.
 */
package com.garnedor.document.api.dto.basic;

import java.io.Serializable;

/**
 * 文档签章
 */
public class SignatureDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 图片id
     */
    private String drawingId;

    /**
     * 签章id
     */
    private String signatureId;

    /**
     * 签章名称
     */
    private String signatureName;

    /**
     * 是否签章
     */
    private Boolean isSignature;

    public String getDrawingId() {
        return drawingId;
    }

    public void setDrawingId(String drawingId) {
        this.drawingId = drawingId;
    }

    public String getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(String signatureId) {
        this.signatureId = signatureId;
    }

    public String getSignatureName() {
        return signatureName;
    }

    public void setSignatureName(String signatureName) {
        this.signatureName = signatureName;
    }

    /**
     * The field is a Boolean wrapper, so this returns null when the flag was never set, not false.
     */
    public Boolean getIsSignature() {
        return isSignature;
    }

    /**
     * Accepts null, which leaves the flag unknown rather than false.
     */
    public void setIsSignature(Boolean isSignature) {
        this.isSignature = isSignature;
    }
}
