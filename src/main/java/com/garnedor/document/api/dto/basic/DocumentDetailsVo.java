/*
 * Returns one document's details: a Long id, a name, a numeric type code, content as a String and
 * a free-form map of extended values.
 */
package com.garnedor.document.api.dto.basic;

import java.io.Serializable;
import java.util.Map;

/**
 * 文档详情
 */
public class DocumentDetailsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文档id
     */
    private Long id;

    /**
     * 文档名称
     */
    private String documentName;

    /**
     * 文档类型编码
     */
    private Integer type;

    /**
     * 文档内容
     */
    private String content;

    /**
     * 扩展信息
     */
    private Map<String, Object> extendResult;

    /**
     * id is a Long here, while the save request and save result types in this package keep the
     * document id as a String.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, Object> getExtendResult() {
        return extendResult;
    }

    /**
     * Stores the map reference itself, so later changes to that map show through getExtendResult.
     */
    public void setExtendResult(Map<String, Object> extendResult) {
        this.extendResult = extendResult;
    }
}
