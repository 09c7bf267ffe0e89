/*
 * Carries the ids of the documents whose first-open-after-import flag is set in one batch.
 */
package com.garnedor.document.word.dto;

import java.util.List;

/**
 * 批量设置导入后首次打开标识参数
 */
public class WordFirstOpenAfterImportDto {

    /**
     * 文档id
     */
    private List<String> docIds;

    public List<String> getDocIds() {
        return docIds;
    }

    public void setDocIds(List<String> docIds) {
        this.docIds = docIds;
    }

    /**
     * Returns its argument unchanged, null included.
     */
    public static String enum_(String s) {
        return s;
    }
}
