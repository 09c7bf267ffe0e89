/*
 * Maps a row of excel_template_file_link, which ties one stored file to one report template and
 * records the file's id, name, path, file type, an attachment type, and who created the link and
 * when. MyBatis-Plus binds each field to the column named in its annotation; the class checks
 * nothing and only holds values.
 */
package com.garnedor.document.excel.tools.report.template.attachmentfilelink.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.time.LocalDateTime;

/**
 * <p>
 * 报表模板附件文件对应关系表
 * </p>
 */
@TableName("excel_template_file_link")
public class ReportToolTemplateAttachmentFileLink implements BaseEntity {

    private static final long serialVersionUID = 1L;
    /**
     * 主键ID
     */
    @TableId(value = "ID")
    private Long id;
    /**
     * 模板主键id
     */
    @TableField(value = "TEMPLATE_ID")
    private Long templateId;
    /**
     * 附件文件ID
     */
    @TableField(value = "FILE_ID")
    private String fileId;
    /**
     * 附件文件名称
     */
    @TableField(value = "FILE_NAME")
    private String fileName;
    /**
     * 附件文件路径
     */
    @TableField(value = "FILE_PATH")
    private String filePath;
    /**
     * 附件文件类型
     */
    @TableField(value = "FILE_TYPE")
    private String fileType;
    /**
     * 附件类型
     */
    @TableField(value = "TYPE")
    private String type;
    /**
     * 创建人ID
     */
    @TableField(value = "CREATE_ID")
    private Long createId;
    /**
     * 创建人name
     */
    @TableField(value = "CREATE_NAME")
    private String createName;
    /**
     * 创建时间
     */
    @TableField(value = "CREATE_TIME")
    private LocalDateTime createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * A Long here, while AddTempAttachmentFileParamVo carries the template id as a String, so that
     * text must be turned into a number before it can be stored.
     */
    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * The TYPE column, kept apart from FILE_TYPE; both are free strings with no check.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The creator fields and createTime are not part of the add request, so they remain null
     * unless set before insert.
     */
    public Long getCreateId() {
        return createId;
    }

    public void setCreateId(Long createId) {
        this.createId = createId;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }
}
