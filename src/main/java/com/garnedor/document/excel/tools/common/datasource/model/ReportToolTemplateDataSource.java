/*
 * Maps one row of the excel_template_data_source table as a MyBatis-Plus entity: @TableId binds id
 * to the ID column and each @TableField binds a property to its named column, so rows read or
 * written through DataSourceMapper and the DataSourceCustomService methods that take or return
 * lists of it land in these fields. The class holds plain mutable state with unchecked getters and
 * setters, a no-argument constructor, an all-argument constructor in field order, and a toString
 * that prints every field.
 */
package com.garnedor.document.excel.tools.common.datasource.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.time.LocalDateTime;

import org.apache.ibatis.type.Alias;

/**
 * <p>
 * 模板数据源
 * </p>
 *
 */
@Alias("report.tools.template.datasource.model.ReportToolTemplateDataSource")
@TableName("excel_template_data_source")
public class ReportToolTemplateDataSource implements BaseEntity {

    /**
     * Fixed at 1 because the class implements BaseEntity and is treated as Serializable;
     * serialized copies stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键id
     */
    @TableId("ID")
    private String id;

    /**
     * 模板id
     */
    @TableField("TEMPLATE_ID")
    private String templateId;

    /**
     * 类型
     */
    @TableField("TYPE")
    private String type;

    /**
     * 访问方式
     */
    @TableField("ACCESS_METHOD")
    private String accessMethod;

    /**
     * 远端数据源（内容）
     */
    @TableField("CONTENT")
    private String content;

    /**
     * 示例参数
     */
    @TableField("EXAMPLE_PARAMETER")
    private String exampleParameter;

    /**
     * 示例数据
     */
    @TableField("EXAMPLE_DATA")
    private String exampleData;

    /**
     * 创建者id
     */
    @TableField("CREATE_ID")
    private String createId;

    /**
     * 创建者名称
     */
    @TableField("CREATE_NAME")
    private String createName;

    /**
     * 创建时间
     */
    @TableField("CREATE_TIME")
    private LocalDateTime createTime;

    /**
     * 名称
     */
    @TableField("NAME")
    private String name;

    /**
     * 基础拓展类型<br/>
     * com.garnedor.document.excel.tools.common.datasource.model <br/>
     * DataSourceTypeEnum
     */
    @TableField("BASE_EXTEND_TYPE")
    private String baseExtendType;

    /**
     * 动态RC组件
     */
    @TableField("DYNAMIC_RC_COMP_RANGE")
    private String dynamicRcCompRange;

    /**
     * 入参设置
     */
    @TableField("IN_PARAMETER")
    private String inParameter;

    /**
     * None of the accessors validates or copies anything, so a null passed to any setter is stored
     * as is and returned as is by its getter.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccessMethod() {
        return accessMethod;
    }

    public void setAccessMethod(String accessMethod) {
        this.accessMethod = accessMethod;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExampleParameter() {
        return exampleParameter;
    }

    public void setExampleParameter(String exampleParameter) {
        this.exampleParameter = exampleParameter;
    }

    public String getExampleData() {
        return exampleData;
    }

    public void setExampleData(String exampleData) {
        this.exampleData = exampleData;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    /**
     * LocalDateTime has no zone or offset, so the value means whatever local clock wrote it, and
     * it is stored and returned that way.
     */
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Its Javadoc points to DataSourceTypeEnum, but the field is a plain String and this setter
     * accepts any value without checking it against that enum.
     */
    public String getBaseExtendType() {
        return baseExtendType;
    }

    public void setBaseExtendType(String baseExtendType) {
        this.baseExtendType = baseExtendType;
    }

    public String getDynamicRcCompRange() {
        return dynamicRcCompRange;
    }

    public void setDynamicRcCompRange(String dynamicRcCompRange) {
        this.dynamicRcCompRange = dynamicRcCompRange;
    }

    public String getInParameter() {
        return inParameter;
    }

    public void setInParameter(String inParameter) {
        this.inParameter = inParameter;
    }


    /**
     * Leaves all fourteen fields null; code that builds entities by reflection and then fills them
     * with setters needs this form.
     */
    public ReportToolTemplateDataSource() {
    }

    /**
     * Parameters follow the field order, and thirteen of the fourteen are Strings, so swapping two
     * of them, such as name and type, still compiles and silently writes the values into the wrong
     * columns.
     */
    public ReportToolTemplateDataSource(String id, String templateId, String type, String accessMethod,
                                        String content, String exampleParameter,
                                        String exampleData, String createId,
                                        String createName, LocalDateTime createTime,
                                        String name, String baseExtendType,
                                        String dynamicRcCompRange, String inParameter) {
        // Each argument is assigned directly with no null check or trimming, so this constructor
        // behaves the same as the no-argument constructor followed by all fourteen setters.
        this.id = id;
        this.templateId = templateId;
        this.type = type;
        this.accessMethod = accessMethod;
        this.content = content;
        this.exampleParameter = exampleParameter;
        this.exampleData = exampleData;
        this.createId = createId;
        this.createName = createName;
        this.createTime = createTime;
        this.name = name;
        this.baseExtendType = baseExtendType;
        this.dynamicRcCompRange = dynamicRcCompRange;
        this.inParameter = inParameter;

    }

    @Override
    public String toString() {
        // Every String field is wrapped in single quotes, so a null prints as 'null'; createTime
        // is the only field left unquoted. Content and exampleData are printed in full, so the
        // result can be as long as those stored texts.
        return "ReportToolTemplateDataSource{"
            + "id='" + id + '\''
            + ", templateId='" + templateId + '\''
            + ", type='" + type + '\''
            + ", accessMethod='" + accessMethod + '\''
            + ", content='" + content + '\''
            + ", exampleParameter='" + exampleParameter + '\''
            + ", exampleData='" + exampleData + '\''
            + ", createId='" + createId + '\''
            + ", createName='" + createName + '\''
            + ", createTime=" + createTime
            + ", name='" + name + '\''
            + ", baseExtendType='" + baseExtendType + '\''
            + ", dynamicRcCompRange='" + dynamicRcCompRange + '\''
            + ", inParameter='" + inParameter + '\''
            + '}';
    }
}
