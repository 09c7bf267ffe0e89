package com.garnedor.document.excel.tools.mongo.service;

import com.alibaba.fastjson.JSONArray;

import java.util.Map;

/**
 * <p>
 * 存储报表设计工具中的边框信息 历史数据 服务类
 * </p>
 */
public interface ExcelToolLsBorderInfoService {

    /**
     * 根据主键名称获取lsBorderInfo全部数据
     * 存在多个sheet
     */
    Map<String, Object> getLsBorderInfoByGridKey(String gridKey);

    /**
     * 根据主键名称获取指定sheet的lsBorderInfo数据
     * 存在多个sheet
     *
     * @param gridKey    主键名称
     * @param sheetIndex sheet页下标
     */
    JSONArray getLsBorderInfoByGridKeyAndSheetIndex(String gridKey, String sheetIndex);


}
