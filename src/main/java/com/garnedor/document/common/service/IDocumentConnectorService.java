package com.garnedor.document.common.service;

import java.util.List;

/**
 * Both export methods return JSON text. Both import methods take a JSON string and return an
 * untyped Object.
 */
public interface IDocumentConnectorService
{
    /**
     * 调导出的connector接口
     * @return 导出的json字符串
     */
    String connectorDSProcessDataSetExport(List<Long> ids);
    /**
     * 调connector导入数据集
     * @param json 一个json字符串
     */
    Object connectorDSImportDataSet(String json);
    /**
     * 调导出数据流的connector
     */
    String connectorDataFlowExport(List<Long> giIds);
    /**
     * 调导入数据流的connector
     * @param json 一个json字符串
     */
    Object connectorDataFlowImport(String json);
}
