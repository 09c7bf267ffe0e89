/*
 * Query parameter that adds a sheet index to gridKey, passed when loading sheet data as a JSON
 * object.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * <p>
 * MongoDB查询请求类
 */
public class MongoQueryJsonObjectParamVo implements BaseEntity {

    /**
     * 模板ID
     */
    private String gridKey;

    /**
     * 索引
     */
    private String index;

    public String getGridKey() {
        return gridKey;
    }

    public void setGridKey(String gridKey) {
        this.gridKey = gridKey;
    }

    /**
     * The index is kept as a string rather than a number, and no range is checked here.
     */
    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

}
