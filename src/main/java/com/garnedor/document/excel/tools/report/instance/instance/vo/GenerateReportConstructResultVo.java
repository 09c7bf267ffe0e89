/*
 * Holds the result of report pre-deployment: a template ID and the pre-deployment data as a
 * string, with plain accessors.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * <p>
 * 生成报表结果模型
 */
public class GenerateReportConstructResultVo implements BaseEntity {

    private String templateId;

    /**
     * This is kept as an opaque string, and this class neither parses nor checks it.
     */
    private String preData;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getPreData() {
        return preData;
    }

    public void setPreData(String preData) {
        this.preData = preData;
    }
}
