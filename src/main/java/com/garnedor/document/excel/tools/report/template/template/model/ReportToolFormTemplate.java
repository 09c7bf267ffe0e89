/*
 * Maps a row of excel_template: a report template with its business id, code, name, two string
 * flags, the sheet JSON or a file path to it, and creator fields. MyBatis-Plus binds each field to
 * the column named in its annotation; the class holds values only and leaves choosing the storage
 * place and reading the flags to its users.
 */
package com.garnedor.document.excel.tools.report.template.template.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.time.LocalDateTime;

/**
 * <p>
 * 报表模板表
 * </p>
 * The sheet JSON is kept in one of three places: templateJson (zipped, in this table), the file at
 * templatePath (report-save-to-server), or MongoDB keyed by the template id (both columns empty).
 */
@TableName("excel_template")
public class ReportToolFormTemplate implements BaseEntity {

    private static final long serialVersionUID = 1L;
    /**
     * 主键ID
     */
    @TableId(value = "ID")
    private Long id;
    /**
     * 业务id
     */
    @TableField(value = "BUSINESS_ID")
    private String businessId;
    /**
     * 模板编号
     */
    @TableField(value = "CODE")
    private String code;
    /**
     * 模板名称
     */
    @TableField(value = "NAME")
    private String name;
    /**
     * 是否开启组件插入（"1" 开启）
     */
    @TableField(value = "OPEN_COMPONENT_INSERT")
    private String openComponentInsert;
    /**
     * 是否是多sheet（"1" 多sheet分开加载）
     */
    @TableField(value = "MULTI_SHEET_FLAG")
    private String multiSheetFlag;
    /**
     * 模板json（压缩后）
     */
    @TableField(value = "TEMPLATE_JSON")
    private String templateJson;
    /**
     * 模板json文件路径
     */
    @TableField(value = "TEMPLATE_PATH")
    private String templatePath;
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
     * Null on a new object until assigned or produced by the insert; parameter and attachment rows
     * refer to it as a Long templateId, while request classes send it as a String.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A string, not a boolean, so any text can be stored; nothing here limits it to the documented
     * value.
     */
    public String getOpenComponentInsert() {
        return openComponentInsert;
    }

    public void setOpenComponentInsert(String openComponentInsert) {
        this.openComponentInsert = openComponentInsert;
    }

    /**
     * Held as free text like the flag above; SaveReportInfoParamVo carries a field of the same
     * name, also unchecked.
     */
    public String getMultiSheetFlag() {
        return multiSheetFlag;
    }

    public void setMultiSheetFlag(String multiSheetFlag) {
        this.multiSheetFlag = multiSheetFlag;
    }

    /**
     * Holds the compressed text, so it cannot be parsed as JSON before it is unpacked.
     */
    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }

    /**
     * Together with templateJson this decides where the sheet is read from; writers should keep
     * the unused one empty so that readers pick the right store.
     */
    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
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
