/*
 * Maps one row of the excel_report table through MyBatis-Plus annotations: id is the primary key
 * on column ID, and each other field maps to the column named in its TableField annotation. The
 * mapper in this document is typed on this class, so its reads and writes move data between the
 * table and these fields. The class is a plain mutable bean: every setter stores its value as
 * given and every getter returns the stored reference, with no parsing, defaults or checks. Many
 * columns, such as the data, parameter and path fields, are held as raw strings whose format is
 * not interpreted here.
 */
package com.garnedor.document.excel.tools.report.instance.instance.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.time.LocalDateTime;

import org.apache.ibatis.type.Alias;

/**
 * <p>
 * 报告工具应用表
 * </p>
 *
 */
@TableName("excel_report")
@Alias("report.tools.form.instance.instance.model.ReportToolInstance")
public class ReportToolFormInstance implements BaseEntity {

    /**
     * MyBatis-Plus does not map static fields, so this constant never becomes a table column.
     */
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
     * 生成的excel路径
     */
    @TableField(value = "REPORT_PATH")
    private String reportPath;
    /**
     * 数据来源参数
     */
    @TableField(value = "REPORT_DATA")
    private String reportData;
    /**
     * 上一次删除的记录参数
     */
    @TableField(value = "DEL_PARAMETER")
    private String delParameter;
    /**
     * 跳过生成数据源获取渲染报表
     */
    @TableField(value = "PRE_DATA")
    private String preData;
    /**
     * 模板主键id
     */
    @TableField(value = "TEMPLATE_ID")
    private Long templateId;
    /**
     * 创建人name
     */
    @TableField(value = "CREATE_NAME")
    private String createName;
    /**
     * 创建人ID
     */
    @TableField(value = "CREATE_ID")
    private Long createId;
    /**
     * 创建时间
     */
    @TableField(value = "CREATE_TIME")
    private LocalDateTime createTime;
    /**
     * pdf地址信息
     */
    @TableField(value = "PDF_PATH")
    private String pdfPath;
    /**
     * 备注
     */
    @TableField(value = "REMARK")
    private String remark;
    /**
     * 数据源更新时的参数信息
     */
    @TableField(value = "DATA_SOURCES_PARAMS")
    private String dataSourcesParams;
    /**
     * 报告编号
     */
    @TableField(value = "REPORT_NO")
    private String reportNo;
    /**
     * 是否是多sheet公式批量填充标识
     */
    @TableField(value = "MULTI_SHEET_FLAG")
    private String multiSheetFlag;
    /**
     * 自定义报告 修改后的所有数据集合
     */
    @TableField(value = "RECORD_FRAGMENT_DATA")
    private String recordFragmentData;
    /**
     * word地址信息
     */
    @TableField(value = "word_path")
    private String wordPath;

    /**
     * Static accessor for the constant. Because it is static, it is not treated as a bean property
     * of a row.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * The id is a boxed Long, so an instance that has not been saved or loaded can carry null
     * here.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The business identifier is a string column separate from the numeric primary key. Nothing in
     * this class ties the two together or checks that the value is unique.
     */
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

    /**
     * Returns the stored text exactly as it was set. Any structure inside it must be parsed by the
     * caller.
     */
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

    /**
     * Holds the template's primary key as a nullable Long. No link to a template row is enforced
     * in this class.
     */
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
     * LocalDateTime carries no time zone, so the stored value means whatever zone the writer used
     * when it set it.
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
     * The flag is kept as a string rather than a boolean, and its values are neither checked nor
     * converted here.
     */
    public String getMultiSheetFlag() {
        return multiSheetFlag;
    }

    public void setMultiSheetFlag(String multiSheetFlag) {
        this.multiSheetFlag = multiSheetFlag;
    }

    /**
     * Holds the full set of changed data as one string. It can be large, and toString prints it in
     * full.
     */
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
        // Joins every field into one string, with string values in single quotes and numbers and
        // times without them. A null field prints as null. Large text fields such as reportData,
        // preData and recordFragmentData are included whole, so the output grows with their size.
        return "ReportToolFromInstance{" +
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
