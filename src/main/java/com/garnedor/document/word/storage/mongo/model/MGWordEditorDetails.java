/*
 * Mongo record for a document's main content in the WordEditorDetails collection. The storage
 * strategy fills either gridFsFileId, for content over the GridFS threshold, or detailContent for
 * smaller content. It never fills both, so readers treat a non-empty gridFsFileId as the sign that
 * the content lives in GridFS.
 */
package com.garnedor.document.word.storage.mongo.model;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * word编辑器明细表 Mongo实体类 </p>
 */
@Document(collection = "WordEditorDetails")
public class MGWordEditorDetails {

    /**
     *  主键id
     */
    @Id
    private String mongoId;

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
