/*
 * Holds document content for storage together with a document id and an extend id, all three as
 * strings. Neither id is parsed or checked, so callers that hold numeric ids convert them before
 * setting them and after reading them.
 */
package com.garnedor.document.common.vo;

/**
 * 文档内容存储对象
 */
public class WordDocumentVo {

    /**
     * 文档id
     */
    private String docId;

    /**
     * 扩展id(明细或版本id)
     */
    private String extendId;

    /**
     * 文档内容
     */
    private String content;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getExtendId() {
        return extendId;
    }

    public void setExtendId(String extendId) {
        this.extendId = extendId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
