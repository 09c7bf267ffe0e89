/*
 * Plain carrier for a document-split query row: a Long id, a parent document id held as a String,
 * and two free-text strings for the detail content and the detail options. Its accessors read and
 * replace fields directly, with no checks.
 */
package com.garnedor.document.word.vo;

/**
 * 文档拆分查询
 *
 */
public class WordSplitDocQueryVo {

    private Long id;

    /**
     * 文档ID
     */
    private String parentDocId;

    /**
     * 明细内容
     */
    private String detailContent;

    /**
     * 拆分行行号 存的是分割标识
     */
    private String detailOptions;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getParentDocId() {
        return parentDocId;
    }

    public void setParentDocId(String parentDocId) {
        this.parentDocId = parentDocId;
    }

    public String getDetailContent() {
        return detailContent;
    }

    public void setDetailContent(String detailContent) {
        this.detailContent = detailContent;
    }

    public String getDetailOptions() {
        return detailOptions;
    }

    public void setDetailOptions(String detailOptions) {
        this.detailOptions = detailOptions;
    }
}
