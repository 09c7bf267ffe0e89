/*
 * Stand-in for the host platform's report snapshot (a generated report, an instance of a template)
 * of the Excel report application (com.garnedor.hussar): a row of SYS_REPORT_SNAPSHOT
 * (db/application_report.sql) with its template, name, design (the web editor's JSON),
 * description, order, creator and creation time.
 */
package com.garnedor.hussar.application.reportsnapshot.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

@TableName("SYS_REPORT_SNAPSHOT")
public class SysReportSnapshot {
    @TableId(value = "SNAPSHOT_ID", type = IdType.ASSIGN_ID)
    private Long snapshotId;

    @TableField("REPORT_ID")
    private Long reportId;

    @TableField("SNAPSHOT_NAME")
    private String snapshotName;

    @TableField("DESIGN_INFORMATION")
    private String designInformation;

    @TableField("DESCRIPTION")
    private String description;

    @TableField("SEQ")
    private Integer seq;

    @TableField("CREATOR")
    private Long creator;

    @TableField("CREATE_TIME")
    private LocalDateTime createTime;

    public Long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public void setSnapshotName(String snapshotName) {
        this.snapshotName = snapshotName;
    }

    public String getDesignInformation() {
        return designInformation;
    }

    public void setDesignInformation(String designInformation) {
        this.designInformation = designInformation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }
}
