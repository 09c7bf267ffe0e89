/*
 * Holds one sheet's otherData JSON as a MongoDB document in the LsOtherData collection, found by
 * gridKey plus sheetIndex and sorted by order. setOtherData passes each dynamicDataStructure
 * value, at the top level and under syncData.initSheet, through StringUtil.encode before storing
 * the object. getOtherData runs the same two paths through StringUtil.decode on a copy. The stored
 * field therefore keeps the encoded form while callers of the getter get the decoded one.
 */
package com.garnedor.document.excel.tools.report.mongo.model;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.core.common.utils.StringUtil;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "LsOtherData")
public class ReportToolFormLsOtherData {
    @Id
    private String id;

    /**
     * Shared by all sheet records that the services read or delete together; with sheetIndex it
     * picks out one record.
     */
    private String gridKey;

    private String sheetIndex;

    private JSONObject otherData;

    /**
     * Sort key: the repository's OrderByOrder queries return records in ascending order of this
     * value.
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

    /**
     * Decodes the dynamicDataStructure entries that setOtherData encoded, in a copy, so the held
     * object stays encoded and repeated calls give the same result.
     */
    public JSONObject getOtherData() {
        // A JSON round trip makes the copy, so decoding never touches the stored field; a null
        // field gives null.
        JSONObject otherData = this.otherData == null ? null : JSONObject.parseObject(this.otherData.toJSONString());
        if (otherData != null && otherData.containsKey("dynamicDataStructure")) {
            otherData.put("dynamicDataStructure", StringUtil.decode(otherData.getString("dynamicDataStructure")));
        }

        // Each level is checked before the next is read, so a missing or null syncData or
        // initSheet skips this step instead of throwing.
        if (otherData != null && otherData.containsKey("syncData") && otherData.getJSONObject("syncData") != null
                && otherData.getJSONObject("syncData").containsKey("initSheet")
                && otherData.getJSONObject("syncData").getJSONObject("initSheet") != null
                && otherData.getJSONObject("syncData").getJSONObject("initSheet").containsKey("dynamicDataStructure")) {
            otherData.getJSONObject("syncData").getJSONObject("initSheet").put("dynamicDataStructure", StringUtil.decode(otherData.getJSONObject("syncData").getJSONObject("initSheet").getString("dynamicDataStructure")));
        }
        return otherData;
    }

    public void setOtherData(JSONObject otherData) {
        // The argument itself is changed, so after this call the caller's JSONObject holds the
        // encoded values too; a null argument is stored as null.
        if (otherData != null && otherData.containsKey("dynamicDataStructure")) {
            otherData.put("dynamicDataStructure", StringUtil.encode(otherData.getString("dynamicDataStructure")));
        }

        if (otherData != null && otherData.containsKey("syncData") && otherData.getJSONObject("syncData") != null
            && otherData.getJSONObject("syncData").containsKey("initSheet")
            && otherData.getJSONObject("syncData").getJSONObject("initSheet") != null
            && otherData.getJSONObject("syncData").getJSONObject("initSheet").containsKey("dynamicDataStructure")) {
            otherData.getJSONObject("syncData").getJSONObject("initSheet").put("dynamicDataStructure", StringUtil.encode(otherData.getJSONObject("syncData").getJSONObject("initSheet").getString("dynamicDataStructure")));
        }
        // From here on the field holds only encoded values, which getOtherData relies on when it
        // decodes.
        this.otherData = otherData;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
