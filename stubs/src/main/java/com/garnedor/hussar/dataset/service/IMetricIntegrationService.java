/*
 * Stand-in for the host platform's metric integration (com.garnedor.hussar.dataset): whether data
 * set function types are resolved by the engine, and the function type of a data set (e.g.
 * CUSTOM_SQL, or METRIC... for metric data sets). Implemented by platform.stub.LocalDataSetEngine
 * from the data-set table.
 */
package com.garnedor.hussar.dataset.service;

public interface IMetricIntegrationService {

    boolean enableMetric();

    String setDataSetFunctionType(String dataSetId);
}
