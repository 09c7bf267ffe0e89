/*
 * Maps one document of the MongoDB collection LsCellData: a slice of one sheet's cells as a
 * fastjson array. Slices sharing gridKey and sheetIndex form the sheet's full cell list once
 * joined in ascending order.
 */
package com.garnedor.document.excel.tools.report.mongo.model;

import com.alibaba.fastjson.JSONArray;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stores one chunk of a sheet's cell data: the cells of one gridKey and sheetIndex are split into
 * chunks numbered by order, and read back in ascending order.
 */
@Document(collection = "LsCellData")
public class ReportToolFormLsCellData {
    /**
     * Mapped to the document's _id by Spring Data.
     */
    @Id
    private String id;

    private String gridKey;

    private String sheetIndex;

    private JSONArray celldata;

    /**
     * Position of this chunk within its sheet.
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

    public JSONArray getCelldata() {
        return celldata;
    }

    public void setCelldata(JSONArray celldata) {
        this.celldata = celldata;
    }

    /**
     * Defaults to 0 as a primitive int; two slices both left at 0 have no defined order between
     * them when sorted.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
