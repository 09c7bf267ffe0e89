package com.garnedor.document.excel.tools.report.mongo.service;

import com.alibaba.fastjson.JSONArray;
import com.garnedor.document.excel.tools.report.mongo.model.ReportToolFormLsBorderInfo;

import java.util.List;
import java.util.Map;

/**
 * getLsBorderInfoByGridKey returns a map from sheetIndex to that sheet's merged border array.
 * getLsBorderInfoByGridKeyAndSheetIndex concatenates the stored chunks in ascending order.
 * saveLsBorderInfo replaces any chunk with the same gridKey, sheetIndex and order.
 */
public interface ReportToolFormLsBorderInfoService {
    /**
     * 保存边框信息
     * @param lsBorderInfo
     * @return
     */
    ReportToolFormLsBorderInfo saveLsBorderInfo(ReportToolFormLsBorderInfo lsBorderInfo);

    /**
     * 根据id删除边框信息
     * @param id
     */
    void deleteLsBorderInfoById(String id);

    /**
     * 根据id获取边框信息
     * @param id
     * @return
     */
    ReportToolFormLsBorderInfo getLsBorderInfoById(String id);

    /**
     * 根据gridKey, sheetIndex排序获取对应的边框集合
     * @param gridKey
     * @param sheetIndex
     * @return
     */
    List<ReportToolFormLsBorderInfo> getLsBorderInfoByGridKeyAndSheetIndexOrderByOrder(String gridKey, String sheetIndex);

    /**
     * 根据gridKey获取所有边框信息
     * @param gridKey
     * @return
     */
    Map<String, Object> getLsBorderInfoByGridKey(String gridKey);

    /**
     * 根据gridkey和sheetIndex获取对应的边框信息
     * @param gridKey
     * @param sheetIndex
     * @return
     */
    JSONArray getLsBorderInfoByGridKeyAndSheetIndex(String gridKey, String sheetIndex);

    /**
     * 根据gridKey获取所有的边框集合
     * @param gridKey
     * @return
     */
    List<ReportToolFormLsBorderInfo> getLsBorderInfoListByGridKey(String gridKey);

    /**
     * 根据gridKey删除对应的边框信息
     * @param gridKey
     */
    void deleteLsBorderInfoByGridKey(String gridKey);

    /**
     * 根据gridKey和sheetindex删除对应的边框信息
     * @param gridKey
     * @param sheetIndex
     */
    void deleteLsBorderInfoByGridKeyAndSheetIndex(String gridKey, String sheetIndex);
}
