/*
 * Carries, as strings, the ids of the documents to roll back; the list is null if the request
 * sends none.
 */
package com.garnedor.document.word.dto;

import java.util.List;

/**
 * 文档内容结构回退参数
 */
public class WordContentRollbackDto {

    /**
     * 要回退的文档id
     */
    private List<String> docIds;

    public List<String> getDocIds() {
        return docIds;
    }

    public void setDocIds(List<String> docIds) {
        this.docIds = docIds;
    }
}
