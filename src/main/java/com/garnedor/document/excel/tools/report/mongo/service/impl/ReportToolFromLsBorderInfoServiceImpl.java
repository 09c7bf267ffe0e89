/*
 * Stores each sheet's border entries in MongoDB as ordered chunks, each record holding a gridKey,
 * sheetIndex, order and a JSON array. Saving replaces any record that has the same three keys.
 * Reading one sheet joins the chunk arrays in ascending order, and reading a whole grid groups
 * those joined arrays by sheetIndex. Deleting by id, grid or sheet passes straight to the
 * repository.
 */
package com.garnedor.document.excel.tools.report.mongo.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.garnedor.document.excel.tools.report.mongo.model.ReportToolFormLsBorderInfo;
import com.garnedor.document.excel.tools.report.mongo.repository.ReportToolFromLsBorderInfoRepository;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFormLsBorderInfoService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportToolFromLsBorderInfoServiceImpl implements ReportToolFormLsBorderInfoService {

    @Autowired
    private ReportToolFromLsBorderInfoRepository reportToolFromLsBorderInfoRepository;

    @Override
    public ReportToolFormLsBorderInfo saveLsBorderInfo (ReportToolFormLsBorderInfo reportToolFormLsBorderInfo){
        // Any record already stored under this gridKey, sheetIndex and order is deleted first, so
        // each triple keeps one chunk. Without this, a record saved under a different id would sit
        // beside the old one, and reads would join both arrays.
        ReportToolFormLsBorderInfo findOne = reportToolFromLsBorderInfoRepository.findLsBorderInfoByGridKeyAndSheetIndexAndOrder(reportToolFormLsBorderInfo.getGridKey(), reportToolFormLsBorderInfo.getSheetIndex(), reportToolFormLsBorderInfo.getOrder());

        if (findOne != null) {
            reportToolFromLsBorderInfoRepository.deleteAllByGridKeyAndSheetIndexAndOrder(reportToolFormLsBorderInfo.getGridKey(), reportToolFormLsBorderInfo.getSheetIndex(), reportToolFormLsBorderInfo.getOrder());
        }

        return reportToolFromLsBorderInfoRepository.save(reportToolFormLsBorderInfo);
    }

    @Override
    public void deleteLsBorderInfoById (String id){
        reportToolFromLsBorderInfoRepository.deleteLsBorderInfoById(id);
    }

    @Override
    public ReportToolFormLsBorderInfo getLsBorderInfoById(String id) {
        return reportToolFromLsBorderInfoRepository.findLsBorderInfoById(id);
    }

    @Override
    public List<ReportToolFormLsBorderInfo> getLsBorderInfoByGridKeyAndSheetIndexOrderByOrder(String gridKey, String sheetIndex) {
        return reportToolFromLsBorderInfoRepository.findLsBorderInfoByGridKeyAndSheetIndexOrderByOrder(gridKey, sheetIndex);
    }

    @Override
    public Map<String, Object> getLsBorderInfoByGridKey(String gridKey) {
        // The grid query is unsorted and returns one record per chunk; for example records (s1,0),
        // (s1,1) and (s2,0) lead to one per-sheet query for s1 and one for s2. The result is a map
        // of s1 and s2 to their joined arrays. No records give an empty map, and HashMap keeps no
        // key order.
        List<ReportToolFormLsBorderInfo> reportToolFormLsBorderInfoList = reportToolFromLsBorderInfoRepository.findLsBorderInfoByGridKey(gridKey);
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < reportToolFormLsBorderInfoList.size(); i++) {
            ReportToolFormLsBorderInfo reportToolFormLsBorderInfo = reportToolFormLsBorderInfoList.get(i);
            // Skipping sheets already in the map keeps each sheet from being queried and joined
            // more than once.
            if (!map.containsKey(reportToolFormLsBorderInfo.getSheetIndex())) {
                JSONArray borderInfo = getLsBorderInfoByGridKeyAndSheetIndex(gridKey, reportToolFormLsBorderInfo.getSheetIndex());
                map.put(reportToolFormLsBorderInfo.getSheetIndex(), borderInfo);
            }
        }
        return map;
    }

    @Override
    public JSONArray getLsBorderInfoByGridKeyAndSheetIndex(String gridKey, String sheetIndex) {
        // Chunks come back ascending by order, so joining follows that order: order 0 holding [a,
        // b] and order 1 holding [c] give [a, b, c]. No matching records give an empty array.
        List<ReportToolFormLsBorderInfo> reportToolFormLsBorderInfoList = reportToolFromLsBorderInfoRepository.findLsBorderInfoByGridKeyAndSheetIndexOrderByOrder(gridKey, sheetIndex);
        JSONArray BorderInfo = new JSONArray();
        for (int i = 0; i < reportToolFormLsBorderInfoList.size(); i++) {
            ReportToolFormLsBorderInfo reportToolFormLsBorderInfo = reportToolFormLsBorderInfoList.get(i);
            BorderInfo.addAll(reportToolFormLsBorderInfo.getBorderInfo());
        }
        return BorderInfo;
    }

    @Override
    public List<ReportToolFormLsBorderInfo>  getLsBorderInfoListByGridKey(String gridKey) {
        return reportToolFromLsBorderInfoRepository.findLsBorderInfoByGridKey(gridKey);
    }

    @Override
    public void deleteLsBorderInfoByGridKey(String gridKey) {
        reportToolFromLsBorderInfoRepository.deleteAllByGridKey(gridKey);
    }

    @Override
    public void deleteLsBorderInfoByGridKeyAndSheetIndex(String gridKey, String sheetIndex) {
        reportToolFromLsBorderInfoRepository.deleteAllByGridKeyAndSheetIndex(gridKey, sheetIndex);
    }
}
