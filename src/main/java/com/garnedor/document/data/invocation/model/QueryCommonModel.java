package com.garnedor.document.data.invocation.model;

/**
 * One query condition of a temporary data set configuration (TempDataSetConfig), with the fields
 * of a QueryConditionsDetail.
 */
public class QueryCommonModel extends QueryConditionsDetail {
}
