/*
 * Request to save a report instance: its id, its sheet data as a compressed JSON string, a
 * multi-sheet flag and a document group id. Nothing is decoded or validated here.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * <p>
 * 保存报表实例请求类
 */
public class SaveReportInfoParamVo implements BaseEntity {

    /**
     * 报告ID
     */
    private String reportId;

    /**
     * 报表数据（压缩后的json）
     */
    private String json;

    /**
     * 多SHEET页标识
     */
    private String multiSheetFlag;

    /**
     * 文档分组ID
     */
    private String groupId;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    /**
     * Returns the text still compressed; decompressing it is left to the reader.
     */
    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * A string, not a boolean, so any value the caller sends is kept.
     */
    public String getMultiSheetFlag() {
        return multiSheetFlag;
    }

    public void setMultiSheetFlag(String multiSheetFlag) {
        this.multiSheetFlag = multiSheetFlag;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
