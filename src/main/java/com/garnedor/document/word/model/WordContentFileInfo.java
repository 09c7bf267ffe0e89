/*
 * Records where a document's content file lives when content is stored as files. Each row stands
 * for one detail or saved version and holds the owning document id, the file name and the relative
 * path.
 */
package com.garnedor.document.word.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * word文档内容文件信息实体类（文件存储方式下，内容文件的位置）
 */
@TableName("WORD_CONTENT_FILE_INFO")
public class WordContentFileInfo {

    /**
     * 主键，即文档详情id或保存版本id
     */
    @TableId(value = "FILE_ID", type = IdType.INPUT)
    private Long fileId;

    /**
     * 文档id
     */
    @TableField("DOC_ID")
    private Long docId;

    /**
     * 文件名
     */
    @TableField("FILE_NAME")
    private String fileName;

    /**
     * 文件相对路径
     */
    @TableField("FILE_PATH")
    private String filePath;

    /**
     * IdType.INPUT means MyBatis-Plus generates nothing for this key, so it must be set before
     * insert; a null id is not filled in.
     */
    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Relative path; the base directory it resolves against is not part of this row.
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
