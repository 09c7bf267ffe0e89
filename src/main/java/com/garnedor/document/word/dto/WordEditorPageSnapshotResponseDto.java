/*
 * Response for a page snapshot query, returned wrapped in ApiResponse by
 * WordEditorPageSnapshotQueryService.getByDocId. It holds the same columns as
 * WordEditorPageSnapshot, except that the editor details ID is named detailsId and there is no
 * deletion flag.
 */
package com.garnedor.document.word.dto;

/**
 * <p>
 * 编辑器页快照查询响应
 * </p>
 */
public class WordEditorPageSnapshotResponseDto {
    /**
     * All three IDs are Long wrappers, so any of them may be null when unset.
     */
    private Long docId;
    private Long detailsId;
    private Long pageDetailsId;
    /**
     * Content, the two maps and the options are kept as raw strings; this class neither parses nor
     * checks them.
     */
    private String pageContent;
    private String attrsMap;
    private String sectPrMap;
    private String detailOptions;
    /**
     * The hash and converter version are opaque strings passed through as stored.
     */
    private String contentHash;
    private String converterVersion;

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public Long getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(Long detailsId) {
        this.detailsId = detailsId;
    }

    public Long getPageDetailsId() {
        return pageDetailsId;
    }

    public void setPageDetailsId(Long pageDetailsId) {
        this.pageDetailsId = pageDetailsId;
    }

    public String getPageContent() {
        return pageContent;
    }

    public void setPageContent(String pageContent) {
        this.pageContent = pageContent;
    }

    public String getAttrsMap() {
        return attrsMap;
    }

    public void setAttrsMap(String attrsMap) {
        this.attrsMap = attrsMap;
    }

    public String getSectPrMap() {
        return sectPrMap;
    }

    public void setSectPrMap(String sectPrMap) {
        this.sectPrMap = sectPrMap;
    }

    public String getDetailOptions() {
        return detailOptions;
    }

    public void setDetailOptions(String detailOptions) {
        this.detailOptions = detailOptions;
    }

    public String getContentHash() {
        return contentHash;
    }

    public void setContentHash(String contentHash) {
        this.contentHash = contentHash;
    }

    public String getConverterVersion() {
        return converterVersion;
    }

    public void setConverterVersion(String converterVersion) {
        this.converterVersion = converterVersion;
    }
}
