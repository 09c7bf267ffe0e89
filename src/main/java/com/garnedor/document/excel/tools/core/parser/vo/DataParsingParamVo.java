/*
 * Input bean for data parsing that carries the data set and the template as raw JSON strings plus
 * a generation-mode flag; it does no parsing or validation itself.
 */
package com.garnedor.document.excel.tools.core.parser.vo;

/**
 * 数据解析的参数
 *
 */
public class DataParsingParamVo {

    /**
     * 数据集
     */
    private String dataSetJson;

    /**
     * 模板
     */
    private String templateJson;

    /**
     * 是否增量生成（true：有多少数据生成多少数据，false：根据数据集中最大值的量生成数据）
     */
    private boolean incrementalGeneration;


    public String getDataSetJson() {
        return dataSetJson;
    }

    public void setDataSetJson(String dataSetJson) {
        this.dataSetJson = dataSetJson;
    }

    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }

    public boolean isIncrementalGeneration() {
        return incrementalGeneration;
    }

    /**
     * The primitive flag defaults to false, the mode that sizes output by the data set's largest
     * value, so callers wanting incremental output must set it to true.
     */
    public void setIncrementalGeneration(boolean incrementalGeneration) {
        this.incrementalGeneration = incrementalGeneration;
    }
}
