package com.garnedor.document.excel.tools.report.mongo.service;

import com.alibaba.fastjson.JSONArray;
import com.garnedor.document.excel.tools.report.mongo.model.ReportToolFormLsCellData;

import java.util.List;
import java.util.Map;

/**
 * getLsCellDataByGridKey returns a map from sheetIndex to that sheet's merged celldata array.
 * getLsCellDataByGridKeyAndSheetIndex concatenates the stored chunks in ascending order.
 * saveLsCellData replaces any chunk with the same gridKey, sheetIndex and order.
 */
public interface ReportToolFormLsCellDataService {

    /**
     * 保存celldata
     * @param celldata
     * @return
     */
    ReportToolFormLsCellData saveLsCellData(ReportToolFormLsCellData celldata);

    /**
     * 根据id删除celldata
     * @param id
     */
    void deleteLsCellDataById(String id);

    /**
     * 根据id获取celldata
     * @param id
     * @return
     */
    ReportToolFormLsCellData getLsCellDataById(String id);

    /**
     * 通过gridKey和sheetIndex排序获取celldata(有序)
     * @param gridKey
     * @param sheetIndex
     * @return
     */
    List<ReportToolFormLsCellData> getLsCellDataByGridKeyAndSheetIndexOrderByOrder(String gridKey, String sheetIndex);

    /**
     * 根据gridKey获取所有的celldata
     * @param gridKey
     * @return
     */
    Map<String, Object> getLsCellDataByGridKey(String gridKey);

    /**
     * 根据gridKey和sheetIndex获取celldata
     * @param gridKey
     * @param sheetIndex
     * @return
     */
    JSONArray getLsCellDataByGridKeyAndSheetIndex(String gridKey, String sheetIndex);

    /**
     * 获取对应gridKey的所有celldata
     * @param gridKey
     * @return
     */
    List<ReportToolFormLsCellData> getLsCellDataListByGridKey(String gridKey);

    /**
     * 根据gridKey删除所有的celldata
     * @param gridKey
     */
    void deleteLsCellDataByGridKey(String gridKey);

    /**
     * 根据gridKey和sheetIndex删除celldata
     * @param gridKey
     * @param sheetIndex
     */
    void deleteLsCellDataByGridKeyAndSheetIndex(String gridKey, String sheetIndex);

}
