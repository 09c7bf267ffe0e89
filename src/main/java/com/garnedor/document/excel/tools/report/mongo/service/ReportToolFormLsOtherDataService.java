package com.garnedor.document.excel.tools.report.mongo.service;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.report.mongo.model.ReportToolFormLsOtherData;

import java.util.List;

/**
 * saveLsOtherData keeps one record per gridKey and sheetIndex. getLsOtherDataByGridKey returns
 * allSheets in order and currentSheetIndex as a list position.
 */
public interface ReportToolFormLsOtherDataService {

    /**
     * 保存OtherData
     * @param reportToolFormLsOtherData
     * @return
     */
    ReportToolFormLsOtherData saveLsOtherData(ReportToolFormLsOtherData reportToolFormLsOtherData);

    /**
     * 根据id删除OtherData
     * @param id
     */
    void deleteLsOtherDataById(String id);

    /**
     * 根据id获取OtherData
     * @param id
     * @return
     */
    ReportToolFormLsOtherData getLsOtherDataById(String id);

    /**
     * 根据gridkey和sheetIndex获取对应的OtherData
     * @param gridKey
     * @param sheetIndex
     * @return
     */
    ReportToolFormLsOtherData getLsOtherDataByGridKeyAndIndex(String gridKey, String sheetIndex);

    /**
     * 根据gridKey获取所有的OtherData
     * @param gridKey
     * @return
     */
    JSONObject getLsOtherDataByGridKey(String gridKey);

    /**
     * 根据gridKey获取所有的OtherData数据
     * @param gridKey
     * @return
     */
    List<ReportToolFormLsOtherData> getLsOtherDataListByGridKey(String gridKey);

    /**
     * 根据gridKey删除对应的OtherData
     * @param gridkey
     */
    void deleteLsOtherDataByGridKey(String gridkey);

    /**
     * 根据gridKey和sheetIndex删除对应的OtherData
     * @param gridKey
     * @param sheetIndex
     */
    void deleteLsOtherDataByGridKeyAndSheetIndex(String gridKey, String sheetIndex);
}
