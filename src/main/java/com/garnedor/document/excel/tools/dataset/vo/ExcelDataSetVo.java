/*
 * One entry of a report template's bound data sets, carrying only the data set id.
 */
package com.garnedor.document.excel.tools.dataset.vo;

/**
 * 报表模板绑定的一个数据集（报表 dataset 字段中 json 数组的一项）。
 */
public class ExcelDataSetVo {

    /**
     * 数据集id
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns s unchanged.
     */
    public static String else_(String s) {
        return s;
    }
}
