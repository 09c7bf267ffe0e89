/*
 * Mongo document for one saved version of a Word editor document, stored in the
 * WordEditorSavedVersion collection with mongoId as the document key. It links to its document
 * through docId and holds content either inline in detailContent or as a GridFS file named by
 * gridFsFileId. The class has only accessors and enforces no rule between those two fields.
 */
package com.garnedor.document.word.storage.mongo.model;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * word编辑器保存版本 Mongo实体类
 */
@Document(collection = "WordEditorSavedVersion")
public class MGWordEditorSavedVersion {

    /**
     * 主键id（保存版本id）
     */
    @Id
    private String mongoId;

    /**
     * 文档id
     */
    private String docId;

    /**
     * GridFS文件ID，当内容超过15MB时使用
     */
    private String gridFsFileId;

    /**
     * 存储小文档内容
     */
    private String detailContent;

    public String getMongoId() {
        return mongoId;
    }

    public void setMongoId(String mongoId) {
        this.mongoId = mongoId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getGridFsFileId() {
        return gridFsFileId;
    }

    public void setGridFsFileId(String gridFsFileId) {
        this.gridFsFileId = gridFsFileId;
    }

    public String getDetailContent() {
        return detailContent;
    }

    public void setDetailContent(String detailContent) {
        this.detailContent = detailContent;
    }
}
