/*
 * Rewrites each entry of a report data map in place so that rows sharing key columns are merged
 * before the data goes further. Each value is turned into JSON text and parsed again, first as an
 * array and then as a single object. The entry's key is used as a data source name to look up its
 * merge rule among the given cell configurations. With no rule, the parsed value is stored back as
 * it is. With a rule, the rows are merged on the rule's main cells and merge cells, and the result
 * replaces the original value.
 */
package com.garnedor.document.excel.tools.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.common.datasource.vo.MergeCellVo;
import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;
import com.garnedor.document.excel.tools.core.common.utils.mergeCells.MergeCellsUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 合并上传数据，传入报表配置信息及要上传的数据集合可以进行格式转换
 */
public class MergeCellsDataUtil {
    protected static final Logger logger = LoggerFactory.getLogger(MergeCellsDataUtil.class);
    /**
     * 处理要传入底层的表格数据数量
     */
    static public void templateMergeCells(Map<String, Object> ansData, List<MergeCellVo> cellVos){
        for (Map.Entry<String, Object> data: ansData.entrySet()) {
            String k = data.getKey();
            // The value is turned into JSON text so that lists, maps and beans all go through one
            // parse path.
            String v = JSONObject.toJSONString(data.getValue());
            // v是JSONArray或JSONObject
            try {
                // If the text is not a JSON array, parseArray throws, and the object branch below
                // is tried instead.
                JSONArray jsonArray = JSONArray.parseArray(v);
                dealCellRules(cellVos, k, jsonArray, ansData);
            } catch (Exception exception) {
                try {
                    JSONObject jsonObject = JSON.parseObject(v);
                    dealCellRules(cellVos, k, jsonObject, ansData);
                } catch (Exception e) {
                    // If the value is neither an array nor an object, the error is logged and that
                    // entry keeps its original, unparsed value.
                    logger.error("JSON解析失败{}", e.getMessage());
                }
            }
        }
    }
    static public void dealCellRules(List<MergeCellVo> cellVos, String k, JSONArray jsonArray, Map<String, Object> ansData){
        ReportCellRules reportCellRules = MergeCellVo.getCellRulesByDataSourceName(cellVos, k);
        if(Objects.isNull(reportCellRules)) {
            // Storing the parsed array back under the same key still replaces the raw value with
            // its JSON form.
            ansData.put(k, jsonArray);
        }else{
            String mainCells = reportCellRules.getMainCells();
            String mergeCells = reportCellRules.getMergeCells();
            // 处理主键相同，并合并值相加
            ansData.put(k, new MergeCellsUtil().dynamicMerge(jsonArray, mainCells, mergeCells));
        }
    }
    static public void dealCellRules(List<MergeCellVo> cellVos, String k, JSONObject jsonObject, Map<String, Object> ansData){
        ReportCellRules reportCellRules = MergeCellVo.getCellRulesByDataSourceName(cellVos, k);
        if(Objects.isNull(reportCellRules)) {
            ansData.put(k, jsonObject);
        }else{
            String mainCells = reportCellRules.getMainCells();
            String mergeCells = reportCellRules.getMergeCells();
            // dynamicMerge takes an array, so the single object is wrapped as a one-row array, and
            // get(0) takes that one merged row back out.
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(jsonObject);
            // 处理主键相同，并合并值相加
            ansData.put(k, new MergeCellsUtil().dynamicMerge(jsonArray, mainCells, mergeCells).get(0));
        }
    }
}
