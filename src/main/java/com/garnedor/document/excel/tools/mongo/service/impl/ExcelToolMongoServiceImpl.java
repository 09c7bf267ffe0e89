/*
 * Assembles the full JSON of a grid's workbook from three Mongo-backed services. Sheet settings
 * are loaded first on the calling thread. Cell data and border data are then fetched concurrently
 * on a shared thread pool, and both results are awaited. Each sheet object is filled in its own
 * pooled task from the two maps, looked up by the sheet's index string, and the sheet array is
 * serialized once every merge finishes.
 */
package com.garnedor.document.excel.tools.mongo.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.core.common.utils.reportToolThreadPool.ReportFormThreadPool;
import com.garnedor.document.excel.tools.mongo.service.ExcelToolLsBorderInfoService;
import com.garnedor.document.excel.tools.mongo.service.ExcelToolLsCellDataService;
import com.garnedor.document.excel.tools.mongo.service.ExcelToolLsOtherDataService;
import com.garnedor.document.excel.tools.mongo.service.ExcelToolMongoService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Lazy(false)
@Service("com.garnedor.document.excel.tools.mongo.service.impl.ReportToolFromMongoServiceImpl")
public class ExcelToolMongoServiceImpl implements ExcelToolMongoService {

    @Autowired
    private ExcelToolLsCellDataService lsCellDataService;

    @Autowired
    private ExcelToolLsOtherDataService lsOtherDataService;
    @Autowired
    private ExcelToolLsBorderInfoService lsBorderInfoService;

    /**
     * 根据文档ID获取数据 并以json字符串返回
     *
     * @param gridKey
     * @return 所有sheet的json字符串
     */
    @Override
    public String getAllData(String gridKey) {
        JSONObject lsSheetsRes = lsOtherDataService.getLsOtherDataByGridKey(gridKey);
        JSONArray lsSheets = lsSheetsRes.getJSONArray("allSheets");
        // 使用线程池来优化CompletableFuture
        ThreadPoolTaskExecutor taskExecutor = ReportFormThreadPool.reportToolTemplateSheetDataByQueryThreadPool();

        // 使用CompletableFuture进行异步查询
        CompletableFuture<Map<String, Object>> celldataFuture = CompletableFuture.supplyAsync(() -> lsCellDataService.getLsCellDataByGridKey(gridKey), taskExecutor);
        // Both queries run at once on the same executor, since neither depends on the other, only
        // on gridKey.
        CompletableFuture<Map<String, Object>> borderInfoFuture = CompletableFuture.supplyAsync(() -> lsBorderInfoService.getLsBorderInfoByGridKey(gridKey), taskExecutor);

        // 等待异步查询完成
        Map<String, Object> celldataRes = celldataFuture.join();
        // join blocks until each map is ready and rethrows a failure in either query as an
        // unchecked CompletionException, so getAllData fails as a whole.
        Map<String, Object> borderInfoRes = borderInfoFuture.join();

        // 合并边框数据和单元格内容数据，使用线程池并行处理
        List<CompletableFuture<Void>> mergeTasks = new ArrayList<>();
        for (Object sheet : lsSheets) {
            JSONObject sheetObj = (JSONObject) sheet;
            // Each task writes only to its own sheet object and only reads the two finished maps,
            // so the tasks share no written state.
            mergeTasks.add(CompletableFuture.runAsync(() -> {
                JSONArray celldata = (JSONArray) celldataRes.get(sheetObj.getString("index"));
                if (celldata != null) {
                    sheetObj.put("celldata", celldata);
                }
                JSONArray borderInfo = (JSONArray) borderInfoRes.get(sheetObj.getString("index"));
                // An empty border array leaves config untouched, while an empty celldata array is
                // still set. A sheet without config gets a new one before borderInfo is put into
                // it.
                if (borderInfo != null && !borderInfo.isEmpty()) {
                    if (!sheetObj.containsKey("config")) {
                        sheetObj.put("config", new JSONObject());
                    }
                    sheetObj.getJSONObject("config").put("borderInfo", borderInfo);
                }
            }, taskExecutor));
        }

        // Serializing before every task has finished could emit sheets without their cells or
        // borders.
        CompletableFuture.allOf(mergeTasks.toArray(new CompletableFuture[0])).join();

        return lsSheets.toJSONString();
    }
}
