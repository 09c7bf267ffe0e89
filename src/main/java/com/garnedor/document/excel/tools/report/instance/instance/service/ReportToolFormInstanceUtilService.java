/*
 * Declares one helper that merges per-sheet configuration into template sheet data.
 */
package com.garnedor.document.excel.tools.report.instance.instance.service;

import com.alibaba.fastjson.JSONArray;

/**
 * <p>
 *  工具类服务
 * </p>
 *
 */
public interface ReportToolFormInstanceUtilService {

    void configDataReplace(String configData, JSONArray templateSheetData);

}
