/*
 * Builds a map from sheet index to that sheet's border entries for one grid. A first query lists
 * all border records of the grid only to find which sheet indexes occur. For each distinct index,
 * a second query fetches that sheet's records sorted by order, and their border arrays are joined
 * into one JSONArray. ExcelToolMongoServiceImpl merges this map into each sheet's config.
 */
package com.garnedor.document.excel.tools.mongo.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.garnedor.document.excel.tools.mongo.model.ExcelToolLsBorderInfo;
import com.garnedor.document.excel.tools.mongo.repository.ExcelLsBorderInfoRepository;
import com.garnedor.document.excel.tools.mongo.service.ExcelToolLsBorderInfoService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Lazy(false)
@Service("com.garnedor.document.excel.tools.mongo.service.impl.ExcelToolLsBorderInfoServiceImpl")
public class ExcelToolLsBorderInfoServiceImpl implements ExcelToolLsBorderInfoService {

    @Autowired
    private ExcelLsBorderInfoRepository excelLsBorderInfoRepository;

    /**
     * 根据gridKey向mongo中查询
     *
     * @param gridKey
     * @return 所有的文档对象
     */
    @Override
    public Map<String, Object> getLsBorderInfoByGridKey(String gridKey) {
        List<ExcelToolLsBorderInfo> excelToolLsBorderInfoList = excelLsBorderInfoRepository.findLsBorderInfoByGridKey(gridKey);
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < excelToolLsBorderInfoList.size(); i++) {
            ExcelToolLsBorderInfo excelToolLsBorderInfo = excelToolLsBorderInfoList.get(i);
            // Each sheet is queried only once: records with sheet indexes "0", "0", "1" give two
            // sheet queries and a map with keys "0" and "1". A grid with no records gives an empty
            // map.
            if (!map.containsKey(excelToolLsBorderInfo.getSheetIndex())) {
                JSONArray borderInfo = getLsBorderInfoByGridKeyAndSheetIndex(gridKey, excelToolLsBorderInfo.getSheetIndex());
                map.put(excelToolLsBorderInfo.getSheetIndex(), borderInfo);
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
    public JSONArray getLsBorderInfoByGridKeyAndSheetIndex(String gridKey, String sheetIndex) {
        List<ExcelToolLsBorderInfo> excelToolLsBorderInfoList = excelLsBorderInfoRepository.findLsBorderInfoByGridKeyAndSheetIndexOrderByOrder(gridKey, sheetIndex);
        JSONArray BorderInfo = new JSONArray();
        for (int i = 0; i < excelToolLsBorderInfoList.size(); i++) {
            ExcelToolLsBorderInfo excelToolLsBorderInfo = excelToolLsBorderInfoList.get(i);
            // Entries are concatenated in ascending record order, so records holding 2 and 3
            // entries yield one array of 5.
            BorderInfo.addAll(excelToolLsBorderInfo.getBorderInfo());
        }
        return BorderInfo;
    }
}
