/*
 * Maps one document of the MongoDB collection LsBorderInfo, each holding a slice of one sheet's
 * border entries as a fastjson array. All documents with the same gridKey and sheetIndex together
 * make up that sheet, and order places each slice among them.
 */
package com.garnedor.document.excel.tools.report.mongo.model;

import com.alibaba.fastjson.JSONArray;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stores one chunk of a sheet's border settings (config.borderInfo): the borders of one gridKey and
 * sheetIndex are split into chunks numbered by order, and read back in ascending order.
 */
@Document(collection = "LsBorderInfo")
public class ReportToolFormLsBorderInfo {
    /**
     * Spring Data maps this field to the document's _id.
     */
    @Id
    private String id;

    private String gridKey;

    private String sheetIndex;

    private JSONArray borderInfo;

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

    public JSONArray getBorderInfo() {
        return borderInfo;
    }

    public void setBorderInfo(JSONArray borderInfo) {
        this.borderInfo = borderInfo;
    }

    /**
     * A primitive int defaults to 0, so a slice saved without setOrder sorts ahead of one saved
     * with order 1.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
