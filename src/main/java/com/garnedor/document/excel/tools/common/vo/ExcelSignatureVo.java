/*
 * Mutable bean pairing a report instance id with per-signature flags. The map holds boxed Boolean
 * values, so a code mapped to null differs from false, and an unset map is null rather than empty.
 */
package com.garnedor.document.excel.tools.common.vo;

import java.util.Map;

/**
 * Excel签章可见性设置：文档（报告实例）ID 及签章编码到是否生效的映射。
 */
public class ExcelSignatureVo {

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

    public void setSignatureMap(Map<String, Boolean> signatureMap) {
        this.signatureMap = signatureMap;
    }
}
