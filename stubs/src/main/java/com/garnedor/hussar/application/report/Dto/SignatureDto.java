/*
 * Stand-in for the host platform's signature record of a report snapshot (com.garnedor.hussar):
 * called members only (the drawing that holds the signature, its id and name, and whether it is
 * a signature).
 */
package com.garnedor.hussar.application.report.Dto;

public class SignatureDto {
    private String drawingId;
    private String signatureId;
    private String signatureName;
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

    public Boolean getIsSignature() {
        return isSignature;
    }

    public void setIsSignature(Boolean isSignature) {
        this.isSignature = isSignature;
    }
}
