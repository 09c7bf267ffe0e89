/*
 * Carries the source document id and the list of child items produced by a split, as plain
 * properties with no validation.
 */
package com.garnedor.document.word.dto;

import java.util.List;

/**
 * <p>拆分文档dto</p>
 */
public class WordSplitDocAddDTO {
    /**
     * 原文档id
     */
    private String docId;

    /**
     * 拆分后的子文档数据
     */
    private List<WordDocSplitItemDto> childItem;

    /**
     * The id is a String here, unlike the Long ids elsewhere.
     */
    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public List<WordDocSplitItemDto> getChildItem() {
        return childItem;
    }

    public void setChildItem(List<WordDocSplitItemDto> childItem) {
        this.childItem = childItem;
    }
}
