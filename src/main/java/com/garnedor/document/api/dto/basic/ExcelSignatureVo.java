/*
 * Maps signature keys to visibility flags for one spreadsheet document, which is identified by a
 * Long document id.
 */
package com.garnedor.document.api.dto.basic;

import java.io.Serializable;
import java.util.Map;

/**
 * Excel签章可见性设置
 */
public class ExcelSignatureVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文档id
     */
    private Long docId;

    /**
     * 签章可见性
     */
    private Map<String, Boolean> signatureMap;

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public Map<String, Boolean> getSignatureMap() {
        return signatureMap;
    }

    /**
     * Map values are Boolean objects, so an entry may hold null as well as true or false.
     */
    public void setSignatureMap(Map<String, Boolean> signatureMap) {
        this.signatureMap = signatureMap;
    }
}
