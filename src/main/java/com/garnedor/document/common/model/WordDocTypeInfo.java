/*
 * MyBatis-Plus entity for WORD_DOC_TYPE_INFO that links a document to its type code, its group and
 * optionally a parent document, with further columns inherited from HussarDelflagEntity. The row's
 * own id is separate from reportId, which names the document being described.
 */
package com.garnedor.document.common.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;

/**
 * 文档与文档类型、分组的关系信息,表名:WORD_DOC_TYPE_INFO
 */
@TableName("WORD_DOC_TYPE_INFO")
public class WordDocTypeInfo extends HussarDelflagEntity {

    /**
     * 主键
     */
    @TableId(value = "ID", type = IdType.ASSIGN_ID)
    private Long id;

    /**
     * 文档id
     */
    @TableField("REPORT_ID")
    private Long reportId;

    /**
     * 文档名称
     */
    @TableField("REPORT_NAME")
    private String reportName;

    /**
     * 文档类型编码(DocumentType的typeCode)
     */
    @TableField("REPORT_TYPE")
    private Integer reportType;

    /**
     * 文档分组id
     */
    @TableField("GROUP_ID")
    private Long groupId;

    /**
     * 父文档id(主子文档)
     */
    @TableField("PARENT_REPORT_ID")
    private Long parentReportId;

    /**
     * With IdType.ASSIGN_ID, MyBatis-Plus generates this id on insert when it is null, so new rows
     * can leave it unset.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * Holds a DocumentType typeCode; DocumentCommonUtil.getTypeNameByCode turns it into the type
     * name and returns an empty string when no type matches.
     */
    public Integer getReportType() {
        return reportType;
    }

    public void setReportType(Integer reportType) {
        this.reportType = reportType;
    }

    /**
     * A Long here, while DocumentSaveDetailsDto and DocImportCtx carry the group id as a String.
     */
    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getParentReportId() {
        return parentReportId;
    }

    public void setParentReportId(Long parentReportId) {
        this.parentReportId = parentReportId;
    }
}
