/*
 * Collects the cell data of one grid as a map from sheet index to a single JSONArray of cells. All
 * cell-data records of the grid are read first. For each distinct sheet index found among them, a
 * separate ordered query loads that sheet's records, and their cell arrays are appended one after
 * another. ExcelToolMongoServiceImpl later joins this map with the sheet settings, using the
 * sheet's index string as the key.
 */
package com.garnedor.document.excel.tools.mongo.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.garnedor.document.excel.tools.mongo.model.ExcelToolLsCellData;
import com.garnedor.document.excel.tools.mongo.repository.ExcelLsCellDataRepository;
import com.garnedor.document.excel.tools.mongo.service.ExcelToolLsCellDataService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Lazy(false)
@Service("com.garnedor.document.excel.tools.mongo.service.impl.ExcelToolLsCellDataServiceImpl")
public class ExcelToolLsCellDataServiceImpl implements ExcelToolLsCellDataService {
    @Autowired
    private ExcelLsCellDataRepository excelLsCellDataRepository;

    /**
     * 根据gridKey向mongo中查询
     *
     * @param gridKey
     * @return 所有的文档对象
     */
    @Override
    public Map<String, Object> getLsCellDataByGridKey(String gridKey) {
        //step1：先查询该gridKey下所有sheet数据
        List<ExcelToolLsCellData> excelToolLsCellDataList = excelLsCellDataRepository.findLsCellDataByGridKey(gridKey);

        //step2：再根据每个sheet的index去数据表中查询该sheet下的celldata数据
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < excelToolLsCellDataList.size(); i++) {
            ExcelToolLsCellData excelToolLsCellData = excelToolLsCellDataList.get(i);
            // The key check keeps one query per sheet even though a sheet may span several
            // records; for indexes "0", "1", "1" only two sheet queries run.
            if (!map.containsKey(excelToolLsCellData.getSheetIndex())) {
                JSONArray celldata = getLsCellDataByGridKeyAndSheetIndex(gridKey, excelToolLsCellData.getSheetIndex());
                map.put(excelToolLsCellData.getSheetIndex(), celldata);
            }
        }
        return map;
    }

    /**
     * 根据gridKey和sheetIndex向mongo中查询
     *
     * @param gridKey
     * @param sheetIndex
     * @return 所有的文档对象
     */
    public JSONArray getLsCellDataByGridKeyAndSheetIndex(String gridKey, String sheetIndex) {
        List<ExcelToolLsCellData> excelToolLsCellDataList = excelLsCellDataRepository.findLsCellDataByGridKeyAndSheetIndexOrderByOrder(gridKey, sheetIndex);
        JSONArray celldata = new JSONArray();
        for (int i = 0; i < excelToolLsCellDataList.size(); i++) {
            ExcelToolLsCellData excelToolLsCellData = excelToolLsCellDataList.get(i);
            // The order of the sorted records decides cell order: records with 100 and 40 cells
            // become one array of 140.
            celldata.addAll(excelToolLsCellData.getCelldata());
        }
        return celldata;
    }
}
