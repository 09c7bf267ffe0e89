/*
 * Result of a component-template page query: the current page's rows, the total match count over
 * all pages, and a code string. count is not data.size(): with 25 matches and a page size of 10,
 * page 3 holds 5 rows while count stays 25.
 */
package com.garnedor.document.excel.tools.report.template.component.component.vo;

import com.garnedor.document.excel.tools.report.template.component.component.model.ReportToolFormComponentTemplate;
import java.util.List;

/**
 * <p>
 * 组件模板分页查询结果
 */
public class ReportToolFormComponentTemplatePageVO {

    /**
     * 当前页数据
     */
    private List<ReportToolFormComponentTemplate> data;

    /**
     * 总条数
     */
    private long count;

    /**
     * 返回码
     */
    private String code;

    public List<ReportToolFormComponentTemplate> getData() {
        return data;
    }

    public void setData(List<ReportToolFormComponentTemplate> data) {
        this.data = data;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
