/*
 * Holds the export request parameters and the per-sheet index and column-count lookups built from
 * the sheet list. checkParam must run before setActiveIndex, because setActiveIndex matches sheets
 * against the requested active index; the getters supply defaults for anything left unset.
 * indexMap and maxColumnMap are static and shared by every instance.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelExportConstant;
import com.garnedor.document.excel.tools.core.common.utils.excel.vo.DownloadExcelParamVo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取传入的参数
 */
public class CheckParamHelper {

    /**
     * 请求的URL
     */
    private String reqURL;

    /**
     * 公式文本样式
     */
    private JSONObject formulaTextStyle;

    /**
     * 当前选中的sheet页
     */
    private String exportActiveIndex; // 当前选中的sheet页

    /**
     * 当前选中的sheet索引
     */
    private Integer activeSheetIndex; // 当前选中的sheet页的索引

    private static final ParserConfig parserConfig = new ParserConfig();

    /**
     * 关闭自动类型支持
     */
    static {
        parserConfig.setAutoTypeSupport(false);  // 关闭自动类型支持
    }

    /**
     * sheet页索引
     */
    private static final Map<String, Integer> indexMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * 每个sheet页的最大列
     */
    private static final Map<Integer, Integer> maxColumnMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * 检查参数
     */
    public void checkParam(DownloadExcelParamVo param) {
        // A null param leaves every field unchanged, so on a fresh instance the getters return
        // their defaults.
        if (param == null) {
            return;
        }
        this.reqURL = param.getReqURL();
        String formulaTextStyleStr = param.getFormulaTextStyleStr();
        // The text must be a JSON object, since a JSON array would fail the cast.
        this.formulaTextStyle = (JSONObject) JSON.parse(formulaTextStyleStr, parserConfig);
        this.exportActiveIndex = param.getExportActiveIndex();
    }

    /**
     * 设置各个sheet页的索引
     */
    public void setActiveIndex(JSONArray sheets) {
        // Clearing the shared maps means they always hold only the sheets from the latest call on
        // any instance.
        indexMap.clear();
        maxColumnMap.clear();
        this.activeSheetIndex = null;
        int index = 0;
        for (Object sheet : sheets) {
            JSONObject sheetJson = (JSONObject) sheet;
            // Each sheet's index must be a string; the map goes from that string to the sheet's
            // position in the list.
            String activityIndex = (String)sheetJson.get("index");
            indexMap.put(activityIndex, index);

            // The column count comes from column when present, otherwise from the length of
            // visibledatacolumn, which must then be present.
            if (sheetJson.containsKey("column")) {
                int column = sheetJson.getIntValue("column");
                maxColumnMap.put(index, column);
            } else {
                JSONArray column = sheetJson.getJSONArray("visibledatacolumn");
                maxColumnMap.put(index, column.size());
            }

            // This compares with the raw field, not getExportActiveIndex, so there is no fallback
            // to "0" here. If several sheets share the same index string, the last match wins.
            if (StringUtils.equals(activityIndex, exportActiveIndex)) {
                this.activeSheetIndex = index;
            }
            index++;
        }
    }

    public Integer getActiveSheetIndex() {
        // When no sheet matched, or setActiveIndex has not yet run, the first sheet is selected.
        if (this.activeSheetIndex == null) {
            return 0;
        }
        return this.activeSheetIndex;
    }

    public String getReqURL() {
        if (reqURL == null) {
            return "";
        }
        return reqURL;
    }

    public JSONObject getFormulaTextStyle() {
        // This returns the shared constant itself, so changing the result changes the default for
        // every later call.
        if (this.formulaTextStyle == null) {
            return ExcelExportConstant.formulaTextStyle;
        }
        return this.formulaTextStyle;
    }

    public String getExportActiveIndex() {
        if (this.exportActiveIndex == null) {
            return ExcelExportConstant.exportActiveIndex;
        }
        return this.exportActiveIndex;
    }

    public static Map<Integer, Integer> getMaxColumnMap() {
        return maxColumnMap;
    }

    public static Map<String, Integer> getIndexMap() {
        return indexMap;
    }
}
