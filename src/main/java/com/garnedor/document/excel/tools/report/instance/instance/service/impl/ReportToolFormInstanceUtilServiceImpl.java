/*
 * Copies per-sheet entries of a JSON configuration into the template's sheet objects, changing
 * those objects in place. The Spring bean keeps no state of its own.
 */
package com.garnedor.document.excel.tools.report.instance.instance.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.report.instance.instance.service.ReportToolFormInstanceUtilService;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 *  工具类服务实现类
 * </p>
 *
 */
@Service("report.tools.form.instance.instance.service.impl.ReportToolFormInstanceUtilServiceImpl")
public class ReportToolFormInstanceUtilServiceImpl implements ReportToolFormInstanceUtilService {

    @Override
    public void configDataReplace(String configData, JSONArray templateSheetData) {
        // There is nothing to do without config text or sheets, so the array is left untouched.
        if(StringUtils.isBlank(configData) || ObjectUtils.isEmpty(templateSheetData)){
            return;
        }
        JSONObject configDataJson;
        // Config text that is not valid JSON is ignored rather than reported, and every sheet is
        // left unchanged.
        try {
            configDataJson = JSONObject.parseObject(configData);
        } catch (Exception e) {
            return;
        }
        for (int i = 0;i<templateSheetData.size();i++) {
            JSONObject templateSheetDataJson = templateSheetData.getJSONObject(i);
            String sheetIndex = templateSheetDataJson.getString("index");
            // The config is keyed by each sheet's index string. For config {"0":{"a":1}}, the
            // sheet with index "0" gets dynamicDataStructure {"a":1}, replacing any earlier value.
            // Sheets with no entry, or an empty one, are skipped.
            JSONObject sheetConfigData = configDataJson.getJSONObject(sheetIndex);
            if(ObjectUtils.isEmpty(sheetConfigData)){
                continue;
            }
            String configDataString = sheetConfigData.toJSONString();
            templateSheetDataJson.put("dynamicDataStructure",configDataString);
        }
    }


}
