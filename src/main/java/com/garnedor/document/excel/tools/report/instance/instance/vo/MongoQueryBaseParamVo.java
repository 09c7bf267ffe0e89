/*
 * Query parameter holding only gridKey, the template ID used to look up stored form data.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * <p>
 * MongoDB查询请求类
 */
public class MongoQueryBaseParamVo implements BaseEntity {

    /**
     * 模板ID
     */
    private String gridKey;

    public String getGridKey() {
        return gridKey;
    }

    public void setGridKey(String gridKey) {
        this.gridKey = gridKey;
    }
}
