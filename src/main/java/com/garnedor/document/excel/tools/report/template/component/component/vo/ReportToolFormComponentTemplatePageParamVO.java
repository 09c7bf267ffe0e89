/*
 * Paging request for component templates. current and size are primitive longs, so omitting them
 * yields 0, not null, and any default page or size must come from the code that reads them.
 */
package com.garnedor.document.excel.tools.report.template.component.component.vo;

/**
 * <p>
 * 组件模板分页查询请求类
 */
public class ReportToolFormComponentTemplatePageParamVO {

    /**
     * 当前页
     */
    private long current;

    /**
     * 每页条数
     */
    private long size;

    /**
     * 组件名称（模糊查询）
     */
    private String name;

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
