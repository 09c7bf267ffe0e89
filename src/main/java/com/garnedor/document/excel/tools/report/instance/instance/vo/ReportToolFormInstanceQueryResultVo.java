/*
 * Result of a report info query: the base instance view plus the instance JSON, a multi-sheet flag
 * and pre-deployment data, all kept as strings.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

/**
 * <p>
 * MongoDB查询结果类
 */
public class ReportToolFormInstanceQueryResultVo extends ReportToolFormInstanceBaseVo {

    /**
     * 实例数据
     */
    private String json;

    /**
     * 多SHEET页标识
     */
    private String multiSheetFlag;


    /**
     * 预部署参数
     */
    private String preData;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getMultiSheetFlag() {
        return multiSheetFlag;
    }

    public void setMultiSheetFlag(String multiSheetFlag) {
        this.multiSheetFlag = multiSheetFlag;
    }

    public String getPreData() {
        return preData;
    }

    /**
     * preData mirrors the field of the same name in GenerateReportConstructResultVo, and both hold
     * it as an unparsed string.
     */
    public void setPreData(String preData) {
        this.preData = preData;
    }
}
