/*
 * Reads a sheet's zoomRatio and, when it differs from 1, rewrites the sheet JSON's cumulative row
 * and column edge arrays by dividing every entry by it, so later readers of those arrays see the
 * rescaled values.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 缩放比例工具类
 */
public class ScaleHelper {

    /** 导出文件比例 */
    private float exportScale = 1.0f;

    public float getExportScale() {
        return exportScale;
    }

    /**
     * 公共的构造方法用于初始化ScaleHelper对象
     *
     * @param sheetJson 包含工作表信息的JSON对象
     */
    public ScaleHelper(JSONObject sheetJson) {
        // 检查工作表JSON中是否包含缩放比例信息
        if (sheetJson.containsKey("zoomRatio") && sheetJson.get("zoomRatio") != null) {
            exportScale = sheetJson.getFloat("zoomRatio");
        }

        // 更新行高、列宽数据
        if (exportScale != 1.0f) {
            // Both arrays must be present whenever the ratio is not 1.
            JSONArray visibleDataRow = sheetJson.getJSONArray("visibledatarow");
            JSONArray visibleDataColumn = sheetJson.getJSONArray("visibledatacolumn");

            // 基于缩放比例动态更新原始行高、列宽数据
            for (int i = 0; i < visibleDataRow.size(); i++) {
                // The quotient is truncated, so at zoomRatio 2 an edge of 75 becomes 37.
                visibleDataRow.set(i, (int) (visibleDataRow.getIntValue(i) / exportScale));
            }
            for (int i = 0; i < visibleDataColumn.size(); i++) {
                visibleDataColumn.set(i, (int) (visibleDataColumn.getIntValue(i) / exportScale));
            }

            // 将更新后的行高、列宽数据重新放回JSON对象
            sheetJson.put("visibledatarow", visibleDataRow);
            sheetJson.put("visibledatacolumn", visibleDataColumn);
        }
    }
}
