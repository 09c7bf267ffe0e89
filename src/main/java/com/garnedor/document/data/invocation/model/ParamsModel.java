package com.garnedor.document.data.invocation.model;

/**
 * One parameter setting of a word data set (DataSetConfig.params). It is the parameter
 * description that ParamDataModel holds: where the value comes from, the source data set and
 * field, and the child mappings.
 */
public class ParamsModel extends ParamDataModel {
}
