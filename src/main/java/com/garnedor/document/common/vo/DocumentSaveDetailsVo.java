/*
 * Holds the outcome of saving a document: its id, group id, name and type code, plus a JSON object
 * whose content depends on the document type. The ids are strings here, so callers working with
 * Long ids elsewhere must convert them. docType is a boxed Integer and stays null when it is never
 * set, and the accessors neither validate nor copy anything.
 */
package com.garnedor.document.common.vo;

import com.alibaba.fastjson.JSONObject;

/**
 * 文档保存结果
 */
public class DocumentSaveDetailsVo {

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
     * 各类文档自己的保存结果
     */
    private JSONObject result;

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

    public void setDocType(Integer docType) {
        this.docType = docType;
    }

    public JSONObject getResult() {
        return result;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }
}
