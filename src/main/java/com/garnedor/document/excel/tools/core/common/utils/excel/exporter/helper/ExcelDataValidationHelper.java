/*
 * Marks one cell object as a radio or checkbox cell when the data-verification map has a radiolist
 * or checkboxlist rule at that cell's position. Keys are "row_col". For a match, the cell's "v"
 * object gets a "type" of "radio" or "checkBox" and the rule's "checked" value.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 数据验证帮助类
 */
public class ExcelDataValidationHelper {

    /**
     * 将dataverification中的单选/复选数据写入对应单元格值的类型标记
     */
    public static void setCellValueFlag (JSONObject dataVerification, JSONObject object) {
        // A null verification map leaves the cell unchanged.
        if (dataVerification == null) {
            return;
        }
        List<String> types = Arrays.asList("radiolist", "checkboxlist");
        Map<String, Object> dataVe = dataVerification.getInnerMap();
        for (Map.Entry<String, Object> dataEntry : dataVe.entrySet()) {
            // Every map value must be a JSONObject; any other value makes this cast fail.
            JSONObject dataVeValue = (JSONObject) dataEntry.getValue();
            if (types.contains(dataVeValue.getString("type"))) {
                String[] colRow = dataEntry.getKey().split("_");
                String row = colRow[0];
                String col = colRow[1];
                String type = "radio";
                if ("checkboxlist".equals(dataVeValue.getString("type"))) {
                    type = "checkBox";
                }
                // Positions are compared as text. Key "3_2" matches a cell whose "r" reads "3" and
                // whose "c" reads "2". The matching cell must have a "v" object.
                if (Objects.equals(object.getString("r"), row) && Objects.equals(object.getString("c"), col)) {
                    // 处理匹配的单元格
                    object.getJSONObject("v").put("type", type);
                    object.getJSONObject("v").put("checked", dataVeValue.getString("checked"));
                }
            }
        }
    }
}
