/*
 * Bundles stored instance data as a JSON string with its multi-sheet flag. Unlike
 * ReportToolFormInstanceQueryResultVo, it does not extend the base instance view.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * <p>
 * MongoDB查询结果类
 */
public class ReportToolFormInstanceBaseResultVo implements BaseEntity {

    /**
     * 实例数据
     */
    private String json;

    /**
     * 多SHEET页标识
     */
    private String multiSheetFlag;

    public String getJson() {
        return json;
    }

    /**
     * The JSON is kept as raw text and is not parsed when set.
     */
    public void setJson(String json) {
        this.json = json;
    }

    public String getMultiSheetFlag() {
        return multiSheetFlag;
    }

    public void setMultiSheetFlag(String multiSheetFlag) {
        this.multiSheetFlag = multiSheetFlag;
    }
}
