/*
 * Remaps the cell positions in customMap's "useDataSetList" after sheet rows and columns have
 * shifted, changing each entry in place. An entry whose original row and column equal those of an
 * entry in existUseDataSetList keeps its position and is tagged with the Excel source type and
 * that entry's data set id. Any other entry is moved by offsets that ExcelJsonRowColUtil derives
 * from offsetDown and horizonalGroupMap. Entries lacking a row or column are left untouched, and
 * the same map instance is returned.
 */
package com.garnedor.document.excel.tools.core.parser.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.excel.tools.core.parser.constants.CommonConstants;
import com.garnedor.document.eln.back.vo.univer.DataSetVo;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.ObjectUtils;

public class CustomUseDataSetOffsetUtil {

    public static Map<String,Object> updateUseDataSetListIndex(
            Map<String,Object> customMap,
            Map<Integer,Integer> offsetDown,
            Map<Integer,Map<Integer,Integer>> horizonalGroupMap,
            List<Map<String,Object>> existUseDataSetList
    ){
        if (ObjectUtils.isEmpty(customMap)){
            return customMap;
        }
        if (!customMap.containsKey("useDataSetList")){
            return customMap;
        }
        List<Map<String,Object>> useDataSetList = (List<Map<String,Object>>)customMap.get("useDataSetList");
        if (ObjectUtils.isEmpty(useDataSetList)){
            return customMap;
        }
        for (Map<String,Object> useDataSet : useDataSetList){
            // Values are parsed from their string form, so both 5 and "5" give 5; a non-numeric
            // value throws NumberFormatException and stops the whole update.
            Integer originalRow = Optional.ofNullable(useDataSet.get("row")).map(item -> Integer.parseInt(item.toString())).orElse(null);
            Integer originalCol = Optional.ofNullable(useDataSet.get("column")).map(item -> Integer.parseInt(item.toString())).orElse(null);
            if (originalRow != null && originalCol != null){
                // Matching calls equals on the stored value with the parsed Integer, so an
                // existing entry matches only when its row and column are Integer objects with
                // those values; only the first match is used.
                Map<String, Object> existUseDataSet = existUseDataSetList.stream()
                        .filter(dataSet -> dataSet.get("row").equals(originalRow) && dataSet.get("column").equals(originalCol))
                        .findFirst()
                        .orElse(null);
                if (existUseDataSet != null) {
                    // 如果占位规则与excel数据集相同，保留不改变row与column
                    useDataSet.put(CommonConstants.CUSTOM_KEY_EXCEL_SOURCE_TYPE_KYE, CommonConstants.CUSTOM_KEY_EXCEL_SOURCE_TYPE_VALUE);
                    DataSetVo existUseDataSetVo = JsonUtil.convertValue(existUseDataSet.get(CommonConstants.CUSTOM_KEY_DATA_SET),new TypeReference<DataSetVo>() {});
                    useDataSet.put(CommonConstants.CUSTOM_KEY_EXCEL_SOURCE_DATA_SET_KEY,existUseDataSetVo.getId());
                }else {
                    // 如果占位规则与excel数据集单元格不同，按偏移量重新计算row与column
                    int newRow =  originalRow + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown,originalRow);
                    // The column shift is looked up with the original row, not newRow, so both
                    // offsets are computed from the position before the shift.
                    int newCol = originalCol + ExcelJsonRowColUtil.getColSumOfValuesLessThanNum(horizonalGroupMap,originalRow,originalCol);
                    useDataSet.put("row", newRow);
                    useDataSet.put("column", newCol);
                }
            }
        }
        // The list was changed in place, so putting it back leaves the key pointing at the same
        // list.
        customMap.put("useDataSetList", useDataSetList);
        return customMap;
    }
}
