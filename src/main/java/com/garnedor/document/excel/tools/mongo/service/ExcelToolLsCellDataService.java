package com.garnedor.document.excel.tools.mongo.service;

import com.alibaba.fastjson.JSONArray;

import java.util.Map;

/**
 * <p>
 * 存储报表设计工具中的单元格数据 历史数据 服务类
 * </p>
 */
public interface ExcelToolLsCellDataService {

    /**
     * 根据主键名称获取lsCellData全部数据
     * 存在多个sheet
     */
    Map<String, Object> getLsCellDataByGridKey(String gridKey);

    /**
     * 根据主键名称获取指定sheet的lsCellData数据
     * 存在多个sheet
     *
     * @param gridKey    主键名称
     * @param sheetIndex sheet页下标
     */
    JSONArray getLsCellDataByGridKeyAndSheetIndex(String gridKey, String sheetIndex);
}
