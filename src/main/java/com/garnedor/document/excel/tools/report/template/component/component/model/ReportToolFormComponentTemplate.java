/*
 * Maps a row of excel_component_template: one reusable sheet component with a name, a code, its
 * sheet JSON or a path to it, a preview image path, and creator fields. MyBatis-Plus binds fields
 * to the columns in their annotations; the class holds values only and enforces neither which
 * storage is used nor that a code is unique.
 */
package com.garnedor.document.excel.tools.report.template.component.component.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.time.LocalDateTime;

/**
 * <p>
 * 报表组件模板表
 * </p>
 * The component's sheet JSON is kept either in templateJson or in the file at templatePath
 * (report-save-to-server); imgPath is its preview picture.
 */
@TableName("excel_component_template")
public class ReportToolFormComponentTemplate implements BaseEntity {

    private static final long serialVersionUID = 1L;
    /**
     * 主键ID
     */
    @TableId(value = "ID")
    private Long id;
    /**
     * 组件名称
     */
    @TableField(value = "NAME")
    private String name;
    /**
     * 组件编号
     */
    @TableField(value = "CODE")
    private String code;
    /**
     * 组件json
     */
    @TableField(value = "TEMPLATE_JSON")
    private String templateJson;
    /**
     * 组件json文件路径
     */
    @TableField(value = "TEMPLATE_PATH")
    private String templatePath;
    /**
     * 组件预览图片路径
     */
    @TableField(value = "IMG_PATH")
    private String imgPath;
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

    /**
     * Null until assigned or produced by the insert; attachment links refer to it through
     * ComponentAttachmentFileLink.componentId.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Unlike the report template's column, this one is not marked as compressed, so the two
     * formats should not be assumed equal.
     */
    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }

    /**
     * When the JSON lives in a file, this path is set and templateJson may be empty, so readers
     * must check both before treating a component as blank.
     */
    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    /**
     * A path to a picture, not the picture itself; nothing here checks that the file exists.
     */
    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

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
