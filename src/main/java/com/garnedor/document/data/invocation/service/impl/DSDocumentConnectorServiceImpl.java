/*
 * Adapts the document connector interface to the dataset service. Dataset export and import pass
 * straight through. Data-flow export packs the exported streams and the export of the dataset IDs
 * they list into one JSON string, and data-flow import unpacks that string: it imports the
 * datasets first and then batch-saves the streams. Data-flow import returns null for empty input
 * or for success, and a non-null value when a step fails.
 */
package com.garnedor.document.data.invocation.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.service.IDocumentConnectorService;
import com.garnedor.hussar.dataset.service.IDataSetService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("com.garnedor.document.data.invocation.service.impl.DSDocumentConnectorServiceImpl")
public class DSDocumentConnectorServiceImpl implements IDocumentConnectorService {

    @Resource
    private IDataSetService dataSetService;

    @Override
    public String connectorDSProcessDataSetExport(List<Long> dataSetIds) {
        return dataSetService.processDataSetExport(dataSetIds);
    }

    @Override
    public Object connectorDSImportDataSet(String json) {
        return dataSetService.importDataSet(json);
    }

    @Override
    public String connectorDataFlowExport(List<Long> dataFlowIds) {
        if (dataFlowIds == null || dataFlowIds.isEmpty()) {
            return null;
        }
        // The service returns a map whose "dataStream" entry holds the streams and whose
        // "dataSetIds" entry holds the datasets they use.
        Map<String, Object> dataStreamMap = dataSetService.exportDataStream(dataFlowIds);
        if (dataStreamMap == null || dataStreamMap.isEmpty()) {
            return null;
        }
        // Converting to a JSONArray lets the streams be embedded directly; a missing entry gives
        // null and ends the export.
        JSONArray dataStream = (JSONArray) JSON.toJSON(dataStreamMap.get("dataStream"));
        if (dataStream == null || dataStream.isEmpty()) {
            return null;
        }
        JSONObject result = new JSONObject();
        result.put("dataStream", dataStream);
        // Round-tripping through a JSON string turns the stored IDs into Longs, whatever numeric
        // type the map held.
        List<Long> closureIds = JSON.parseArray(JSON.toJSONString(dataStreamMap.get("dataSetIds")), Long.class);
        if (closureIds != null && !closureIds.isEmpty()) {
            String dataSetInfoJson = dataSetService.processDataSetExport(closureIds);
            if (dataSetInfoJson != null && !dataSetInfoJson.isEmpty()) {
                // The dataset export is stored as parsed JSON, not as a nested string, so import
                // can read it back with getJSONObject.
                result.put("dataSetInfo", JSON.parse(dataSetInfoJson));
            }
        }
        return result.toJSONString();
    }

    @Override
    public Object connectorDataFlowImport(String dataFlowJson) {
        if (dataFlowJson == null || dataFlowJson.isEmpty()) {
            return null;
        }
        JSONObject dataFlowObj = JSON.parseObject(dataFlowJson);
        if (dataFlowObj == null || dataFlowObj.isEmpty()) {
            return null;
        }
        JSONObject dataSetInfo = dataFlowObj.getJSONObject("dataSetInfo");
        if (dataSetInfo != null && !dataSetInfo.isEmpty()) {
            // Datasets go in before streams; any reported errors are returned at once, so no
            // stream is saved.
            List<?> dataSetErrors = dataSetService.importDataSet(dataSetInfo.toJSONString());
            if (dataSetErrors != null && !dataSetErrors.isEmpty()) {
                return dataSetErrors;
            }
        }
        JSONArray dataStream = dataFlowObj.getJSONArray("dataStream");
        if (dataStream != null && !dataStream.isEmpty()) {
            Map<String, JSONArray> importMap = new HashMap<>();
            importMap.put("dataStream", dataStream);
            // The service takes a map keyed "dataStream", the same shape the export wrote.
            boolean success = dataSetService.saveOrUpdateBatchDataStream(importMap);
            if (!success) {
                // Returning the unsaved streams gives the caller a non-null result that marks the
                // failure.
                return dataStream;
            }
        }
        return null;
    }
}
