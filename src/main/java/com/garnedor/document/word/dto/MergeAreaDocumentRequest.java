/*
 * Carries a target document id, a list of ids to merge, a JSON string and a URL as plain mutable
 * properties, with no validation or defaults, so each may be null.
 */
package com.garnedor.document.word.dto;

import java.util.List;

/**
 * <p>编辑区整合-更新文档请求参数</p>
 */
public class MergeAreaDocumentRequest {
    private Long targetDocId;
    /**
     * Stays null unless set, so callers that iterate it must handle that.
     */
    private List<Long> mergeIds;
    private String jsonData;
    private String httpUrl;

    public Long getTargetDocId() {
        return targetDocId;
    }

    public void setTargetDocId(Long targetDocId) {
        this.targetDocId = targetDocId;
    }

    public List<Long> getMergeIds() {
        return mergeIds;
    }

    public void setMergeIds(List<Long> mergeIds) {
        this.mergeIds = mergeIds;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }
}
