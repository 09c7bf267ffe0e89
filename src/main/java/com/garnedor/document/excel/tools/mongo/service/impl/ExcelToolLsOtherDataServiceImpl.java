/*
 * Loads the per-sheet settings objects of one grid, sorted by order. It wraps them in a
 * JSONObject, with the list under "allSheets" and the position of the active sheet under
 * "currentSheetIndex".
 */
package com.garnedor.document.excel.tools.mongo.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.mongo.model.ExcelToolLsOtherData;
import com.garnedor.document.excel.tools.mongo.repository.ExcelLsOtherDataRepository;
import com.garnedor.document.excel.tools.mongo.service.ExcelToolLsOtherDataService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Lazy(false)
@Service("com.garnedor.document.excel.tools.mongo.service.impl.ExcelToolLsOtherDataServiceImpl")
public class ExcelToolLsOtherDataServiceImpl implements ExcelToolLsOtherDataService {
    @Autowired
    private ExcelLsOtherDataRepository excelLsOtherDataRepository;

    /**
     * 根据gridKey向mongo中查询
     *
     * @param gridKey
     * @return 所有的文档对象
     */
    @Override
    public JSONObject getLsOtherDataByGridKey(String gridKey) {
        //step1：先查询该gridKey下所有sheet数据
        JSONObject resObj = new JSONObject();
        JSONArray allSheets = new JSONArray();
        // An empty result gives an object holding only an empty allSheets array.
        List<ExcelToolLsOtherData> excelToolLsOtherDataList = excelLsOtherDataRepository.findLsOtherDataByGridKeyOrderByOrder(gridKey);
        for (int i = 0; i < excelToolLsOtherDataList.size(); i++) {
            ExcelToolLsOtherData excelToolLsOtherData = excelToolLsOtherDataList.get(i);
            JSONObject sheet = excelToolLsOtherData.getOtherData();
            // currentSheetIndex is the position in the sorted list, not the sheet's own index. If
            // several sheets have status 1 the last one wins, and if none does the key is absent.
            if (sheet.getIntValue("status") == 1) {
                resObj.put("currentSheetIndex", i);
            }
            allSheets.add(sheet);
        }
        resObj.put("allSheets", allSheets);
        return resObj;
    }

}
