/*
 * Converts one LuckySheet sheet, given as a JSON object, into data accumulated in a
 * LuckySheetConvertDataCtx. The JSON is first mapped to a LuckySheet model. A fixed list of
 * visitor names is then resolved one at a time through LuckySheetConvertFactory, and each
 * visitor's convert is called with the same context and sheet. Because every step shares the
 * context, the order of getExecuteList is the order in which steps run and can read what earlier
 * steps stored. All six names must already be registered in the factory before conversion starts.
 */
package com.garnedor.document.excel.tools.core.migration.utils;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;
import com.garnedor.document.excel.tools.core.migration.convert.LuckySheetConvertDataVisitor;
import com.garnedor.document.excel.tools.core.migration.empty.LuckySheetConvertDataCtx;
import com.garnedor.document.excel.tools.core.migration.factory.LuckySheetConvertFactory;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * lucky-sheet转换到univer工具类
 */
public class LuckySheetConvertUniverUtil {

    /**
     * 转换逻辑
     *
     * @param ctx Univer工作簿数据转换上下文
     * @param sheetJson sheet对象Json
     */
    public static void convertLuckySheetDataToUniverData(LuckySheetConvertDataCtx ctx, JSONObject sheetJson) {
        // An empty or null sheet returns at once and leaves the context untouched.
        if (HussarUtils.isEmpty(sheetJson)) {
            return;
        }
        // The anonymous TypeReference subclass gives Jackson the target type LuckySheet.
        LuckySheet sheet = JsonUtil.convertValue(sheetJson, new TypeReference<LuckySheet>() {
        });
        List<String> executeList = getExecuteList();
        for (String execute : executeList) {
            // An unregistered name makes the factory return null, and calling convert on it throws
            // NullPointerException partway through the list.
            LuckySheetConvertDataVisitor luckySheetConvertDataVisitor = LuckySheetConvertFactory.get(execute);
            luckySheetConvertDataVisitor.convert(ctx, sheet);
        }
    }

    /**
     * 获取转换处理器的列表
     *
     * @return 转换处理器名称列表
     */
    public static List<String> getExecuteList() {
        // A new list is built on each call, so a caller can change the returned list without
        // affecting later conversions.
        List<String> executeList = new ArrayList<>();
        executeList.add("com.garnedor.document.excel.tools.core.migration.convert.data.baseData");
        executeList.add("com.garnedor.document.excel.tools.core.migration.convert.data.rowColData");
        executeList.add("com.garnedor.document.excel.tools.core.migration.convert.data.borderInfo");
        executeList.add("com.garnedor.document.excel.tools.core.migration.convert.data.celldata");
        executeList.add("com.garnedor.document.excel.tools.core.migration.convert.data.mergedata");
        executeList.add("com.garnedor.document.excel.tools.core.migration.convert.data.imageData");
        return executeList;
    }
}
