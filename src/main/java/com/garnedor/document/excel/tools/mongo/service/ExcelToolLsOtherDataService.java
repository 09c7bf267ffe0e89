package com.garnedor.document.excel.tools.mongo.service;

import com.alibaba.fastjson.JSONObject;

/**
 * <p>
 * 存储报表设计工具中的基本配置项 历史数据 服务类
 * </p>
 */
public interface ExcelToolLsOtherDataService {

    /**
     * 根据主键名称获取lsOtherData数据
     */
    JSONObject getLsOtherDataByGridKey(String gridKey);

}
