/*
 * Carries a request to copy one report instance: the source instance ID, the ID for the copy and
 * the category ID. It has plain getters and setters with no checks.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * <p>
 * 复制报表实例信息请求类
 */
public class CopyReportInfoParamVo implements BaseEntity {

    /**
     * 待复制实例ID
     */
    private String oldReportId;

    /**
     * 复制实例ID
     */
    private String newReportId;


    /**
     * 类别ID
     */
    private String businessId;


    public String getOldReportId() {
        return oldReportId;
    }

    public void setOldReportId(String oldReportId) {
        this.oldReportId = oldReportId;
    }

    /**
     * No ID is generated here, so the value stays null unless the caller sets it.
     */
    public String getNewReportId() {
        return newReportId;
    }

    public void setNewReportId(String newReportId) {
        this.newReportId = newReportId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }
}
