/*
 * Stores a spreadsheet grid in Mongo as three kinds of records, all keyed by gridKey and
 * sheetIndex: cell data, border data and per-sheet data. The save methods split large cell and
 * border arrays into ordered chunks and hand each chunk to its own service. The delete method
 * removes every record kind for sheets that are no longer kept. getAllData rebuilds the grid by
 * loading the sheet list, fetching cells and borders in parallel on a shared thread pool, and
 * merging them into each sheet before serializing the list.
 */
package com.garnedor.document.excel.tools.report.mongo.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.core.common.utils.reportToolThreadPool.ReportFormThreadPool;
import com.garnedor.document.excel.tools.report.mongo.model.ReportToolFormLsBorderInfo;
import com.garnedor.document.excel.tools.report.mongo.model.ReportToolFormLsCellData;
import com.garnedor.document.excel.tools.report.mongo.model.ReportToolFormLsOtherData;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFormLsBorderInfoService;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFormLsCellDataService;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFormLsOtherDataService;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFromMongoService;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service("report.tools.form.mongo.service.impl.ReportToolFromMongoServiceImpl")
@HussarDs("master")
public class ReportToolFromMongoServiceImpl implements ReportToolFromMongoService {
    /** mongo存储的分批大小 */
    @Value("${mongo-save-chunk-size:0}")
    private int mongoSaveChunkSize;

    /** lsdata是否启用分批保存 */
    @Value("${lsdata-save-chunk.enabled-chunk:false}")
    private boolean lsdataEnabledChunk;


    /** lsdata存储的分批大小 */
    @Value("${lsdata-save-chunk.chunk-size:0}")
    private int lsdataChunkSize;

    /**
     * Each of the three services owns one record kind, and deleteLsOtherData must call all three
     * so no orphaned chunks are left.
     */
    @Autowired
    private ReportToolFormLsCellDataService lsCellDataService;

    @Autowired
    private ReportToolFormLsOtherDataService lsOtherDataService;

    @Autowired
    private ReportToolFormLsBorderInfoService lsBorderInfoService;


    private static final Logger logger = LoggerFactory.getLogger(ReportToolFromMongoServiceImpl.class);

    /**
     * 分批保存单元格数据
     */
    @Override
    public void saveCellData(String gridKey, JSONArray celldata, String sheetIndex) {
        // Any failure, including a NullPointerException from a null celldata, is logged and
        // rethrown as an unchecked exception.
        try {
            // m becomes each chunk's order, starting at 0, so the chunks can be put back in
            // sequence.
            int m = 0;
            // 未配置分批大小时整体保存为一批
            int chunkSize = mongoSaveChunkSize > 0 ? mongoSaveChunkSize : celldata.size();
            // With 2500 cells and a chunk size of 1000, j takes 0, 1000 and 2000, giving three
            // records with order 0, 1 and 2. An empty array with no configured size gives
            // chunkSize 0, so the loop does not run and nothing is saved.
            for (int j = 0; j < celldata.size(); j += chunkSize) {
                // The last chunk is cut at the array end, so the third chunk in the example holds
                // cells 2000 to 2499.
                int end = Math.min(j + chunkSize, celldata.size());
                List<Object> subList = celldata.subList(j, end);
                JSONArray subArray = new JSONArray(subList);
                ReportToolFormLsCellData lsCellData = new ReportToolFormLsCellData();
                lsCellData.setGridKey(gridKey);
                lsCellData.setSheetIndex(sheetIndex);
                lsCellData.setCelldata(subArray);
                lsCellData.setOrder(m);
                // Each chunk is saved in its own call, so chunks saved before a failure are not
                // undone by this method.
                lsCellDataService.saveLsCellData(lsCellData);
                m++;
            }
        } catch (Exception e) {
            logger.error("saveCellData 保存失败: gridKey={}", gridKey, e);
            // Callers receive the original exception as the cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * 分批保存边框数据
     */
    @Override
    public void saveBorderInfoData(String gridKey, JSONArray finalBorderInfo, String sheetIndex) {
        try {
            // 保存边框
            if (finalBorderInfo != null) {
                int m = 0;
                // 未配置分批大小时整体保存为一批
                int chunkSize = mongoSaveChunkSize > 0 ? mongoSaveChunkSize : finalBorderInfo.size();
                // A null border array saves nothing. Otherwise chunking and ordering work the same
                // way as for cell data.
                for (int j = 0; j < finalBorderInfo.size(); j += chunkSize) {
                    int end = Math.min(j + chunkSize, finalBorderInfo.size());
                    List<Object> subList = finalBorderInfo.subList(j, end);
                    JSONArray subArray = new JSONArray(subList);
                    ReportToolFormLsBorderInfo lsBorderInfo = new ReportToolFormLsBorderInfo();
                    lsBorderInfo.setGridKey(gridKey);
                    lsBorderInfo.setSheetIndex(sheetIndex);
                    lsBorderInfo.setBorderInfo(subArray);
                    lsBorderInfo.setOrder(m);
                    lsBorderInfoService.saveLsBorderInfo(lsBorderInfo);
                    m++;
                }
            }
        } catch (Exception e) {
            logger.error("saveBorderInfoData 保存失败: gridKey={}", gridKey, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 保存lsOtherData数据
     */
    @Override
    public void saveLsOtherData(String gridKey, String sheetIndex, JSONObject sheet) {
        try {
            ReportToolFormLsOtherData lsOtherData = new ReportToolFormLsOtherData();
            lsOtherData.setGridKey(gridKey);
            lsOtherData.setSheetIndex(sheetIndex);
            lsOtherData.setOtherData(sheet);
            // The stored order comes from the sheet's own order field. Fastjson's getIntValue
            // gives 0 when that field is absent.
            lsOtherData.setOrder(sheet.getIntValue("order"));
            lsOtherDataService.saveLsOtherData(lsOtherData);
        } catch (Exception e) {
            logger.error("saveLsOtherData 保存失败: gridKey={}", gridKey, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 删除表单Mongo数据
     */
    @Override
    public void deleteLsOtherData(String gridKey, List<String> sheetIndexList){
        // 已保存的sheet不在需要保留的sheetIndex列表中时，删除数据库相应数据
        List<ReportToolFormLsOtherData> lsOtherDataList = lsOtherDataService.getLsOtherDataListByGridKey(gridKey);
        // Every stored sheet of the grid is checked against the keep list. A null keep list throws
        // here, and this method does not catch it.
        for (int i = 0; i < lsOtherDataList.size(); i++) {
            ReportToolFormLsOtherData lsOtherData = lsOtherDataList.get(i);
            String sheetIndex = lsOtherData.getSheetIndex();
            if (!sheetIndexList.contains(sheetIndex)) {
                // 根据 gridKey 与 sheetIndex 删除 lsOtherData、lsCellData、lsBorderInfo 数据
                lsOtherDataService.deleteLsOtherDataByGridKeyAndSheetIndex(gridKey, sheetIndex);
                // Cell and border chunks are deleted by the same gridKey and sheetIndex pair, so
                // they go together with the sheet record.
                lsCellDataService.deleteLsCellDataByGridKeyAndSheetIndex(gridKey, sheetIndex);
                lsBorderInfoService.deleteLsBorderInfoByGridKeyAndSheetIndex(gridKey, sheetIndex);
            }

        }
    }

    /**
     * 根据gridKey获取所有数据
     */
    @Override
    public String getAllData(String gridKey) {
        JSONObject lsSheetsRes = lsOtherDataService.getLsOtherDataByGridKey(gridKey);
        // allSheets supplies the base sheet objects, and the cell and border data are merged into
        // them in place.
        JSONArray lsSheets = lsSheetsRes.getJSONArray("allSheets");
        // 获取线程池
        ThreadPoolTaskExecutor taskExecutor = ReportFormThreadPool.reportToolTemplateSheetDataByQueryThreadPool();

        // 异步获取 celldata 和 borderInfo
        CompletableFuture<Map<String, Object>> celldataFuture = CompletableFuture.supplyAsync(() ->
                lsCellDataService.getLsCellDataByGridKey(gridKey), taskExecutor);
        CompletableFuture<Map<String, Object>> borderInfoFuture = CompletableFuture.supplyAsync(() ->
                lsBorderInfoService.getLsBorderInfoByGridKey(gridKey), taskExecutor);

        // Both fetches must finish before merging, because every merge task reads both maps. A
        // failure in either fetch surfaces here as a CompletionException.
        Map<String, Object> celldataRes = celldataFuture.join();
        Map<String, Object> borderInfoRes = borderInfoFuture.join();

        // 合并数据
        List<CompletableFuture<Void>> mergeTasks = new ArrayList<>();
        // Each task changes only its own sheet object, so the tasks do not touch shared JSON.
        for (Object sheet : lsSheets) {
            JSONObject sheetObj = (JSONObject) sheet;
            mergeTasks.add(CompletableFuture.runAsync(() -> {
                JSONArray celldata = (JSONArray) celldataRes.get(sheetObj.getString("index"));
                // Cell data replaces any existing celldata even when the list is empty. Border
                // data is added only when it is non-empty.
                if (celldata != null) {
                    sheetObj.put("celldata", celldata);
                }
                JSONArray borderInfo = (JSONArray) borderInfoRes.get(sheetObj.getString("index"));
                if (borderInfo != null && !borderInfo.isEmpty()) {
                    // A config object is created when one is missing, so borderInfo always has a
                    // place to go.
                    if (!sheetObj.containsKey("config")) {
                        sheetObj.put("config", new JSONObject());
                    }
                    sheetObj.getJSONObject("config").put("borderInfo", borderInfo);
                }
            }, taskExecutor));
        }

        // 等待所有合并任务完成
        CompletableFuture.allOf(mergeTasks.toArray(new CompletableFuture[0])).join();
        // The allOf join above makes sure every sheet has been merged before the list is
        // serialized.
        return lsSheets.toJSONString();
    }
}
