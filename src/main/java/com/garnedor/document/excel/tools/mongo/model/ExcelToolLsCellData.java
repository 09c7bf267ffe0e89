/*
 * MongoDB document in collection LsCellData that holds one segment of a sheet's cell list as a
 * fastjson array; segments that share gridKey and sheetIndex are joined in order to give the full
 * list.
 */
package com.garnedor.document.excel.tools.mongo.model;

import com.alibaba.fastjson.JSONArray;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 表单文档单元格数据json数据实体，一个sheet的数据可分多段存储，按 order 拼接
 *
 */
@Document(collection = "LsCellData")
public class ExcelToolLsCellData {

    /**
     * Becomes the _id field in MongoDB; when it is left null on insert, an id is generated.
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
     * 单元格数据json
     */
    private JSONArray celldata;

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

    /**
     * Stored as a string, so lookups have to match the exact text; "1" and "01" name different
     * sheets.
     */
    public String getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(String sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public JSONArray getCelldata() {
        return celldata;
    }

    public void setCelldata(JSONArray celldata) {
        this.celldata = celldata;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
