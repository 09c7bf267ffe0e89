package com.garnedor.document.excel.tools.mongo.service;

/**
 * <p>
 * Mongo帮助类
 * </p>
 */
public interface ExcelToolMongoService {

    /**
     * 获取所有的历史数据
     *
     * @param gridKey 主键名称
     * @return 历史数据字符串
     */
    String getAllData(String gridKey);

}
