/*
 * Serializable request naming a target document, the ids of the documents to merge into it, and
 * JSON data and an HTTP URL held as strings. All four fields are plain properties with no
 * defaults, so each stays null until its setter is called.
 */
package com.garnedor.document.api.dto.generateReport;

import java.io.Serializable;
import java.util.List;

public class MergeAreaDocumentRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long targetDocId;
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
