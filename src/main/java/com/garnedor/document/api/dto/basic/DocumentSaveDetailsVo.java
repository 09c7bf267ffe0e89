/*
 * Returns the outcome of a details save with the same id, group, name and type fields as
 * DocumentSaveDetailsDto, and an open result map in place of the parameter map.
 */
package com.garnedor.document.api.dto.basic;

import java.io.Serializable;
import java.util.Map;

/**
 * 保存文档详情结果
 */
public class DocumentSaveDetailsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文档id
     */
    private String docId;

    /**
     * 文档分组id
     */
    private String groupId;

    /**
     * 文档名称
     */
    private String docName;

    /**
     * 文档类型编码
     */
    private Integer docType;

    /**
     * 保存结果
     */
    private Map<String, Object> result;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public Integer getDocType() {
        return docType;
    }

    /**
     * docType is an Integer, so an unset value is null rather than zero.
     */
    public void setDocType(Integer docType) {
        this.docType = docType;
    }

    public Map<String, Object> getResult() {
        return result;
    }

    /**
     * Stores the map reference as given, so the result map is shared, not copied.
     */
    public void setResult(Map<String, Object> result) {
        this.result = result;
    }
}
