/*
 * Input for creating or editing a document's basic record together with its content and
 * configuration. Both are passed as raw strings and are not parsed here.
 */
package com.garnedor.document.word.dto;

/**
 * 文档基本信息新增、修改参数
 */
public class WordDocInfoDto {

    /**
     * 文档id
     */
    private Long id;

    /**
     * 文档名称
     */
    private String docName;

    /**
     * 文档分组id
     */
    private Long groupId;

    /**
     * 文档内容
     */
    private String detailContent;

    /**
     * 文档配置
     */
    private String detailOptions;

    /**
     * A wrapper Long, so an omitted id is null rather than 0.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * The whole document content as one string; its size is bounded only by what the caller sends.
     */
    public String getDetailContent() {
        return detailContent;
    }

    public void setDetailContent(String detailContent) {
        this.detailContent = detailContent;
    }

    public String getDetailOptions() {
        return detailOptions;
    }

    public void setDetailOptions(String detailOptions) {
        this.detailOptions = detailOptions;
    }
}
