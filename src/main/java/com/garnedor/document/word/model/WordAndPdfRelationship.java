/*
 * Links a Word document to a generated PDF by storing the document id, the PDF id and the PDF's
 * path in WORD_AND_PDF_RELATIONSHIP.
 */
package com.garnedor.document.word.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;

/**
 * Word和PDF关系实体类
 */
@TableName("WORD_AND_PDF_RELATIONSHIP")
public class WordAndPdfRelationship extends HussarDelflagEntity {

    /**
     * 主键
     */
    @TableId(value = "ID", type = IdType.ASSIGN_ID)
    private Long id;

    /**
     * 文档id
     */
    @TableField("DOC_ID")
    private Long docId;

    /**
     * PDF文件id
     */
    @TableField("PDF_ID")
    private Long pdfId;

    /**
     * PDF文件路径
     */
    @TableField("PDF_PATH")
    private String pdfPath;

    /**
     * IdType.ASSIGN_ID makes MyBatis-Plus generate this id on insert when it is null, so callers
     * need not set it.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    /**
     * A Long here, while ReportSealProgramme keeps its PDF id as a String.
     */
    public Long getPdfId() {
        return pdfId;
    }

    public void setPdfId(Long pdfId) {
        this.pdfId = pdfId;
    }

    /**
     * Stored as given; nothing here checks that the path exists.
     */
    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }
}
