/*
 * Captures export parameters from a DownloadExcelParamVo, then indexes a sheet list so each
 * sheet's index string maps to its position and each position maps to a column count. Getters fall
 * back to defaults when a value was never set. The two maps are static, so all instances share
 * them, and each setActiveIndex call replaces their contents.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelConstant;
import com.garnedor.document.excel.tools.core.common.utils.excel.vo.DownloadExcelParamVo;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 检查参数助手类
 *
 */
public class CheckParamHelper {
    private String reqURL;
    private JSONObject formulaTextStyle;
    private String exportActiveIndex;
    private Integer activeSheetIndex;
    private final static ParserConfig parserConfig = new ParserConfig();
    /**
     * Static and shared across instances, and getIndexMap hands out this live map.
     */
    private final static Map<String, Integer> indexMap = new HashMap<>();

    private final static Map<Integer, Integer> maxColumnMap = new HashMap<>();

    /**
     * 检查参数
     *
     * @param param 下载Excel参数
     */
    public void checkParam(DownloadExcelParamVo param) {
        if (param == null) {
            // A null param returns early and keeps any fields set by an earlier call.
            return;
        }
        this.reqURL = param.getReqURL();
        String formulaTextStyleStr = param.getFormulaTextStyleStr();
        this.formulaTextStyle = (JSONObject) JSON.parse(formulaTextStyleStr, parserConfig);
        this.exportActiveIndex = param.getExportActiveIndex();
    }


    /**
     * 设置活动索引
     *
     * @param sheets 页签列表
     */
    public void setActiveIndex(JSONArray sheets) {
        indexMap.clear();
        maxColumnMap.clear();
        // Reset here so an index found in a previous sheet list cannot carry over.
        this.activeSheetIndex = null;
        int index = 0;
        for (Object sheet : sheets) {
            JSONObject sheetJson = (JSONObject) sheet;
            String activityIndex = (String) sheetJson.get("index");
            indexMap.put(activityIndex, index);
            // A "column" entry takes precedence; otherwise the count is the size of
            // visibledatacolumn.
            if (sheetJson.containsKey("column")) {
                int column = sheetJson.getIntValue("column");
                maxColumnMap.put(index, column);
            } else {
                JSONArray column = sheetJson.getJSONArray("visibledatacolumn");
                maxColumnMap.put(index, column.size());
            }
            // Compares with the raw field, not getExportActiveIndex, so checkParam must run first
            // to get a match. Example: sheets "a" then "b" with exportActiveIndex "b" give 1.
            if (StringUtils.equals(activityIndex, exportActiveIndex)) {
                this.activeSheetIndex = index;
            }
            index++;
        }
    }

    public Integer getActiveSheetIndex() {
        // Null means no sheet matched or setActiveIndex never ran, so the first sheet, 0, is used.
        if (this.activeSheetIndex == null) {
            return 0;
        } else {
            return this.activeSheetIndex;
        }
    }

    public String getReqURL() {
        if (reqURL == null) {
            return "";
        } else {
            return reqURL;
        }
    }

    public JSONObject getFormulaTextStyle() {
        if (formulaTextStyle == null) {
            return ExcelConstant.formulaTextStyle;
        } else {
            return formulaTextStyle;
        }
    }

    public String getExportActiveIndex() {
        if (exportActiveIndex == null) {
            return ExcelConstant.exportActiveIndex;
        } else {
            return exportActiveIndex;
        }
    }

    public static Map<Integer, Integer> getMaxColumnMap() {
        return maxColumnMap;
    }

    public static Map<String, Integer> getIndexMap() {
        return indexMap;
    }
}
