/*
 * Holds one row of the excel_report table as a MyBatis-Plus entity. The table name on the class
 * and the column name on each field let the mapper read and write rows with no further mapping,
 * and the alias gives MyBatis a fully qualified name for the type. There is no behaviour beyond
 * getters, setters and toString, so each field is exactly what was last set or loaded, and an
 * empty column loads as null. ExcelInstanceService in the migration package is typed on this
 * entity and declares lookups by a creation-time window and a list of Excel ids.
 */
package com.garnedor.document.excel.tools.migration.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.time.LocalDateTime;

import org.apache.ibatis.type.Alias;

/**
 * <p>
 * Excel文档实例实体（excel_report表）
 * </p>
 *
 */
@Alias("com.garnedor.document.excel.tools.migration.model.ExcelInstance")
@TableName("excel_report")
public class ExcelInstance implements BaseEntity {

    /**
     * Fixed at 1L; the static getter below returns this same constant.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    @TableId("ID")
    private Long id;

    /**
     * 关联业务主表id
     */
    @TableField("BUSINESS_ID")
    private String businessId;

    /**
     * 文档保存路径
     */
    @TableField("REPORT_PATH")
    private String reportPath;

    /**
     * 文档数据
     */
    @TableField("REPORT_DATA")
    private String reportData;

    /**
     * 需要删除的二进制字符串
     */
    @TableField("DEL_PARAMETER")
    private String delParameter;

    @TableField("PRE_DATA")
    private String preData;

    /**
     * Held as a boxed Long, as is createId, so an empty column loads as null rather than 0, and
     * unboxing it to long would throw NullPointerException.
     */
    @TableField("TEMPLATE_ID")
    private Long templateId;

    /**
     * 保存签章的人
     */
    @TableField("CREATE_NAME")
    private String createName;

    /**
     * 保存签章的人id
     */
    @TableField("CREATE_ID")
    private Long createId;


    /**
     * 创建时间
     */
    @TableField("CREATE_TIME")
    private LocalDateTime createTime;

    /**
     * pdf路径
     */
    @TableField("PDF_PATH")
    private String pdfPath;

    /**
     * 报告描述
     */
    @TableField("REMARK")
    private String remark;
    /**
     * 数据源参数(所有数据源参数json数组)
     */
    @TableField("DATA_SOURCES_PARAMS")
    private String dataSourcesParams;

    /**
     * 报告编号，标记每份生成的报告
     */
    @TableField("REPORT_NO")
    private String reportNo;

    /**
     * 标记是否是多Sheet生成的报告，在Excel Spread组件中切换Sheet，应使用分片加载数据的加载=方式，多Sheet生成的Excel不支持分片加载
     * true 是
     * false 否
     */
    @TableField("MULTI_SHEET_FLAG")
    private String multiSheetFlag;

    /**
     * 分片加载的数据
     */
    @TableField("RECORD_FRAGMENT_DATA")
    private String recordFragmentData;

    /**
     * word路径
     */
    @TableField("word_path")
    private String wordPath;

    /**
     * Being static, this returns the class constant and is not read as a property of an instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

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

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public String getReportData() {
        return reportData;
    }

    public void setReportData(String reportData) {
        this.reportData = reportData;
    }

    public String getDelParameter() {
        return delParameter;
    }

    public void setDelParameter(String delParameter) {
        this.delParameter = delParameter;
    }

    public String getPreData() {
        return preData;
    }

    public void setPreData(String preData) {
        this.preData = preData;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public Long getCreateId() {
        return createId;
    }

    public void setCreateId(Long createId) {
        this.createId = createId;
    }

    /**
     * LocalDateTime carries no zone or offset, so the range bounds given to the creation-time
     * lookup must use the same local clock as the stored values.
     */
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDataSourcesParams() {
        return dataSourcesParams;
    }

    public void setDataSourcesParams(String dataSourcesParams) {
        this.dataSourcesParams = dataSourcesParams;
    }

    public String getReportNo() {
        return reportNo;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    /**
     * Returns the raw column text, not a boolean; a check such as
     * "true".equals(getMultiSheetFlag()) reads the true and false values named on the field and
     * also treats null as false.
     */
    public String getMultiSheetFlag() {
        return multiSheetFlag;
    }

    public void setMultiSheetFlag(String multiSheetFlag) {
        this.multiSheetFlag = multiSheetFlag;
    }

    public String getRecordFragmentData() {
        return recordFragmentData;
    }

    public void setRecordFragmentData(String recordFragmentData) {
        this.recordFragmentData = recordFragmentData;
    }

    public String getWordPath() {
        return wordPath;
    }

    public void setWordPath(String wordPath) {
        this.wordPath = wordPath;
    }

    @Override
    public String toString() {
        // Joins all seventeen fields in their declaration order with no truncation. String fields
        // are put in single quotes even when null, so an instance with id 5 and no businessId
        // prints as ExcelInstance{id=5, businessId='null', and so on. Long text columns such as
        // reportData and recordFragmentData are printed in full.
        return "ExcelInstance{" +
                "id=" + id +
                ", businessId='" + businessId + '\'' +
                ", reportPath='" + reportPath + '\'' +
                ", reportData='" + reportData + '\'' +
                ", delParameter='" + delParameter + '\'' +
                ", preData='" + preData + '\'' +
                ", templateId=" + templateId +
                ", createName='" + createName + '\'' +
                ", createId=" + createId +
                ", createTime=" + createTime +
                ", pdfPath='" + pdfPath + '\'' +
                ", remark='" + remark + '\'' +
                ", dataSourcesParams='" + dataSourcesParams + '\'' +
                ", reportNo='" + reportNo + '\'' +
                ", multiSheetFlag='" + multiSheetFlag + '\'' +
                ", recordFragmentData='" + recordFragmentData + '\'' +
                ", wordPath='" + wordPath + '\'' +
                '}';
    }
}
