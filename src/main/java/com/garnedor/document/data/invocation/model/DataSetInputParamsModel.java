package com.garnedor.document.data.invocation.model;

/**
 * One input parameter of a word data set (DataSetConfig.dataSetInputParams): a parameter id, name
 * and data type with its value, as InputParamModel holds them.
 */
public class DataSetInputParamsModel extends InputParamModel {
}
