/*
 * Stand-in for the host platform's report (template) of the Excel report application
 * (com.garnedor.hussar): a row of SYS_REPORT (db/application_report.sql) with its name, group,
 * design (the web editor's JSON), bound data sets (JSON array) and order.
 */
package com.garnedor.hussar.application.report.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

@TableName("SYS_REPORT")
public class SysReport {
    @TableId(value = "REPORT_ID", type = IdType.ASSIGN_ID)
    private Long reportId;

    @TableField("REPORT_NAME")
    private String reportName;

    @TableField("REPORT_GROUP_ID")
    private Long reportGroupId;

    @TableField("DESIGN_INFORMATION")
    private String designInformation;

    @TableField("DATASET")
    private String dataset;

    @TableField("SEQ")
    private Integer seq;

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

    public Long getReportGroupId() {
        return reportGroupId;
    }

    public void setReportGroupId(Long reportGroupId) {
        this.reportGroupId = reportGroupId;
    }

    public String getDesignInformation() {
        return designInformation;
    }

    public void setDesignInformation(String designInformation) {
        this.designInformation = designInformation;
    }

    public String getDataset() {
        return dataset;
    }

    public void setDataset(String dataset) {
        this.dataset = dataset;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }
}
