/*
 * Bundles a document's details with the raw bytes of its details file, so both travel in one
 * request body.
 */
package com.garnedor.document.api.dto.basic;

import java.io.Serializable;

/**
 * 文档详情与详情文件内容（一次请求只有一个请求体）
 */
public class WordEditorDetailsContentDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文档详情
     */
    private WordEditorDetailsVo wordEditorDetails;

    /**
     * 详情文件内容
     */
    private byte[] detailContent;

    public WordEditorDetailsVo getWordEditorDetails() {
        return wordEditorDetails;
    }

    public void setWordEditorDetails(WordEditorDetailsVo wordEditorDetails) {
        this.wordEditorDetails = wordEditorDetails;
    }

    public byte[] getDetailContent() {
        return detailContent;
    }

    /**
     * Keeps the caller's array reference; these raw bytes are separate from the String
     * detailContent inside WordEditorDetailsVo.
     */
    public void setDetailContent(byte[] detailContent) {
        this.detailContent = detailContent;
    }
}
