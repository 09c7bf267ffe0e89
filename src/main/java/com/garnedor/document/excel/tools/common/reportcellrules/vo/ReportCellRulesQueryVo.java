/*
 * Holds the two lookup keys for report cell conversion rules, a business id and a data source id,
 * as a plain query object. The setters accept any value and do no checks, so either field may be
 * null when a query is built.
 */
package com.garnedor.document.excel.tools.common.reportcellrules.vo;

/**
 * <p>
 * 报表数据转换表，查询VO
 * </p>
 */
public class ReportCellRulesQueryVo {

    /**
     * 业务Id
     */
    private String businessId;
    /**
     * 生成报表的数据源名称
     */
    private String dataSourceId;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    @Override
    public String toString() {
        // String concatenation turns a null field into the text null, so an unset businessId
        // prints as businessId='null'.
        return "ReportCellRulesQueryVo{" +
                "businessId='" + businessId + '\'' +
                ", dataSourceId='" + dataSourceId + '\'' +
                '}';
    }
}
