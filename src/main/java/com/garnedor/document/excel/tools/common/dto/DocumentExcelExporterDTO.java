/*
 * Mutable request bean for Excel export. docId is a String here, unlike the Long id in
 * ExcelSignatureVo. customParams is an open map with no typed keys, so reading entries such as
 * charts is left to the consumer.
 */
package com.garnedor.document.excel.tools.common.dto;

import java.util.Map;

/**
 * Excel文档导出参数：文档ID（模板或实例）及自定义参数（如 charts 图表）。
 */
public class DocumentExcelExporterDTO {

    /**
     * 文档ID
     */
    private String docId;

    /**
     * 自定义参数
     */
    private Map<String, Object> customParams;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }
}
