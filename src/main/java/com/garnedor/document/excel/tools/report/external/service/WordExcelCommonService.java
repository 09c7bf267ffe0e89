/*
 * Declares document sync operations keyed by document ID, name and group ID, each reporting
 * success as a boolean, with update and copy variants for templates and reports and an update for
 * component templates.
 */
package com.garnedor.document.excel.tools.report.external.service;

public interface WordExcelCommonService {
    /**
     * 更新Document
     */
    boolean updateDocumentByTemplate(String docId, String docName, String groupId);

    /**
     * 复制Document
     */
    boolean copyDocumentByTemplate(String docId, String docName, String groupId);

    /**
     * 更新Document
     */
    boolean updateDocumentByReport(String docId, String docName, String groupId);

    /**
     * 复制Document
     */
    boolean copyDocumentByReport(String docId, String docName, String groupId);

    /**
     * 更新Document
     */
    boolean updateDocumentByComponentTemplate( String docId, String docName, String groupId);
}
