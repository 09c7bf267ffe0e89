/*
 * Input for saving a document of any type: common fields identify the document and its group,
 * docType selects the type, and param holds that type's own settings. groupId is a String here
 * while WordDocTypeInfo stores it as Long, so moving it into that entity needs a conversion.
 */
package com.garnedor.document.common.dto;

import java.util.Map;

/**
 * 文档保存参数
 */
public class DocumentSaveDetailsDto {

    /**
     * 文档id，为空时新增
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
     * 各类文档自己的保存参数
     */
    private Map<String, Object> param;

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

    /**
     * Boxed, so it may be null; unboxing it into DocumentCommonUtil.getTypeNameByCode(int) would
     * then throw NullPointerException.
     */
    public Integer getDocType() {
        return docType;
    }

    public void setDocType(Integer docType) {
        this.docType = docType;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }
}
