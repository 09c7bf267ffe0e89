/*
 * MongoDB document in collection LsBorderInfo that holds one segment of a sheet's border list; the
 * full list is rebuilt by taking all segments with the same gridKey and sheetIndex in ascending
 * order and joining their arrays.
 */
package com.garnedor.document.excel.tools.mongo.model;

import com.alibaba.fastjson.JSONArray;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 表单文档边框信息json数据实体，一个sheet的数据可分多段存储，按 order 拼接
 *
 */
@Document(collection = "LsBorderInfo")
public class ExcelToolLsBorderInfo {

    /**
     * Mapped to the document's _id field by Spring Data.
     */
    @Id
    private String id;
    /**
     * 表单id
     */
    private String gridKey;
    /**
     * sheet页index
     */
    private String sheetIndex;
    /**
     * 边框信息json
     */
    private JSONArray borderInfo;

    /**
     * 排序
     */
    private int order;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGridKey() {
        return gridKey;
    }

    public void setGridKey(String gridKey) {
        this.gridKey = gridKey;
    }

    public String getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(String sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public JSONArray getBorderInfo() {
        return borderInfo;
    }

    public void setBorderInfo(JSONArray borderInfo) {
        this.borderInfo = borderInfo;
    }

    /**
     * A primitive int, so a segment stored without an order reads 0 and ties with one explicitly
     * numbered 0.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
