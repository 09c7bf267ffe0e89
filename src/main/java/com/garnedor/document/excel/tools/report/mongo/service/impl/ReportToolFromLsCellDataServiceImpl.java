/*
 * Stores each sheet's cell data in MongoDB as ordered chunks, each record holding a gridKey,
 * sheetIndex, order and a JSON array of cells. Saving replaces the record with the same three
 * keys. Reads join one sheet's chunk arrays in ascending order, or build a map from every
 * sheetIndex in a grid to its joined array. Deletes by id, grid or sheet go straight to the
 * repository.
 */
package com.garnedor.document.excel.tools.report.mongo.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.garnedor.document.excel.tools.report.mongo.model.ReportToolFormLsCellData;
import com.garnedor.document.excel.tools.report.mongo.repository.ReportToolFromLsCellDataRepository;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFormLsCellDataService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportToolFromLsCellDataServiceImpl implements ReportToolFormLsCellDataService {

    @Autowired
    private ReportToolFromLsCellDataRepository reportToolFromLsCellDataRepository;

    @Override
    public ReportToolFormLsCellData saveLsCellData(ReportToolFormLsCellData reportToolFormLsCellData) {
        // The record found under this gridKey, sheetIndex and order is deleted before saving, so
        // that triple keeps one chunk. Without this, a record saved under a different id would
        // stay beside the old one and its cells would be joined twice on read.
        ReportToolFormLsCellData findOne = reportToolFromLsCellDataRepository.findLsCellDataByGridKeyAndSheetIndexAndOrder(reportToolFormLsCellData.getGridKey(), reportToolFormLsCellData.getSheetIndex(), reportToolFormLsCellData.getOrder());

        if (findOne != null) {
            reportToolFromLsCellDataRepository.deleteAllByGridKeyAndSheetIndexAndOrder(reportToolFormLsCellData.getGridKey(), reportToolFormLsCellData.getSheetIndex(), reportToolFormLsCellData.getOrder());
        }
        return reportToolFromLsCellDataRepository.save(reportToolFormLsCellData);
    }

    @Override
    public void deleteLsCellDataById(String id) {
        reportToolFromLsCellDataRepository.deleteLsCellDataById(id);
    }

    @Override
    public ReportToolFormLsCellData getLsCellDataById(String id) {
        return reportToolFromLsCellDataRepository.findLsCellDataById(id);
    }

    @Override
    public List<ReportToolFormLsCellData> getLsCellDataByGridKeyAndSheetIndexOrderByOrder(String gridKey, String sheetIndex) {
        return reportToolFromLsCellDataRepository.findLsCellDataByGridKeyAndSheetIndexOrderByOrder(gridKey, sheetIndex);
    }

    @Override
    public Map<String, Object> getLsCellDataByGridKey(String gridKey) {
        // The grid query gives one record per chunk in no set order. For example, chunks (s1,0),
        // (s2,0) and (s1,1) give map keys s1 and s2, each filled by a sorted per-sheet query. An
        // empty grid gives an empty map.
        List<ReportToolFormLsCellData> reportToolFormLsCellDataList = reportToolFromLsCellDataRepository.findLsCellDataByGridKey(gridKey);
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < reportToolFormLsCellDataList.size(); i++) {
            ReportToolFormLsCellData reportToolFormLsCellData = reportToolFormLsCellDataList.get(i);
            // Only the first chunk seen for a sheet triggers the per-sheet query; later chunks of
            // the same sheet are already covered by it.
            if (!map.containsKey(reportToolFormLsCellData.getSheetIndex())) {
                JSONArray celldata = getLsCellDataByGridKeyAndSheetIndex(gridKey, reportToolFormLsCellData.getSheetIndex());
                map.put(reportToolFormLsCellData.getSheetIndex(), celldata);
            }
        }
        return map;
    }

    @Override
    public JSONArray getLsCellDataByGridKeyAndSheetIndex(String gridKey, String sheetIndex) {
        // Ascending order means order 0 holding [x] and order 1 holding [y, z] join into [x, y,
        // z]. A sheet with no records gives an empty array.
        List<ReportToolFormLsCellData> reportToolFormLsCellDataList = reportToolFromLsCellDataRepository.findLsCellDataByGridKeyAndSheetIndexOrderByOrder(gridKey, sheetIndex);
        JSONArray celldata = new JSONArray();
        for (int i = 0; i < reportToolFormLsCellDataList.size(); i++) {
            ReportToolFormLsCellData reportToolFormLsCellData = reportToolFormLsCellDataList.get(i);
            celldata.addAll(reportToolFormLsCellData.getCelldata());
        }
        return celldata;
    }

    @Override
    public List<ReportToolFormLsCellData> getLsCellDataListByGridKey(String gridKey) {
        return reportToolFromLsCellDataRepository.findLsCellDataByGridKey(gridKey);
    }

    @Override
    public void deleteLsCellDataByGridKey(String gridKey) {
        reportToolFromLsCellDataRepository.deleteAllByGridKey(gridKey);
    }

    @Override
    public void deleteLsCellDataByGridKeyAndSheetIndex(String gridKey, String sheetIndex) {
        reportToolFromLsCellDataRepository.deleteAllByGridKeyAndSheetIndex(gridKey, sheetIndex);
    }
}
