/*
 * Pairs a source type string with a DataSourceDetail that locates the data. The detail is read
 * according to the type; for example, with DataSet (BindConstant.DATASOURCE_TYPE_DATA_SET) its id
 * is a data set id.
 */
package com.garnedor.document.data.build.binddata.empty;

import java.io.Serializable;

/**
 *数据源，仅供图片节点使用
 *
 */
public class BindDataSource implements Serializable {
    private String bindSourceType;
    private DataSourceDetail dataSourceDetail;

    public void setDataSourceDetail(DataSourceDetail dataSourceDetail) {
        this.dataSourceDetail = dataSourceDetail;
    }

    public DataSourceDetail getDataSourceDetail() {
        return dataSourceDetail;
    }

    public void setBindSourceType(String bindSourceType) {
        this.bindSourceType = bindSourceType;
    }

    public String getBindSourceType() {
        return bindSourceType;
    }
}
