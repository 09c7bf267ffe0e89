/*
 * Maps a row of excel_template_param describing one form parameter of a template. MyBatis-Plus
 * reads rows through the no-argument constructor, while new parameters are built from a page's
 * key-value map, whose values are all turned into strings.
 */
package com.garnedor.document.excel.tools.report.template.template.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.util.Map;
import java.util.Objects;

/**
 * <p>
 * 报表模板参数表：模板上的一个表单参数（生成报告时 formParam 中以 code 为键传入的值）
 * </p>
 */
@TableName("excel_template_param")
public class ReportToolFormTemplateParam implements BaseEntity {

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
     * 参数编码
     */
    @TableField(value = "CODE")
    private String code;
    /**
     * 参数名称
     */
    @TableField(value = "NAME")
    private String name;
    /**
     * 参数类型
     */
    @TableField(value = "TYPE")
    private String type;
    /**
     * 默认值
     */
    @TableField(value = "DEFAULT_VALUE")
    private String defaultValue;

    /**
     * Declaring the map constructor removes Java's implicit default one, so this empty constructor
     * is what lets the mapping framework create instances from rows.
     */
    public ReportToolFormTemplateParam() {
    }

    /**
     * 由页面传来的参数（键 code、name、type、defaultValue）构造；id 与 templateId 在保存时赋值
     *
     * @param formParam 页面参数
     */
    public ReportToolFormTemplateParam(Map<String, Object> formParam) {
        // Objects.toString with a null default gives null for a missing or null key and toString()
        // otherwise, so {code: 5} yields "5". A null formParam throws NullPointerException here,
        // and keys other than these four are ignored.
        this.code = Objects.toString(formParam.get("code"), null);
        this.name = Objects.toString(formParam.get("name"), null);
        this.type = Objects.toString(formParam.get("type"), null);
        // A default that arrives as a number or boolean is stored as its text, so true becomes
        // "true".
        this.defaultValue = Objects.toString(formParam.get("defaultValue"), null);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
