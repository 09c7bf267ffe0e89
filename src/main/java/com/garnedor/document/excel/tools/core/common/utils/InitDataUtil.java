/*
 * Builds the starting content for a new report as a one-sheet JSON array, produced with fastjson.
 */
package com.garnedor.document.excel.tools.core.common.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 新建空白报表的初始数据
 */
public class InitDataUtil {

    /**
     * 一个空白 sheet 的表格 json（未压缩，{@link ZipUtil#unZipReport} 可直接解析）
     *
     * @return 只含一个空白 sheet 的数组 json
     */
    public static String initJsonData() {
        // The true flag makes the object ordered, so keys serialise in insertion order: name,
        // index, order, status, and so on.
        JSONObject sheet = new JSONObject(true);
        sheet.put("name", "Sheet1");
        // index is stored as the string "0", while order is the number 0.
        sheet.put("index", "0");
        sheet.put("order", 0);
        sheet.put("status", 1);
        sheet.put("row", 84);
        sheet.put("column", 60);
        sheet.put("celldata", new JSONArray());
        sheet.put("config", new JSONObject());
        JSONArray sheets = new JSONArray();
        sheets.add(sheet);
        return sheets.toJSONString();
    }
}
