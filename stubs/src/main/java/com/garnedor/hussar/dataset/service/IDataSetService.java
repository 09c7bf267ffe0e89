/*
 * Stand-in for the host platform's data-set store (com.garnedor.hussar.dataset): read and edit a
 * data set, export and import data sets and data streams (a data stream is kept as a data set of
 * its own). Implemented by platform.stub.LocalDataSetEngine on the data-set table.
 */
package com.garnedor.hussar.dataset.service;

import com.alibaba.fastjson.JSONArray;
import com.garnedor.hussar.dataset.dto.DataSetInfoDto;
import com.garnedor.hussar.dataset.model.WordDataSetInfo;

import java.util.List;
import java.util.Map;

public interface IDataSetService {

    WordDataSetInfo getById(Long id);

    boolean editDataSetInfo(DataSetInfoDto dataSetInfoDto);

    /**
     * The given data sets as a JSON object text, as importDataSet reads it back.
     */
    String processDataSetExport(List<Long> dataSetIds);

    /**
     * Saves the data sets of an export; returns the errors, empty when all were saved.
     */
    List<String> importDataSet(String json);

    /**
     * The given data streams under "dataStream", and the data sets they read under "dataSetIds".
     */
    Map<String, Object> exportDataStream(List<Long> dataStreamIds);

    boolean saveOrUpdateBatchDataStream(Map<String, JSONArray> dataStreamMap);
}
