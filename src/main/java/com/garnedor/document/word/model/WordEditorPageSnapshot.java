/*
 * MyBatis-Plus entity for the WORD_EDITOR_PAGE_SNAPSHOT table. Each field maps to the named
 * column, and the getters and setters do nothing else. The content, attribute map,
 * section-property map and options columns are stored as plain strings. Rows are linked to a
 * document by DOC_ID and to an editor details record by EDITOR_DETAILS_ID.
 */
package com.garnedor.document.word.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

/**
 * <p>
 * 编辑器页快照表
 * </p>
 */
@TableName("WORD_EDITOR_PAGE_SNAPSHOT")
public class WordEditorPageSnapshot extends HussarBaseEntity {

    /**
     * With ASSIGN_ID, MyBatis-Plus generates this key on insert when the field is null, so callers
     * need not set it before saving.
     */
    @TableId(value = "PAGE_DETAILS_ID", type = IdType.ASSIGN_ID)
    private Long pageDetailsId;

    /**
     * This is the column that WordEditorPageSnapshotService.getLatestByEditorDetailsId looks up
     * by.
     */
    @TableField("EDITOR_DETAILS_ID")
    private Long editorDetailsId;

    @TableField("DOC_ID")
    private Long docId;

    /**
     * Page content is stored as a String column, with no length check in this class.
     */
    @TableField("PAGE_CONTENT")
    private String pageContent;

    @TableField("ATTRS_MAP")
    private String attrsMap;

    @TableField("SECT_PR_MAP")
    private String sectPrMap;

    @TableField("DETAIL_OPTIONS")
    private String detailOptions;

    @TableField("CONTENT_HASH")
    private String contentHash;

    @TableField("CONVERTER_VERSION")
    private String converterVersion;

    @TableField("IS_DELETED")
    @TableLogic(value = "0", delval = "1")
    private Integer isDeleted;

    public Long getPageDetailsId() {
        return pageDetailsId;
    }

    public void setPageDetailsId(Long pageDetailsId) {
        this.pageDetailsId = pageDetailsId;
    }

    public Long getEditorDetailsId() {
        return editorDetailsId;
    }

    public void setEditorDetailsId(Long editorDetailsId) {
        this.editorDetailsId = editorDetailsId;
    }

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public String getPageContent() {
        return pageContent;
    }

    public void setPageContent(String pageContent) {
        this.pageContent = pageContent;
    }

    public String getAttrsMap() {
        return attrsMap;
    }

    public void setAttrsMap(String attrsMap) {
        this.attrsMap = attrsMap;
    }

    public String getSectPrMap() {
        return sectPrMap;
    }

    public void setSectPrMap(String sectPrMap) {
        this.sectPrMap = sectPrMap;
    }

    public String getDetailOptions() {
        return detailOptions;
    }

    public void setDetailOptions(String detailOptions) {
        this.detailOptions = detailOptions;
    }

    public String getContentHash() {
        return contentHash;
    }

    public void setContentHash(String contentHash) {
        this.contentHash = contentHash;
    }

    public String getConverterVersion() {
        return converterVersion;
    }

    public void setConverterVersion(String converterVersion) {
        this.converterVersion = converterVersion;
    }

    public Integer getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Integer isDeleted) {
        this.isDeleted = isDeleted;
    }
}
