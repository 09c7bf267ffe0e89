package com.garnedor.document.excel.tools.report.mongo.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * <p>
 * 表单信息
 * </p>
 *
 */
public interface ReportToolFromMongoService {

    /**
     * 保存cellData数据到mongodb中
     * @param gridKey
     * @param celldataStr
     * @param sheetIndex
     */
    void saveCellData(String gridKey, JSONArray celldataStr, String sheetIndex);

    /**
     * 保存borderInfo数据到mongodb中
     * @param gridKey
     * @param borderInfoStr
     * @param sheetIndex
     */
    void saveBorderInfoData(String gridKey, JSONArray borderInfoStr, String sheetIndex);

    /**
     * 保存除cellData和borderInfo以外的数据
     * @param gridKey
     * @param sheetIndex
     * @param request
     */
    void saveLsOtherData(String gridKey, String sheetIndex, JSONObject request);

    /**
     * 根据gridKey删除对应的其他数据
     * @param gridKey
     * @param sheetIds
     */
    void deleteLsOtherData(String gridKey, List<String> sheetIds);

    /**
     * 根据gridKey获取全部数据
     * @param gridKey
     * @return
     */
    String getAllData(String gridKey);
}
