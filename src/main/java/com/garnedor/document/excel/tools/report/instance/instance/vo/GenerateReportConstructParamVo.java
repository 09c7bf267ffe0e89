/*
 * Request to build a report's preset data from a template, with free-form form parameters keyed by
 * name.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;
import java.util.Map;

/**
 * <p>
 * 生成报表预置数据请求类
 */
public class GenerateReportConstructParamVo implements BaseEntity {

    /**
     * 模板ID
     */
    private String templateId;

    /**
     * 表单参数
     */
    private Map<String, Object> formParam;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * Values are untyped Objects as bound from the request, so each consumer checks and casts them
     * itself.
     */
    public Map<String, Object> getFormParam() {
        return formParam;
    }

    public void setFormParam(Map<String, Object> formParam) {
        this.formParam = formParam;
    }
}
