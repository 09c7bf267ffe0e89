/*
 * Stand-in for the host platform's data-set engine (com.garnedor.hussar.dataset): runs data sets
 * with the conditions it is handed and returns their rows. Implemented by
 * platform.stub.LocalDataSetEngine on the program's own database.
 */
package com.garnedor.hussar.dataset.service;

import com.garnedor.hussar.dataset.model.DataSetCommonParam;
import com.garnedor.hussar.dataset.vo.DataSetExecuteVO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

public interface IDataSetEngineService {

    ApiResponse<List<DataSetExecuteVO>> executeDataSetParam(List<DataSetCommonParam> dataSetCommonParams);
}
