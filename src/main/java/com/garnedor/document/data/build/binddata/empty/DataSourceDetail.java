/*
 * Locator used by BindDataSource: an id whose meaning follows the source type, plus a path of keys
 * into that source.
 */
package com.garnedor.document.data.build.binddata.empty;

import java.io.Serializable;
import java.util.List;

/**
 * 具体的数据源
 *
 */
public class DataSourceDetail implements Serializable {
    /**
     * 根据类型来确认
     * 当前如果是DataSet,则为dataSetId
     */
    private String bindWordDataSetId;
    /**
     * Keys leading from the source to the value, stored by reference as given; null when not
     * supplied.
     */
    private List<String> bindDataPath;

    public String getBindWordDataSetId() {
        return bindWordDataSetId;
    }

    public List<String> getBindDataPath() {
        return bindDataPath;
    }

    public void setBindDataPath(List<String> bindDataPath) {
        this.bindDataPath = bindDataPath;
    }

    public void setBindWordDataSetId(String bindWordDataSetId) {
        this.bindWordDataSetId = bindWordDataSetId;
    }
}
