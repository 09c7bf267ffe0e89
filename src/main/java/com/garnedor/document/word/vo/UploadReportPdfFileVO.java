/*
 * Carries a document id and an export name as two string properties with plain getters and
 * setters, applying no checks or defaults.
 */
package com.garnedor.document.word.vo;

/**
 * 上传记录
 */
public class UploadReportPdfFileVO {


    /**
     * 文档id
     */
    private String docId;

    /**
     * 导出名称
     */
    private String exportName;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String exportName) {
        this.exportName = exportName;
    }
}
