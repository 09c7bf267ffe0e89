/*
 * Stand-in for the host platform's data-set record (com.garnedor.hussar.dataset): the data set
 * that editDataSetInfo saves, with the fields of WordDataSetInfo.
 */
package com.garnedor.hussar.dataset.dto;

import java.io.Serializable;

public class DataSetInfoDto implements Serializable {
    private Long id;
    private String dataSetName;
    private String functionType;
    private String dataSetSql;
    private String data;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDataSetName() {
        return dataSetName;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    public String getFunctionType() {
        return functionType;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }

    public String getDataSetSql() {
        return dataSetSql;
    }

    public void setDataSetSql(String dataSetSql) {
        this.dataSetSql = dataSetSql;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
