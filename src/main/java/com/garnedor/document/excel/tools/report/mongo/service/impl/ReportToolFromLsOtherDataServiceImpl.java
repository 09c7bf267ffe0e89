/*
 * Keeps one otherData record per gridKey and sheetIndex in MongoDB. Saving removes the record
 * already stored for that pair, by its id, before writing the new one. getLsOtherDataByGridKey
 * gathers a grid's decoded sheet objects into allSheets in ascending order. It also reports the
 * list position of the sheet whose status is 1 as currentSheetIndex.
 */
package com.garnedor.document.excel.tools.report.mongo.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.report.mongo.model.ReportToolFormLsOtherData;
import com.garnedor.document.excel.tools.report.mongo.repository.ReportToolFromLsOtherDataRepository;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFormLsOtherDataService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportToolFromLsOtherDataServiceImpl implements ReportToolFormLsOtherDataService {

    @Autowired
    private ReportToolFromLsOtherDataRepository reportToolFromLsOtherDataRepository;

    @Override
    public ReportToolFormLsOtherData saveLsOtherData(ReportToolFormLsOtherData reportToolFormLsOtherData) {
        // The single-result lookup finds the record for this pair; deleting it by id before saving
        // keeps the pair at one record.
        ReportToolFormLsOtherData findOne = reportToolFromLsOtherDataRepository.findLsOtherDataByGridKeyAndSheetIndex(reportToolFormLsOtherData.getGridKey(), reportToolFormLsOtherData.getSheetIndex());

        if (findOne != null) {
            reportToolFromLsOtherDataRepository.deleteLsOtherDataById(findOne.getId());
        }
        return reportToolFromLsOtherDataRepository.save(reportToolFormLsOtherData);
    }

    @Override
    public void deleteLsOtherDataById(String id) {
        reportToolFromLsOtherDataRepository.deleteLsOtherDataById(id);
    }

    @Override
    public ReportToolFormLsOtherData getLsOtherDataById(String id) {
        return reportToolFromLsOtherDataRepository.findLsOtherDataById(id);
    }

    @Override
    public ReportToolFormLsOtherData getLsOtherDataByGridKeyAndIndex(String gridKey, String sheetIndex) {
        return reportToolFromLsOtherDataRepository.findLsOtherDataByGridKeyAndSheetIndex(gridKey, sheetIndex);
    }

    @Override
    public JSONObject getLsOtherDataByGridKey(String gridKey) {
        JSONObject resObj = new JSONObject();
        JSONArray allSheets = new JSONArray();
        // Ascending by order, so the allSheets positions follow that value.
        List<ReportToolFormLsOtherData> reportToolFormLsOtherDataList = reportToolFromLsOtherDataRepository.findLsOtherDataByGridKeyOrderByOrder(gridKey);
        for (int i = 0; i < reportToolFormLsOtherDataList.size(); i++) {
            ReportToolFormLsOtherData reportToolFormLsOtherData = reportToolFormLsOtherDataList.get(i);
            // getOtherData returns a decoded copy, so allSheets holds decoded dynamicDataStructure
            // values and the records are left as they were.
            JSONObject sheet = reportToolFormLsOtherData.getOtherData();
            // currentSheetIndex is the position in the sorted list, not the sheetIndex field. For
            // example, three sheets with status 1 on the second give 1. If several sheets have
            // status 1 the last one wins, and with none the key is absent.
            if (sheet.getIntValue("status") == 1) {
                resObj.put("currentSheetIndex", i);
            }
            allSheets.add(sheet);
        }
        resObj.put("allSheets", allSheets);

        return resObj;
    }

    @Override
    public List<ReportToolFormLsOtherData> getLsOtherDataListByGridKey(String gridKey) {
        return reportToolFromLsOtherDataRepository.findLsOtherDataByGridKeyOrderByOrder(gridKey);
    }

    @Override
    public void deleteLsOtherDataByGridKey(String gridKey) {
        reportToolFromLsOtherDataRepository.deleteAllByGridKey(gridKey);
    }

    @Override
    public void deleteLsOtherDataByGridKeyAndSheetIndex(String gridKey, String sheetIndex) {
        reportToolFromLsOtherDataRepository.deleteLsOtherDataByGridKeyAndSheetIndex(gridKey, sheetIndex);
    }
}
